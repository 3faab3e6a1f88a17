package unnamed;

import android.os.Build;

/**
 * API level checks.
 */
public final class SdkInfo {
    /**
     * True from Honeycomb (API 11), which added PackageStats.externalCacheSize.
     */
    public static final boolean isNewerApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private SdkInfo() {
    }
}
