/*
 * Keeps a network-speed presenter running for the service's lifetime and announces by broadcast
 * whether speed protection is on. On creation it registers a connectivity receiver and starts the
 * presenter; each connectivity change hands the active network info to the presenter. Every start
 * command broadcasts speedProtect true, and destruction broadcasts false, unregisters the receiver
 * and stops the presenter.
 */
package com.jb.networkelf.function.netspeedprotect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jb.networkelf.TheApplication;

import unnamed.NetProtectContract;
import unnamed.NetProtectPresenter;
import unnamed.NetSpeedModel;

public class NetProtectService extends Service {

    private NetProtectContract.Presenter presenter;
    private final String tag = "NetProtectService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //监听网络变化
        registerConnectivityReceiver();
        //添加网速监听
        presenter = new NetProtectPresenter(new NetSpeedModel());
        if (presenter != null) {
            presenter.start();
        }
    }

    private void registerConnectivityReceiver() {
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 注册网络改变的Receiver
        // Delivery runs on the main thread after onCreate returns, so the presenter is already
        // assigned when onReceive first runs.
        registerReceiver(connectivityReceiver, statusFilter);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // This is null when no network is active, and it is passed on unchanged.
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                presenter.onNetworkChanged(activeNetInfo);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //广播网速保护已开启
        Intent broadIntent = new Intent("com.jb.networkelf.speedprotection");
        // Sent on each start request, so listeners may get the true flag more than once.
        broadIntent.putExtra("speedProtect", true);
        sendBroadcast(broadIntent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent broadIntent = new Intent("com.jb.networkelf.speedprotection");
        broadIntent.putExtra("speedProtect", false);
        sendBroadcast(broadIntent);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the failure is caught and the presenter is still stopped.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (presenter != null) {
            presenter.stop();
        }
    }
}
