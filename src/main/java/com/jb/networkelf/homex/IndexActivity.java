/*
 * Builds the home screen and shows the privacy consent dialog until it has been accepted. It
 * registers with AppCacheManager in onCreate and unregisters in onDestroy, so the manager's
 * callbacks stop once the screen is gone. Each resume refreshes the main view, starts its
 * animations and asks for a fresh scan; the results come back through onDataChanged and
 * onBusyChanged, which redraw the ball. A tap on the home button opens the drawer, and a tap on
 * the ball opens the boost screen.
 */
package com.jb.networkelf.homex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;
import com.jb.networkelf.function.privacy.PrivacyNavigator;
import com.jb.networkelf.function.setting.SettingActivity;
import com.jb.networkelf.homex.view.IndexMainView;

/**
 * The launcher screen: the home ball with the network and scan state, the speed protection entry
 * and the side drawer. It follows AppCacheManager's scans while it exists.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener, AppCacheManager.CacheListener {

    private IndexMainView mainView;
    private DrawerController drawerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        mainView = (IndexMainView) findViewById(R.id.index_main_view);
        mainView.setClickListener(this);
        findViewById(R.id.fiv_speed_protect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IndexActivity.this, SettingActivity.class));
            }
        });
        drawerController = new DrawerController(this);
        drawerController.setup();
        AppCacheManager.getInstance().addListener(this);
        // The check runs on each creation, so a recreated activity asks again until agree has
        // stored the flag.
        if (!PrivacyNavigator.isAgreed()) {
            showConsentDialog();
        }
    }

    /**
     * Not cancelable: the only way on is the agree button.
     */
    private void showConsentDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_consent_title)
                .setMessage(R.string.home_consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.home_consent_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrivacyNavigator.agree();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainView.refresh();
        mainView.startAnimations();
        // A new scan is requested on every return to the screen; its progress comes back through
        // onBusyChanged and its results through onDataChanged.
        AppCacheManager.getInstance().scanAppsAndCache();
    }

    @Override
    protected void onPause() {
        mainView.stopAnimations();
        mainView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppCacheManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_home) {
            // A delay of 0 asks the drawer to open without waiting.
            drawerController.openDrawerDelayed(0);
        } else if (id == R.id.iv_home_main_ball) {
            startActivity(new Intent(this, IndexBoostActivity.class));
        }
    }

    @Override
    public void onDataChanged() {
        AppCacheManager manager = AppCacheManager.getInstance();
        // With no running apps the ball shows the cache size, and otherwise it shows the number of
        // running apps, so the two figures never appear together.
        if (manager.isRunningAppsEmpty()) {
            mainView.setCacheSize(manager.getCacheSize());
        } else {
            mainView.setAppUseData(manager.getRunningAppCount());
        }
    }

    @Override
    public void onBusyChanged() {
        mainView.setBoostStatus(AppCacheManager.getInstance().isScanning());
    }
}
