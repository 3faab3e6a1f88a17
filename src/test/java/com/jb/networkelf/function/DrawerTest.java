/*
 * Robolectric tests for the home screen's side drawer. They check that the menu button opens it,
 * that each entry closes it and starts its screen exactly once, that opening and closing are
 * reported to statistics, and that the daily-report entry depends on a stored flag. Each test
 * first stores privacy consent and that flag in preferences, pauses the choreographer and builds
 * the home activity. Frames are then driven by hand so that the drawer's slide animation advances.
 */
package com.jb.networkelf.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.jb.networkelf.R;
import com.jb.networkelf.function.dayreport.view.FlowTodayActivity;
import com.jb.networkelf.function.menu.*;
import com.jb.networkelf.function.setting.SettingActivity;
import com.jb.networkelf.homex.IndexActivity;
import com.jb.networkelf.manager.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private IndexActivity home;
    private DrawerLayout drawer;

    /**
     * The flag is written before the activity is built so that the new activity sees it during
     * setup.
     */
    private void openHome(boolean dailyReport) {
        PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("key_privacy_agreed", true);
        prefs.putBoolean("key_is_facebook_checker", dailyReport);
        // While the choreographer is paused, animations advance only when frames() moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        drawer = home.findViewById(R.id.dl_drawer);
    }

    // One second of frames: the drawer slides only while its window is drawn.
    private void frames() {
        // Each step advances the looper 50 ms and then draws the whole window into a throwaway 1x1
        // bitmap.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
    }

    private Class<?> nextStarted() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Returns null once nothing more was started, which lets the test check that each screen
        // opened exactly once.
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    @Test
    public void menuButtonOpensDrawerAndEntriesCloseItAndOpenTheirScreenOnce() {
        openHome(false);
        int[] entries = {R.id.tv_drawer_about, R.id.tv_drawer_feedback, R.id.tv_drawer_setting};
        Class<?>[] screens = {AboutActivity.class, FeedbackActivity.class, SettingActivity.class};
        for (int i = 0; i < 3; i++) {
            tap(R.id.ib_home);
            frames();
            assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.left_drawer)));
            tap(entries[i]);
            tap(entries[i]); // within the fast-click interval: ignored
            // After 200 ms with no frames drawn, the test expects nothing to have started yet. The
            // screen is expected only after the frames let the drawer finish closing.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertNull(nextStarted());
            frames();
            assertFalse(drawer.isDrawerVisible(home.findViewById(R.id.left_drawer)));
            assertEquals(screens[i], nextStarted());
            // A second null shows that the double tap produced only one start.
            assertNull(nextStarted());
        }
    }

    @Test
    public void openingAndClosingTheDrawerAreReported() {
        openHome(false);
        tap(R.id.ib_home);
        frames();
        drawer.closeDrawers();
        frames();
        // Statistics uploads are read back from the log entries tagged StatisticsManager, joined
        // into one printed list.
        String uploads = String.valueOf(ShadowLog.getLogsForTag("StatisticsManager"));
        assertTrue(uploads, uploads.contains("||f000_drawer_play||1||2||"));
        assertTrue(uploads, uploads.contains("||c000_drawer_close||1||1||"));
    }

    @Test
    public void dailyReportEntryShowsOnlyForFacebookCheckerAndOpensTodaysData() {
        openHome(false);
        assertEquals(View.GONE, home.findViewById(R.id.tv_drawer_daily_report).getVisibility());
        // Rebuilding with the flag set to true gives a new activity in which the entry is visible.
        openHome(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_drawer_daily_report).getVisibility());
        tap(R.id.ib_home);
        frames();
        tap(R.id.tv_drawer_daily_report);
        frames();
        assertEquals(FlowTodayActivity.class, nextStarted());
    }
}
