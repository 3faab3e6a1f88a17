package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Numbers for the boost screen.
 */
public final class BoostHelper {
    /**
     * Which of the 21 balls carry an app icon.
     */
    private static final boolean[] BALL_ICON_FLAGS = {
            true, false, true, false, true, true, false,
            true, false, true, true, false, true, false,
            true, true, false, true, false, true, true
    };

    private BoostHelper() {
    }

    public static boolean[] getBallIconFlags() {
        return BALL_ICON_FLAGS.clone();
    }

    /**
     * The running apps as a percent of the installed packages; 0 when none are installed.
     */
    public static int getBoostValue(List<AppItem> runningApps, Context context) {
        int installed = AppInfoUtils.getInstalledPackages(context).size();
        return installed == 0 ? 0 : runningApps.size() * 100 / installed;
    }
}
