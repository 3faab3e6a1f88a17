package unnamed;

import com.jb.networkelf.TheApplication;
import com.jb.networkelf.manager.PreferencesManager;

/**
 * User settings kept in preferences.
 */
public final class SettingsManager {
    private static SettingsManager instance;

    private SettingsManager() {
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Pref key_auto_repeat_enable, true unless set: whether the home hints repeat their animation.
     */
    public boolean isAutoRepeatEnabled() {
        return PreferencesManager.getInstance(TheApplication.getAppContext()).getBoolean("key_auto_repeat_enable", true);
    }
}
