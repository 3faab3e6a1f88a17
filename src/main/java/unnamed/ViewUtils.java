/*
 * Looks up a view by its id inside an activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * View look-up helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
