package com.jb.networkelf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkelf.function.netspeedprotect.service.NetProtectService;
import com.jb.networkelf.manager.PreferencesManager;

import org.greenrobot.eventbus.EventBus;

import unnamed.StatisticsReporter;

/**
 * Keeps the application instance and the app-wide event bus, records the first install and
 * sends the start-up statistics.
 */
public class TheApplication extends Application {
    private static TheApplication application;
    private static final EventBus eventBus = new EventBus();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        PreferencesManager preferences = PreferencesManager.getInstance(this);
        // Only the very first run finds no install time; every later run is no longer new.
        if (preferences.getLong("key_first_install_time", 0) == 0) {
            preferences.putLong("key_first_install_time", System.currentTimeMillis());
            preferences.putBoolean("key_is_new_user", true);
        } else {
            preferences.putBoolean("key_is_new_user", false);
        }
        StatisticsReporter.reportBasicInfo();
        StatisticsReporter.reportDailyStatistics();
        if (preferences.getBoolean("key_speed_protect_enable", false)) {
            startService(new Intent(this, NetProtectService.class));
        }
    }

    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    public static TheApplication getApplication() {
        return application;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Runs the task on the main thread after the delay in milliseconds.
     */
    public static void postDelayed(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
