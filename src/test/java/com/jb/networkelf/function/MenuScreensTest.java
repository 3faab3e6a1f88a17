/*
 * Robolectric tests of two menu screens: today's data usage and the speed-protection switch in
 * settings. today() sets the shadow traffic counters, builds a fresh FlowTodayActivity and returns
 * its mobile and Wi-Fi texts. Successive calls within one test therefore see the counters change
 * between openings.
 */
package com.jb.networkelf.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.*;

import com.jb.networkelf.R;
import com.jb.networkelf.function.dayreport.view.FlowTodayActivity;
import com.jb.networkelf.function.netspeedprotect.service.NetProtectService;
import com.jb.networkelf.function.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private static String today(int mobile, int total) {
        ShadowTrafficStats.setMobileRxBytes(mobile);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(total);
        ShadowTrafficStats.setTotalTxBytes(0);
        Activity a = Robolectric.setupActivity(FlowTodayActivity.class);
        return ((TextView) a.findViewById(R.id.flow_today_mobile)).getText() + " / "
                + ((TextView) a.findViewById(R.id.flow_today_wifi)).getText();
    }

    @Test
    public void todaysDataIsTheGrowthSinceTheFirstOpenAndResetsWhenTotalsFall() {
        // The first opening only records the starting totals, so both usages read zero.
        assertEquals("0 B / 0 B", today(1000, 5000));
        // Mobile grew by 2048 bytes and the total by 3072, so Wi-Fi accounts for the remaining
        // 1024. The screen shows these as 2.0 KB and 1.0 KB.
        assertEquals("2.0 KB / 1.0 KB", today(1000 + 2048, 5000 + 2048 + 1024));
        // Mobile drops from 3048 to 500, below the earlier value, and both readings are expected
        // to fall back to zero.
        assertEquals("0 B / 0 B", today(500, 6000));
    }

    private Checkable speedSwitch(Activity settings) {
        return settings.findViewById(R.id.setting_speed_protect_switch);
    }

    @Test
    public void speedProtectSwitchStartsAndStopsTheServiceAndIsRemembered() {
        Activity settings = Robolectric.setupActivity(SettingActivity.class);
        ((Button) speedSwitch(settings)).performClick();
        assertEquals(NetProtectService.class.getName(),
                shadowOf(settings).getNextStartedService().getComponent().getClassName());
        // A new settings activity reads the stored state, so seeing it checked shows that the
        // first click was persisted.
        settings = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(speedSwitch(settings).isChecked());
        ((Button) speedSwitch(settings)).performClick();
        assertEquals(NetProtectService.class.getName(),
                shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        // A third activity shows the switch off, so the stop was persisted as well.
        assertFalse(speedSwitch(Robolectric.setupActivity(SettingActivity.class)).isChecked());
    }
}
