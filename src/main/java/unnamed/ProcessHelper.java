/*
 * Keeps one process-wide instance that gathers running packages from ActivityManager into a list
 * the caller supplies, and asks the system to kill a package's background processes. The first
 * getInstance call fixes the instance, and every later call returns that same instance whatever
 * context it passes. The instance holds the application context, not the caller's.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the running apps through ActivityManager and stops them.
 */
public final class ProcessHelper {
    private static ProcessHelper instance;
    private final Context context;
    private final ActivityManager activityManager;

    private ProcessHelper(Context context) {
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static synchronized ProcessHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessHelper(context);
        }
        return instance;
    }

    /**
     * Adds one item per running package (from each process's package list, or its process name
     * when the list is empty), leaving out this app itself.
     */
    public void collectRunningProcesses(List<ProcessItem> out) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // When the system returns no process list, the output list is left unchanged.
        if (processes == null) {
            return;
        }
        Set<String> seen = new HashSet<>();
        // Seeding the set with this app's own package leaves the app out of the results. The same
        // set also drops packages that several processes share.
        seen.add(context.getPackageName());
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            String[] packages = info.pkgList != null && info.pkgList.length > 0
                    ? info.pkgList : new String[]{info.processName};
            for (String packageName : packages) {
                // Set.add returns false for a name already present, so each package yields at most
                // one item.
                if (seen.add(packageName)) {
                    ProcessItem item = new ProcessItem();
                    item.packageName = packageName;
                    out.add(item);
                }
            }
        }
    }

    public void killPackage(String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }
}
