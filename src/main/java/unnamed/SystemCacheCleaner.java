package unnamed;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * Asks the package manager to free app caches.
 */
public final class SystemCacheCleaner {

    private SystemCacheCleaner() {
    }

    /**
     * Calls the hidden PackageManager.freeStorageAndNotify with a size larger than any storage,
     * so every cache it can drop is dropped. Failures (missing method or permission) are logged.
     */
    public static void clean(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            Method method = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            method.invoke(packageManager, Long.MAX_VALUE, null);
        } catch (Exception e) {
            LogUtils.log("SystemCacheCleaner", "clean failed: " + e);
        }
    }
}
