/*
 * Checks the strings StatisticsReporter hands to the statistics manager for each kind of upload,
 * read back from log lines. These are 101 operate events, 102 daily-report entries, 103 forced
 * installs and the basic info. Before each test, consent is stored and the log is cleared, so
 * uploads go out at once and index 0 is the test's own. DAY_ZERO is the option list that uploads
 * made on the install day carry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ConsentReplayTest.operate;
import static unnamed.ConsentReplayTest.uploads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.jb.networkelf.homex.EventLogger;
import com.jb.networkelf.manager.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReporterTest {
    private static final String DAY_ZERO = " options=[OptionBean(3, true)]";
    private Context context;
    private PreferencesManager preferences;

    @Before
    public void agreeAndForgetTheStart() {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferencesManager.getInstance(context);
        preferences.putBoolean("key_privacy_agreed", true);
        // Drops log lines written during app start.
        ShadowLog.reset();
    }

    /**
     * Builds a package with version "2.1" / 21 and the given flags, which the daily report lists.
     */
    private static PackageInfo installed(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void operateEventIsUploadedAs101() {
        // The count 3 lands in the field after the "1".
        EventLogger.logEventWithCount("f000_syboost_zhanshi", 3);
        assertEquals("upload 101 973 973||||f000_syboost_zhanshi||1||3||||||||" + DAY_ZERO, uploads().get(0));
    }

    @Test
    public void dailyReportListsInstalledPackagesFlaggingSystemOnes() {
        shadowOf(context.getPackageManager()).installPackage(installed("com.example.system", ApplicationInfo.FLAG_SYSTEM));
        shadowOf(context.getPackageManager()).installPackage(installed("com.example.user", 0));
        preferences.putBoolean("key_day_report_enable", true);
        StatisticsReporter.reportDailyStatistics();
        List<String> uploads = uploads();
        // Four uploads: the "1||2" entry, the package list (kind 3), then the report and
        // intelligent settings.
        assertEquals(4, uploads.size());
        assertEquals("upload 102 975 975||1||2||||" + DAY_ZERO, uploads.get(0));
        assertTrue(uploads.get(1), uploads.get(1).matches("upload 102 975 975\\|\\|.*\\|\\|3\\|\\|\\|\\|" + " options=.*"));
        // Each package entry is name;system flag;versionName;versionCode, with 1 for FLAG_SYSTEM
        // and 0 otherwise.
        assertTrue(uploads.get(1).contains("com.example.system;1;2.1;21"));
        assertTrue(uploads.get(1).contains("com.example.user;0;2.1;21"));
        // "report;1" because the day-report preference is on; without it ConsentReplayTest sees
        // "report;2".
        assertEquals("upload 102 975 975||report;1||s000_set_report||||" + DAY_ZERO, uploads.get(2));
        assertEquals("upload 102 975 975||intelligent;2||s000_set_report||||" + DAY_ZERO, uploads.get(3));
    }

    @Test
    public void forcedInstallIsUploadedAs103WithTheUid() {
        StatisticsReporter.reportForceInstall();
        // The expected uid comes from the same provider the reporter uses.
        String uid = UidProvider.getInstance().getUid();
        assertEquals("upload 103 973 973||||force_install||1||228||||||||" + uid + "||||" + DAY_ZERO, uploads().get(0));
    }

    @Test
    public void basicInfoCarriesLanguageImeiAndPreinstallAfterConsent() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        // Not a new user, so the basic line reads "false" and carries the device id in its extend
        // field.
        preferences.putBoolean("key_is_new_user", false);
        StatisticsReporter.reportBasicInfo();
        String basic = uploads().get(0);
        assertTrue(basic, basic.matches("basic 228 200 false true [ab] false 1 1\\.0 \\|\\|en\\|\\|356938035643809\\|\\|1"));
    }

    @Test
    public void onlyTheInstallDayAddsTheOptionTo101() {
        // 36 hours before now is past the install day, so the 101 upload gets an empty option
        // list.
        preferences.putLong("key_first_install_time", System.currentTimeMillis() - 36 * 3600 * 1000L);
        StatisticsReporter.reportOperate(operate("c000_later"));
        StatisticsReporter.reportForceInstall();
        assertEquals("upload 101 973 973||||c000_later||1|||||||||| options=[]", uploads().get(0));
        // The 103 upload keeps the option even on a later day.
        assertTrue(uploads().get(1).endsWith(DAY_ZERO));
    }

    @Test
    public void emptyOperateIdAndEmptyDetailAreDropped() {
        // An empty operateId sends nothing.
        StatisticsReporter.reportOperate(operate(""));
        assertTrue(uploads().isEmpty());
        // With no package listed, the installed-packages report has no detail and is not sent.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            shadowOf(context.getPackageManager()).removePackage(info.packageName);
        }
        StatisticsReporter.reportDailyStatistics();
        assertEquals(3, uploads().size());
        for (String upload : uploads()) {
            // No upload is the package list, and only the other three daily entries were sent.
            assertFalse(upload, upload.contains("||3||"));
        }
    }
}
