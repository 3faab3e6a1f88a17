package unnamed;

import com.jb.networkelf.TheApplication;
import com.jb.networkelf.manager.PreferencesManager;

import java.util.UUID;

/**
 * The user's id for statistics: a random UUID made once and kept in the preferences.
 */
public class UidProvider {
    private static final UidProvider instance = new UidProvider();

    private UidProvider() {
    }

    public static UidProvider getInstance() {
        return instance;
    }

    public String getUid() {
        PreferencesManager preferences = PreferencesManager.getInstance(TheApplication.getAppContext());
        String uid = preferences.getString("key_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.putString("key_uid", uid);
        }
        return uid;
    }
}
