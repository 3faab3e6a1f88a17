/*
 * Tests AppCacheManager's periodic refresh and its skip window under Robolectric, counting scan
 * passes by log lines tagged "AppCacheManager". Lines starting "update App" count as cache scans
 * and lines starting "update Run" count as app scans. Each test first clears the singleton so a
 * fresh manager is built. Time moves only in whole-minute looper idles. await then polls until the
 * scan results show up, before the exact assertions run.
 */
package com.jb.networkelf.homex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * AppCacheManager is instrumented so that its System.currentTimeMillis() follows the looper's
 * clock, which moves only when the test idles it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jb.networkelf.homex.AppCacheManager")
public class AppCacheManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppCacheManager manager;

    @Before
    public void setUp() throws Exception {
        // Sets the private static "instance" to null so getInstance builds a new manager;
        // otherwise one from an earlier test, with its refresh and clear state, would carry over.
        Field f = AppCacheManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        manager = AppCacheManager.getInstance();
    }

    @Test
    public void refreshScansCacheEveryMinuteAndAppsFromTheThirdMinute() {
        addPackage("com.c", 0, 100);
        manager.startPeriodicRefresh();
        for (int minute = 1; minute <= 5; minute++) {
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            int cacheScans = minute;
            // Worked counts: minute 1 gives 1 cache scan and 0 app scans, minute 3 gives 3 and 1,
            // minute 5 gives 5 and 3.
            int appScans = Math.max(0, minute - 2);
            // Results can land after the idle returns, so poll first. The assertions after it
            // catch the case where await ran out without a match.
            await(() -> updates("update App") == cacheScans && updates("update Run") == appScans);
            assertEquals("cache scans by minute " + minute, cacheScans, updates("update App"));
            assertEquals("app scans by minute " + minute, appScans, updates("update Run"));
        }
    }

    @Test
    public void clearedAppsAndCachesAreSkippedForFiveMinutes() {
        // One running process and one package holding 1536 bytes of cache, so the first scan has
        // something to count.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new RunningAppProcessInfo("com.a", 0, new String[]{"com.a"})));
        addPackage("com.c", 1536, 0);
        manager.scanAppsAndCache();
        await(() -> manager.getRunningAppCount() == 1 && manager.getCacheSize() == 1536);
        manager.startPeriodicRefresh();
        // The clear stamps the current time; the clock stands still until it has run.
        await(() -> manager.getRunningAppCount() == 0);

        // Four minutes on, the counts include the direct scanAppsAndCache call: cache scans are 1
        // + 4 = 5 and app scans are 1 + 2 = 3, yet both still read 0 inside the window.
        ShadowLooper.idleMainLooper(240, TimeUnit.SECONDS);
        await(() -> updates("update Run") == 3 && updates("update App") == 5);
        assertEquals(0, manager.getRunningAppCount());
        assertEquals(0, manager.getCacheSize());

        // Exactly 300000 ms after the clear they are scanned again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        await(() -> manager.getRunningAppCount() == 1 && manager.getCacheSize() == 1536);
        assertEquals(1, manager.getRunningAppCount());
        assertEquals(1536, manager.getCacheSize());
    }

    @Test
    public void cacheTotalAddsExternalCachesAndNeverReadsNegative() {
        addPackage("com.a", 1000, 24);
        addPackage("com.b", 1024, 0);
        manager.scanPackageCache();
        await(() -> manager.getCacheSize() == 2048);
        assertEquals(2048, manager.getCacheSize());

        // A negative cache would take the total to 2048 - 5000 = -2952; the expected 0 shows the
        // total is not allowed below zero.
        addPackage("com.c", -5000, 0);
        manager.scanPackageCache();
        // Waits on the second scan's log line rather than on a size, because the size is the very
        // thing under test.
        await(() -> updates("update App") == 2);
        assertEquals(0, manager.getCacheSize());
    }

    /**
     * Registers a package and its stats with the shadow package manager, which is where cache
     * scans read cacheSize and externalCacheSize.
     */
    private void addPackage(String name, long cache, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private static int updates(String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppCacheManager")) {
            count += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    /**
     * Tries up to 1000 times. Each try runs the main-looper tasks due now without moving the
     * clock, then sleeps 5 ms. On timeout it returns quietly and leaves the failure to the
     * caller's assertion.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
