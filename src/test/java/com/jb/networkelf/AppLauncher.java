/*
 * Runs the app's launcher activity under Robolectric on a fixed 360x640dp xhdpi screen and reports
 * what appears. The launch intent is resolved from the package manager, and the activity goes
 * through its full setup lifecycle. The main looper is then advanced three seconds so that posted
 * work runs. After that, the decor view is measured, laid out and drawn into a bitmap that is
 * saved as a PNG. Finally, the visible texts of the window and of any dialog still showing are
 * printed.
 */
package com.jb.networkelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host's part. It resolves the manifest's launch intent, starts that activity
 * in Robolectric, prints the texts on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device's part: frames run as the clock moves, and the SIM names its carrier.
        ShadowChoreographer.setPaused(true);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setNetworkOperatorName("Carrier");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Three seconds of main-looper time let the delayed posts and animations started during
        // setup run before the capture.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        View decor = activity.getWindow().getDecorView();
        // Lays out the texts set since the last frame.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // The bitmap takes the decor's size; createBitmap throws if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + launcher.getSimpleName() + " ==");
        printTexts(decor);
        // Only the most recent dialog is inspected, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // subtrees are skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Views with empty text are skipped so that only visible words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
