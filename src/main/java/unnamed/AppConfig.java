/*
 * A lazily created holder for feature switches that keeps no state of its own: each switch is read
 * from preferences on every call, so a changed value takes effect at once.
 */
package unnamed;

import com.jb.networkelf.TheApplication;
import com.jb.networkelf.manager.PreferencesManager;

/**
 * Feature switches kept in preferences.
 */
public final class AppConfig {
    private static AppConfig instance;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Pref key_coin_enable, false unless set.
     */
    public boolean isCoinEnabled() {
        return PreferencesManager.getInstance(TheApplication.getAppContext()).getBoolean("key_coin_enable", false);
    }
}
