package unnamed;

import com.jb.networkelf.TheApplication;
import com.jb.networkelf.util.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the running app processes from /proc (readable for other apps before Android N).
 */
public final class AppProcessReader {

    private AppProcessReader() {
    }

    /**
     * One process per package whose command line is a package name, leaving out this app itself.
     * Processes that cannot be read are skipped.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> result = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return result;
        }
        Set<String> seen = new HashSet<>();
        seen.add(TheApplication.getAppContext().getPackageName());
        for (File file : files) {
            if (!file.isDirectory() || !file.getName().matches("\\d+")) {
                continue;
            }
            try {
                AndroidAppProcess process = new AndroidAppProcess(Integer.parseInt(file.getName()));
                if (process.isApp() && seen.add(process.getPackageName())) {
                    result.add(process);
                }
            } catch (IOException e) {
                // The process ended or is not readable.
            }
        }
        return result;
    }
}
