/*
 * Sends a debug message to the Android log under the tag the caller gives.
 */
package unnamed;

import android.util.Log;

/**
 * Debug logging.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
