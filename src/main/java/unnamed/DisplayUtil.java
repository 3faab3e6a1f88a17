package unnamed;

import android.content.res.Resources;

/**
 * Unit conversion from the system display metrics, usable before any context exists.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
