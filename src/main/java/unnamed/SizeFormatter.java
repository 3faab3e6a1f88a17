package unnamed;

import java.util.Locale;

/**
 * Formats byte counts as B, KB, MB or GB text.
 */
public final class SizeFormatter {

    private SizeFormatter() {
    }

    /**
     * Whole bytes below 1024, otherwise KB, MB or GB with one decimal, e.g. "1.5 MB".
     */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%d B", bytes);
        }
        double value = bytes / 1024.0;
        String unit = "KB";
        if (value >= 1024) {
            value /= 1024;
            unit = "MB";
        }
        if (value >= 1024) {
            value /= 1024;
            unit = "GB";
        }
        return String.format(Locale.US, "%.1f %s", value, unit);
    }
}
