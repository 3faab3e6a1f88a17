/*
 * Shows one switch bound to key_speed_protect_enable, the same key TheApplication checks at
 * start-up to decide whether to start NetProtectService. Toggling it writes the preference first
 * and then starts or stops the service, so the stored value and the service request change
 * together.
 */
package com.jb.networkelf.function.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;
import com.jb.networkelf.function.netspeedprotect.service.NetProtectService;
import com.jb.networkelf.manager.PreferencesManager;

/**
 * Settings: the speed protection switch, which also starts or stops its service.
 */
public class SettingActivity extends BaseActivity {
    private static final String KEY_SPEED_PROTECT_ENABLE = "key_speed_protect_enable";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final PreferencesManager preferences = PreferencesManager.getInstance(this);
        SwitchCompat speedProtectSwitch = (SwitchCompat) findViewById(R.id.setting_speed_protect_switch);
        // The switch is set before its listener is attached, so restoring the saved state neither
        // rewrites the preference nor starts or stops the service.
        speedProtectSwitch.setChecked(preferences.getBoolean(KEY_SPEED_PROTECT_ENABLE, false));
        speedProtectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(KEY_SPEED_PROTECT_ENABLE, isChecked);
                // One explicit intent serves both branches, and because the service is named by
                // class, no other app receives it.
                Intent intent = new Intent(SettingActivity.this, NetProtectService.class);
                if (isChecked) {
                    startService(intent);
                } else {
                    stopService(intent);
                }
            }
        });
    }
}
