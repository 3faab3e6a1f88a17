/*
 * On every resume, reads the device-wide byte counters, splits them into mobile traffic and the
 * rest (counted as Wi-Fi), and shows each less a baseline. The baseline is kept in preferences
 * together with the day it was taken. Because the day key and both counters live there, today's
 * figures survive leaving and reopening the screen.
 */
package com.jb.networkelf.function.dayreport.view;

import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;
import com.jb.networkelf.manager.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.SizeFormatter;

/**
 * Today's mobile and Wi-Fi data: the device totals less a baseline taken the first time the
 * screen is opened each day (taken again when the totals fall, as after a reboot).
 */
public class FlowTodayActivity extends BaseActivity {
    private static final String KEY_DAY = "key_flow_today_day";
    private static final String KEY_MOBILE = "key_flow_today_mobile";
    private static final String KEY_WIFI = "key_flow_today_wifi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_today);
        findViewById(R.id.flow_today_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        // Wi-Fi is taken as everything that is not mobile, so any other non-mobile traffic is
        // counted here too.
        long wifi = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - mobile;
        // Locale.US keeps the day key in ASCII digits whatever the device language, so it compares
        // reliably with the stored key.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

        PreferencesManager preferences = PreferencesManager.getInstance(this);
        long baseMobile = preferences.getLong(KEY_MOBILE, 0);
        long baseWifi = preferences.getLong(KEY_WIFI, 0);
        // Example: the baseline was taken at 500 MB of mobile data this morning and the counter
        // now reads 620 MB, so 120 MB shows. After a reboot the counter reads 30 MB, which is
        // below 500, so the baseline resets and 0 shows.
        if (!today.equals(preferences.getString(KEY_DAY, "")) || mobile < baseMobile || wifi < baseWifi) {
            baseMobile = mobile;
            baseWifi = wifi;
            preferences.putString(KEY_DAY, today);
            preferences.putLong(KEY_MOBILE, baseMobile);
            preferences.putLong(KEY_WIFI, baseWifi);
        }
        ((TextView) findViewById(R.id.flow_today_mobile)).setText(SizeFormatter.format(mobile - baseMobile));
        ((TextView) findViewById(R.id.flow_today_wifi)).setText(SizeFormatter.format(wifi - baseWifi));
    }
}
