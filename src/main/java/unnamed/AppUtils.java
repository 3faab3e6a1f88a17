/*
 * Holds static helpers; the one here uses reflection to clear up to three private view fields of
 * the input method manager when they point into the given activity's window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * App-wide helpers.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Clears the InputMethodManager's references to views of the given activity, so it does
     * not keep the finished activity alive.
     */
    public static void releaseContext(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        String[] fieldNames = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fieldNames) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only views whose root is this activity's decor view are cleared, so a field
                // pointing at another window's view stays untouched.
                if (value instanceof View && ((View) value).getRootView() == decorView) {
                    field.set(imm, null);
                }
            } catch (Throwable t) {
                LogUtils.log("AppUtils", "releaseContext " + name + ": " + t);
            }
        }
    }
}
