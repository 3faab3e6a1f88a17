/*
 * Manages the host activity's navigation drawer. setup finds the DrawerLayout, turns on the action
 * bar's home button and registers an ActionBarDrawerToggle whose open and close callbacks are
 * reported through StatisticsReporter. setup also binds the drawer's menu entries. A tap on an
 * entry is filtered by ClickFilter, closes the drawer, starts the target activity 260 ms later
 * and, for most entries, reports the tap. setup must run after the activity's content view is set.
 * The public open and close methods can also look up the drawer themselves if setup has not run
 * yet.
 */
package com.jb.networkelf.homex;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;
import com.jb.networkelf.TheApplication;
import com.jb.networkelf.function.dayreport.view.FlowTodayActivity;
import com.jb.networkelf.function.menu.AboutActivity;
import com.jb.networkelf.function.menu.FeedbackActivity;
import com.jb.networkelf.function.setting.SettingActivity;
import com.jb.networkelf.manager.PreferencesManager;

import unnamed.ClickFilter;
import unnamed.LogUtils;
import unnamed.OperateBean;
import unnamed.StatisticsReporter;

public class DrawerController {

    /**
     * Every view lookup and every started activity goes through this host, and the delayed start
     * checks it for null before use.
     */
    private BaseActivity activity;
    /**
     * Created in setup and registered as the drawer listener, so its callbacks carry the open and
     * close reporting.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Ignores quick repeat taps on a view id. It is assigned at the end of setup, after the
     * listeners are bound, which works because the listeners read it only when a click arrives.
     */
    private ClickFilter clickFilter;

    /**
     * Found by setup, or later by the delayed open and close methods if they run first;
     * toggleDrawer does nothing while it is still null.
     */
    private DrawerLayout drawerLayout;

    // reported as the entrance when the drawer opens: 2 by default, reset to 2 on close
    private int drawerMode = 2;

    /**
     * Only stores the activity; no view is touched until setup runs.
     */
    public DrawerController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Call after the activity's content view has been set, since every lookup here runs
     * findViewById on it. The home button is enabled only when the activity has an action bar.
     */
    public void setup() {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.dl_drawer);

        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Built with no toolbar and no description strings, and its indicator is disabled below.
        // It therefore acts as the drawer listener and the handler for the home item.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, null, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerMode = 2;
                // Every close is reported with entrance "1", whatever closed the drawer.
                trackDrawerClosed(1);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // With drawerMode at 2 the open is reported with entrance 2; any other value
                // reports 1.
                if (drawerMode == 2) {
                    trackDrawerOpened(2);
                } else {
                    trackDrawerOpened(1);
                }
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Only the home item toggles the drawer and returns true to mark it handled; other
                // items, or a null item, go to the base toggle.
                if (item != null && item.getItemId() == android.R.id.home) {
                    toggleDrawer();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
        };
        // Taps on the navigation control toggle the drawer the same way as the home menu item.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Registering the toggle is what routes the opened and closed callbacks to the reporting
        // above.
        drawerLayout.addDrawerListener(drawerToggle);
        //bind onClick listeners
        bindMenuItems();

        clickFilter = new ClickFilter();
    }

    /**
     * Opens or closes only the START-side drawer, depending on its current state.
     */
    private void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Each entry is looked up separately and skipped when absent from the layout. For each entry
     * the listener ignores fast repeat taps, closes the drawer, starts the target screen after a
     * delay, then reports the tap.
     */
    private void bindMenuItems() {
        LinearLayout drawerTitle = (LinearLayout) activity.findViewById(R.id.fl_drawer_title);
        if (drawerTitle != null) {
            drawerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        TextView aboutView = (TextView) activity.findViewById(R.id.tv_drawer_about);
        if (aboutView != null) {
            aboutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickFilter.isFastClick(v.getId())) {
                        closeDrawerDelayed(0);
                        startActivityDelayed(new Intent(activity, AboutActivity.class));
                        trackOperation("c000_drawer_about");
                    }
                }
            });
        }
        TextView dailyReportView = (TextView) activity.findViewById(R.id.tv_drawer_daily_report);
        // The daily report entry is shown only when the stored flag is true, and it stays hidden
        // when the flag was never written.
        if (PreferencesManager.getInstance(TheApplication.getAppContext()).getBoolean("key_is_facebook_checker", false)) {
            dailyReportView.setVisibility(View.VISIBLE);

        } else {
            dailyReportView.setVisibility(View.GONE);
        }
        if (dailyReportView != null) {
            dailyReportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickFilter.isFastClick(v.getId())) {
                        // This entry starts its screen but, unlike the other entries, reports
                        // nothing.
                        closeDrawerDelayed(0);
                        startActivityDelayed(new Intent(activity, FlowTodayActivity.class));
                    }
                }
            });
        }
        TextView feedbackView = (TextView) activity.findViewById(R.id.tv_drawer_feedback);
        if (feedbackView != null) {
            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickFilter.isFastClick(v.getId())) {
                        closeDrawerDelayed(0);
                        startActivityDelayed(new Intent(activity, FeedbackActivity.class));
                        trackOperation("c000_drawer_feed");
                    }
                }
            });
        }
        TextView settingView = (TextView) activity.findViewById(R.id.tv_drawer_setting);
        if (settingView != null) {
            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickFilter.isFastClick(v.getId())) {
                        closeDrawerDelayed(0);
                        startActivityDelayed(new Intent(activity, SettingActivity.class));
                        trackOperation("c000_drawer_set");
                    }
                }
            });
        }
    }

    /**
     * The 260 ms delay lets the drawer close, which is posted just before with zero delay, begin
     * before the new screen starts.
     */
    private void startActivityDelayed(final Intent intent) {
        TheApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (intent != null && activity != null) {
                    activity.startActivity(intent);
                }
            }
        }, 260);
    }

    /**
     * The delay is in milliseconds. If setup has not run, the drawer is looked up by left_drawer
     * instead.
     */
    public void openDrawerDelayed(int delayTime) {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) activity.findViewById(R.id.left_drawer);
        }
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }, delayTime);
    }

    /**
     * Uses closeDrawers, so every open drawer closes, not just the START one. A delay of 0 still
     * runs on a later pass of the view's message queue.
     */
    public void closeDrawerDelayed(int delayTime) {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) activity.findViewById(R.id.left_drawer);
        }
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawers();
            }
        }, delayTime);
    }

    /**
     * The entrance is the type as a decimal string, so 2 becomes "2". The same values also go to
     * the debug log.
     */
    private void trackDrawerOpened(int openType) {
        OperateBean operateBean = OperateBean.create();
        operateBean.operateId = "f000_drawer_play";
        operateBean.entrance = String.valueOf(openType);
        StatisticsReporter.reportOperate(operateBean);
        LogUtils.log("drawer_debug", "mOpeateId" + operateBean.operateId + ",entrance>>" + openType);
    }

    private void trackDrawerClosed(int closeType) {
        OperateBean operateBean = OperateBean.create();
        operateBean.operateId = "c000_drawer_close";
        operateBean.entrance = String.valueOf(closeType);
        StatisticsReporter.reportOperate(operateBean);
        LogUtils.log("drawer_debug", "mOpeateId" + operateBean.operateId + ",entrance>>" + closeType);
    }

    /**
     * Reports only an operation id, with no entrance set.
     */
    private void trackOperation(String operateId) {
        OperateBean operateBean = OperateBean.create();
        operateBean.operateId = operateId;
        StatisticsReporter.reportOperate(operateBean);
        LogUtils.log("drawer_debug", "operateId>>" + operateBean.operateId);
    }
}
