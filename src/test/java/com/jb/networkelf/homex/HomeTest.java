/*
 * Drives IndexActivity, IndexBoostActivity and BoostResultActivity under Robolectric with shadowed
 * connectivity, wifi, telephony, process and package data. It checks the text, icons and
 * visibility the home screen shows. setUp pauses the Choreographer and clears AppCacheManager's
 * singleton so every test starts from a new manager. Changes to network state are picked up by
 * pausing and resuming the activity. Scan results that come later are awaited with awaitText,
 * which moves the looper clock in 10 ms steps.
 */
package com.jb.networkelf.homex;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkelf.R;
import com.jb.networkelf.function.networkoptimization.BoostResultActivity;
import com.jb.networkelf.manager.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // With the Choreographer paused, frame callbacks run only as the looper clock advances, so
        // the view work here follows the test's clock steps.
        ShadowChoreographer.setPaused(true);
        Field f = AppCacheManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void homeShowsWifiNameAndCoinsOnlyWhileConnected() {
        // Coin views show only with this preference on; the second test leaves it unset and
        // expects them gone.
        PreferencesManager.getInstance(app).putBoolean("key_coin_enable", true);
        network(TYPE_WIFI, true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet"); // getSSID() reads "\"HomeNet\""
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
        Activity a = c.get();
        // The quotes that getSSID() adds are stripped before the name is shown.
        assertEquals("HomeNet", text(a, R.id.tv_connection_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_day_check_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_vpn_title_coin).getVisibility());
        assertEquals("Speed protection", text(a, R.id.tv_item_new1));
        assertEquals("Watch the connection speed in the background", text(a, R.id.tv_item_new2));
        assertEquals(R.drawable.home_function_icon,
                shadowOf(((ImageView) a.findViewById(R.id.iv_item_new1)).getDrawable()).getCreatedFromResId());

        // A negative type makes network() set a null active network, which the screen shows as "No
        // connection".
        network(-1, false);
        // The new network state is read again only on resume.
        c.pause().resume();
        assertEquals("No connection", text(a, R.id.tv_connection_name));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_connection_desc).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fl_day_check_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_vpn_title_coin).getVisibility());
    }

    @Test
    public void homeNamesEachNetworkTypeAndHidesCoinsWhenDisabled() {
        // On mobile data the name shown is the operator name from TelephonyManager.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        network(TYPE_MOBILE, true);
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
        Activity a = c.get();
        assertEquals("Carrier", text(a, R.id.tv_connection_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_connection_desc).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fl_day_check_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_vpn_title_coin).getVisibility());

        // Ethernet is neither wifi nor mobile, so it falls back to "Unknown network" and the
        // description is hidden.
        network(TYPE_ETHERNET, true);
        c.pause().resume();
        assertEquals("Unknown network", text(a, R.id.tv_connection_name));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_connection_desc).getVisibility());

        // Wifi that is not connected still reads "No connection": the connected flag decides, not
        // the type.
        network(TYPE_WIFI, false);
        c.pause().resume();
        assertEquals("No connection", text(a, R.id.tv_connection_name));
    }

    @Test
    public void homeShowsScanningThenCacheSizeOrAppsUsingData() {
        // 1536 bytes is shown as 1536 / 1024 = "1.5 KB" once the scan reports.
        addPackage("com.c", 1536);
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
        Activity a = c.get();
        // Straight after setup no scan has reported yet.
        assertEquals("Scanning\u2026", text(a, R.id.tv_detect));
        awaitText(a, R.id.tv_connection_desc, "System cache: 1.5 KB");
        awaitText(a, R.id.tv_detect, "Boost");

        // Once apps are running, the description switches from the cache size to the app count on
        // the next resume. In the boost test it also wins while com.c holds cache.
        setProcesses("com.a", "com.b");
        c.pause().resume();
        awaitText(a, R.id.tv_connection_desc, "2 apps using data");
    }

    @Test
    public void ballBoostsForFourSecondsThenOpensResult() {
        setProcesses("com.a", "com.b");
        addPackage("com.a", 0);
        addPackage("com.b", 0);
        addPackage("com.c", 2048);
        Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        awaitText(home, R.id.tv_connection_desc, "2 apps using data");
        // Tapping the ball only starts IndexBoostActivity; the boost itself runs in that activity.
        home.findViewById(R.id.iv_home_main_ball).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IndexBoostActivity.class.getName(), intent.getComponent().getClassName());

        Activity boost = Robolectric.buildActivity(IndexBoostActivity.class, intent).setup().get();
        // In 100 ms steps, as frames come on a device: the whole set ends 4 s after the start.
        for (int i = 1; i <= 41; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // At 3.9 s nothing has been started yet. By 4.1 s the result screen must have been
            // started, which pins the end to about 4 s.
            if (i == 39) {
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(boost.isFinishing());
        // 2 running of 4 installed (the app itself and three more).
        assertEquals(50, result.getIntExtra("boost_value", -1));
        // Both running processes count as stopped.
        assertEquals(2, result.getIntExtra("killed_app_count", -1));
        // com.c holds 2048 bytes of cache here, and the flag reads true.
        assertTrue(result.getBooleanExtra("clear_sys_cache", false));

        Activity shown = Robolectric.buildActivity(BoostResultActivity.class, result).setup().get();
        assertEquals("Boosted 50%", text(shown, R.id.tv_boost_result_value));
        assertEquals("2 apps stopped", text(shown, R.id.tv_boost_result_killed));
        assertEquals("System cache cleaned", text(shown, R.id.tv_boost_result_cache));
    }

    @Test
    public void leavingBoostStopsAppsHidesThemAndRestartsRefresh() {
        setProcesses("com.a", "com.b");
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        Activity a = home.get();
        awaitText(a, R.id.tv_connection_desc, "2 apps using data");
        // Takes the boost screen through its whole lifecycle to destroy without letting its
        // animation finish.
        Robolectric.buildActivity(IndexBoostActivity.class).setup().pause().stop().destroy();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // The shadow keeps only the last package passed to killBackgroundProcesses. Seeing "com.b"
        // means the stop went as far as the second app.
        await(() -> "com.b".equals(shadowOf(am).getBackgroundPackage()));
        assertEquals("com.b", shadowOf(am).getBackgroundPackage());

        // Both still run, but the scan on coming back leaves them out.
        home.pause().resume();
        awaitText(a, R.id.tv_detect, "Boost");
        // No package has cache yet, so the size reads "0 B".
        assertEquals("System cache: 0 B", text(a, R.id.tv_connection_desc));

        addPackage("com.c", 1536);
        // A minute on, the refresh restarted on resume picks up the new cache.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        awaitText(a, R.id.tv_connection_desc, "System cache: 1.5 KB");
    }

    private void network(int type, boolean connected) {
        // The same connected flag sets both the detailed state and the plain state.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * Each process is named after its package and owns only that package.
     */
    private void setProcesses(String... packages) {
        List<RunningAppProcessInfo> list = new ArrayList<>();
        for (String p : packages) {
            list.add(new RunningAppProcessInfo(p, 0, new String[]{p}));
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(list);
    }

    private void addPackage(String name, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cacheSize;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the text, then asserts it, so a timeout fails with the actual text.
     */
    private static void awaitText(Activity a, int id, String expected) {
        await(() -> expected.equals(text(a, id)));
        assertEquals(expected, text(a, id));
    }

    private static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Posts wait behind the views' traversal barrier until the next frame.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
