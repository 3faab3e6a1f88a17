/*
 * Robolectric tests of the speed-protection service and its speed model. They check the start and
 * stop broadcasts and the speed and network lines the presenter logs. They also check that
 * sampling stops after destroy, and that a later application start clears the new-user flag and
 * starts the service when protection is enabled. The last test checks the arithmetic of
 * NetSpeedModel.sample.
 */
package com.jb.networkelf.function.netspeedprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jb.networkelf.function.netspeedprotect.service.NetProtectService;
import com.jb.networkelf.manager.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.NetSpeedModel;

@RunWith(RobolectricTestRunner.class)
public class NetProtectServiceTest {

    /**
     * Returns the newest message under the presenter's log tag, or null when there is none.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NetProtectPresenter");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static Boolean lastBroadcast(Application application) {
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // Fails if nothing was broadcast. Otherwise it checks that the latest broadcast is the
        // speed-protection action and returns its flag, which is false when the extra is missing.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.jb.networkelf.speedprotection", last.getAction());
        return last.getBooleanExtra("speedProtect", false);
    }

    @Test
    public void serviceAnnouncesItselfFollowsTheNetworkAndStops() {
        Application application = RuntimeEnvironment.getApplication();
        ServiceController<NetProtectService> service = Robolectric.buildService(NetProtectService.class).create().startCommand(0, 1);
        assertTrue(lastBroadcast(application));

        // Between the two one-second idles the received total grows by 3000 bytes. Over the 1000
        // ms sampling interval that gives 3000 B/s.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowTrafficStats.setTotalRxBytes(4000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("speed: 3000 B/s", lastLog());

        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The connectivity broadcast reaches the presenter while there is no active network, so it
        // logs "none".
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("network: none", lastLog());

        service.destroy();
        assertFalse(lastBroadcast(application));
        // Counting log lines before and after three more seconds shows that the repeating sampler
        // was removed on destroy.
        int logged = ShadowLog.getLogsForTag("NetProtectPresenter").size();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(logged, ShadowLog.getLogsForTag("NetProtectPresenter").size());
    }

    @Test
    public void aLaterStartIsNoNewUserAndStartsTheEnabledProtection() {
        Application application = RuntimeEnvironment.getApplication();
        PreferencesManager preferences = PreferencesManager.getInstance(application);
        // A fresh application has already run onCreate once, which marks a new user without
        // starting the service.
        assertTrue(preferences.getBoolean("key_is_new_user", false));
        assertEquals(null, shadowOf(application).getNextStartedService());
        preferences.putBoolean("key_speed_protect_enable", true);
        // Calling onCreate again acts as a later launch: the flag flips to false and the enabled
        // protection service is started.
        application.onCreate();
        assertFalse(preferences.getBoolean("key_is_new_user", true));
        assertEquals(NetProtectService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void speedIsTheBytesPerSecondBetweenTwoSamples() {
        NetSpeedModel model = new NetSpeedModel();
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(500);
        // Rx and Tx bytes are summed to 1500, and with no previous sample the first call returns
        // -1.
        assertEquals(-1, model.sample());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowTrafficStats.setTotalRxBytes(9000);
        ShadowTrafficStats.setTotalTxBytes(2500);
        // 11500 minus 1500 is 10000 bytes over 2000 ms, and 10000 * 1000 / 2000 gives 5000 bytes
        // per second.
        assertEquals(5000, model.sample());
        model.reset();
        // After reset the next sample is only a starting point again, even though a previous time
        // is still stored.
        assertEquals(-1, model.sample());
    }
}
