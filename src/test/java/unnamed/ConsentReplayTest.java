/*
 * Checks that StatisticsReporter holds uploads back until privacy consent is given, and replays
 * the held ones once, in order, after agreement. Uploads marked forced go out at once. It reads
 * uploads from log lines tagged "StatisticsManager". There is no setUp: the test relies on the
 * start-up upload made before any consent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jb.networkelf.function.privacy.PrivacyNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentReplayTest {

    /**
     * One log message per upload, in the order they were made.
     */
    static List<String> uploads() {
        List<String> uploads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
            uploads.add(item.msg);
        }
        return uploads;
    }

    /**
     * Sets only operateId; every other field keeps what OperateBean.create gives.
     */
    static OperateBean operate(String operateId) {
        OperateBean bean = OperateBean.create();
        bean.operateId = operateId;
        return bean;
    }

    @Test
    public void uploadsWaitForConsentAndAreReplayedOnceInOrder() throws Exception {
        // The first start sends only the basic info, a new user's, without the IMEI.
        assertEquals(1, uploads().size());
        // "[ab]" accepts either test group, "true" marks a new user, and the empty field between
        // the bars is where an IMEI would go.
        assertTrue(uploads().get(0), uploads().get(0).matches("basic 228 200 false true [ab] true 1 1\\.0 \\|\\|en\\|\\|\\|\\|1"));
        StatisticsReporter.reportOperate(operate("c000_queued"));
        // With true, this upload goes out before consent while c000_queued stays held.
        StatisticsReporter.reportOperateOptional(operate("c000_forced"), true);
        assertEquals(2, uploads().size());
        assertEquals("upload 101 973 973||||c000_forced||1|||||||||| options=[OptionBean(3, true)]",
                uploads().get(1));

        // A replay while consent is still missing puts every upload back in the queue.
        Field instance = StatisticsReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Method flush = StatisticsReporter.class.getDeclaredMethod("flushPendingUploads");
        flush.setAccessible(true);
        // Calls the private flushPendingUploads on the singleton before consent; the count stays
        // at 2, so nothing is sent or lost.
        flush.invoke(instance.get(null));
        assertEquals(2, uploads().size());

        PrivacyNavigator.agree();
        // The replay is posted to the main looper, so it runs only when the looper idles. The
        // daily 102 entries come before the held 101.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(
                "upload 102 975 975||1||2|||| options=[OptionBean(3, true)]",
                "upload 102 975 975||report;2||s000_set_report|||| options=[OptionBean(3, true)]",
                "upload 102 975 975||intelligent;2||s000_set_report|||| options=[OptionBean(3, true)]",
                "upload 101 973 973||||c000_queued||1|||||||||| options=[OptionBean(3, true)]"),
                uploads().subList(2, uploads().size()));

        // A second agree replays nothing, and later uploads go straight out: the direct one is the
        // seventh line.
        PrivacyNavigator.agree();
        StatisticsReporter.reportOperate(operate("c000_direct"));
        assertEquals(7, uploads().size());
        assertEquals("upload 101 973 973||||c000_direct||1|||||||||| options=[OptionBean(3, true)]",
                uploads().get(6));
    }
}
