/*
 * Keeps one shared snapshot of per-package cache sizes and running apps, plus a list of recently
 * cleared packages for each. ScanTask collects the data on executor threads and posts the results
 * to the main thread. There, updateCacheInfo and updateRunningApps replace the snapshot and tell
 * every CacheListener. ClearCacheTask holds the manager's lock while it asks ProcessHelper to kill
 * each running package and runs SystemCacheCleaner. It then stamps the cleared packages into the
 * recent lists, so scans skip them for PERIOD_MILLS_CLEAR, and empties the snapshot.
 * startPeriodicRefresh starts a clear, then re-posts the scans through mainHandler in a chain that
 * keeps itself going.
 */
package com.jb.networkelf.homex;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.jb.networkelf.TheApplication;
import com.jb.networkelf.util.processes.models.AndroidAppProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.SdkInfo;
import unnamed.ProcessHelper;
import unnamed.ProcessItem;
import unnamed.AppProcessReader;
import unnamed.SystemCacheCleaner;
import unnamed.AppItem;

public final class AppCacheManager {
    private static final String TAG = AppCacheManager.class.getSimpleName();
    /**
     * Created lazily by getInstance, which checks again inside the class lock so that two threads
     * calling at once build only one manager.
     */
    private static AppCacheManager instance;
    private Handler mainHandler;
    private ExecutorService executor;

    /**
     * Packages cleared by ClearCacheTask, each stamped with the clear time; entries older than
     * PERIOD_MILLS_CLEAR are dropped on the next clear.
     */
    private List<AppItem> recentRunningApps;
    /**
     * Latest process-scan result; it is replaced as a whole in updateRunningApps and emptied by
     * clearCache.
     */
    private List<AppItem> runningApps;
    /**
     * Like recentRunningApps, but for packages whose cache was listed in cacheApps when a clear
     * ran.
     */
    private List<AppItem> recentCacheApps;
    private List<AppItem> cacheApps;

    /**
     * Sum of cacheSize over cacheApps, rebuilt in updateCacheInfo and reset to 0 by clearCache.
     */
    private long totalCacheSize;

    /**
     * True only while a ScanTask that includes ITEM_PROCESS is between onPreExecute and
     * onPostExecute; scans of the cache alone never change it.
     */
    private boolean scanning;

    private long lastClearTime;

    private List<CacheListener> listeners;

    private AppCacheManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool();
        recentRunningApps = new ArrayList<>();
        runningApps = new ArrayList<>();
        recentCacheApps = new ArrayList<>();
        cacheApps = new ArrayList<>();
        totalCacheSize = 0;
        scanning = false;
        lastClearTime = 0;
        listeners = new ArrayList<>();
    }

    public static AppCacheManager getInstance() {
        if (instance == null) {
            synchronized (AppCacheManager.class) {
                if (instance == null) {
                    instance = new AppCacheManager();
                }
            }
        }
        return instance;
    }

    public boolean isRunningAppsEmpty() {
        return getRunningAppCount() == 0;
    }

    public boolean isScanning() {
        return scanning;
    }

    public List<AppItem> getRunningApps() {
        return runningApps;
    }

    public int getRunningAppCount() {
        return runningApps.size();
    }

    public long getCacheSize() {
        // Negative totals are reported as 0.
        return totalCacheSize >= 0 ? totalCacheSize : 0;
    }

    public void scanPackageCache() {
        new ScanTask(ITEM_CACHE).executeOnExecutor(executor);
    }

    public void scanRunningApps() {
        new ScanTask(ITEM_PROCESS).executeOnExecutor(executor);
    }

    public void scanAppsAndCache() {
        Log.e(TAG, "scan app and cache");
        new ScanTask(ITEM_PROCESS_AND_CACHE).executeOnExecutor(executor);
    }

    /**
     * Posts the first cache scan 60 s from now and the first process scan 180 s from now; each
     * then repeats every PERIOD_MILLS_REFRESH. removeCallbacksAndMessages(null) first empties
     * every queue entry on mainHandler, so repeated calls leave only one chain of each refresher.
     */
    public void startPeriodicRefresh() {
        new ClearCacheTask().executeOnExecutor(executor);
        lastClearTime = System.currentTimeMillis();
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(cacheRefresher, PERIOD_MILLS_REFRESH);
        mainHandler.postDelayed(processRefresher, 180000L);
    }

    /**
     * Re-posts itself after each run, so it keeps going until mainHandler's callbacks are removed.
     */
    private final Runnable cacheRefresher = new Runnable() {
        @Override
        public void run() {
            scanPackageCache();
            mainHandler.postDelayed(cacheRefresher, PERIOD_MILLS_REFRESH);
        }
    };

    private final Runnable processRefresher = new Runnable() {
        @Override
        public void run() {
            scanRunningApps();
            mainHandler.postDelayed(processRefresher, PERIOD_MILLS_REFRESH);
        }
    };

    /**
     * Set by clearCache while a clear is in progress and reset in onPostExecute; a clear that
     * finds it already set does nothing.
     */
    private boolean clearing = false;

    /**
     * taskFlags is a bitmask of ITEM_CACHE and ITEM_PROCESS; each set bit runs its own section of
     * doInBackground.
     */
    class ScanTask extends AsyncTask<Void, Void, Void> {
        private int taskFlags;

        ScanTask(int tasks) {
            taskFlags = tasks;
        }

        @Override
        protected void onPreExecute() {
            if (taskFlags != ITEM_CACHE) {
                scanning = true;
                notifyBusyChanged();
            }
        }

        protected Void doInBackground(Void... params) {
            if ((taskFlags & ITEM_CACHE) > 0) {
                // Size callbacks may run at once on several binder threads.
                final List<AppItem> cacheList = Collections.synchronizedList(new ArrayList<AppItem>());
                final PackageManager packageManager = TheApplication.getAppContext().getPackageManager();
                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
                // cacheList is posted once every package has called back or failed, in any order.
                final AtomicInteger pending = new AtomicInteger(packageInfoList.size());
                final Runnable postCacheList = new Runnable() {
                    @Override
                    public void run() {
                        updateCacheInfo(cacheList);
                    }
                };

                for (int i = 0; i < packageInfoList.size(); i++) {
                    PackageInfo packageInfo = packageInfoList.get(i);
                    try {
                        Method getPackageSizeInfo;
                        // getMethod finds public methods, including inherited ones;
                        // getDeclaredMethod searches only the runtime class of packageManager
                        // itself.
                        if (SdkInfo.isNewerApi) {
                            Class[] args = {String.class, IPackageStatsObserver.class};
                            getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", args);
                        } else {
                            getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        }
                        // The size query returns before the stats arrive; onGetStatsCompleted runs
                        // later, possibly after doInBackground and onPostExecute have finished.
                        getPackageSizeInfo.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded)
                                    throws RemoteException {
                                long cacheSize = pStats.cacheSize;
                                if (SdkInfo.isNewerApi) {
                                    // On SdkInfo.isNewerApi the external cache is added, e.g. 4096
                                    // internal + 1024 external gives 5120.
                                    cacheSize += pStats.externalCacheSize;
                                }
                                if (!isRecentlyCleared(recentCacheApps, pStats.packageName)) {
                                    cacheList.add(new AppItem(pStats.packageName, cacheSize));
                                }

                                // Example: three packages start the counter at 3; whichever
                                // callback or failure takes it to 0 posts the full list once.
                                if (pending.decrementAndGet() == 0) {
                                    mainHandler.post(postCacheList);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A package whose query throws still counts as done, so one failure cannot
                        // hold back the post.
                        if (pending.decrementAndGet() == 0) {
                            mainHandler.post(postCacheList);
                        }
                    }
                }
            }

            if ((taskFlags & ITEM_PROCESS) > 0) {
                final List<AppItem> processList = new ArrayList<>();
                List<ProcessItem> runningProcesses;
                // From Android N onward only ProcessHelper is used. Older releases read processes
                // through AppProcessReader and fall back to ProcessHelper when that gives an empty
                // list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    runningProcesses = new ArrayList<>();
                    ProcessHelper.getInstance(TheApplication.getAppContext()).collectRunningProcesses(runningProcesses);
                } else {
                    List<AndroidAppProcess> running = AppProcessReader.getRunningAppProcesses();
                    runningProcesses = new ArrayList<>();
                    for (AndroidAppProcess androidAppProcess : running) {
                        ProcessItem process = new ProcessItem();
                        process.packageName = androidAppProcess.getPackageName();
                        runningProcesses.add(process);
                    }
                    if (runningProcesses.size() == 0) {
                        ProcessHelper.getInstance(TheApplication.getAppContext()).collectRunningProcesses(runningProcesses);
                    }
                }

                for (ProcessItem process : runningProcesses) {
                    if (!isRecentlyCleared(recentRunningApps, process.packageName)) {
                        processList.add(new AppItem(process));
                    }
                }

                // Posting keeps every change to runningApps, and every listener call, on the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRunningApps(processList);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onScanFinished(result);
        }

        protected void onScanFinished(Void result) {
            // Runs when doInBackground returns, which can come before the cache callbacks, so
            // scanning may turn false before cache results are delivered.
            if (taskFlags != ITEM_CACHE) {
                scanning = false;
                notifyBusyChanged();
            }
        }
    }

    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            onClearFinished(aVoid);
        }

        protected void onClearFinished(Void aVoid) {
            clearing = false;
        }

        protected Void clearCache(Void... params) {
            if (!clearing) {
                clearing = true;
                Log.e(TAG, "do clear");
                long currentTime = System.currentTimeMillis();
                // Walks backwards so that remove(i) never shifts an index not yet visited.
                for (int i = recentRunningApps.size() - 1; i >= 0; i--) {
                    if (currentTime - recentRunningApps.get(i).timestamp > PERIOD_MILLS_CLEAR) {
                        recentRunningApps.remove(i);
                    }
                }
                for (int i = recentCacheApps.size() - 1; i >= 0; i--) {
                    if (currentTime - recentCacheApps.get(i).timestamp > PERIOD_MILLS_CLEAR) {
                        recentCacheApps.remove(i);
                    }
                }
                for (AppItem runningApp : runningApps) {
                    ProcessHelper.getInstance(TheApplication.getAppContext()).killPackage(runningApp.packageName);
                }
                SystemCacheCleaner.clean(TheApplication.getAppContext());
                // A package already in the recent list gets only its timestamp refreshed;
                // otherwise the item itself is stamped and added. This keeps one recent entry per
                // package whenever the recent list started with none repeated.
                for (AppItem item : runningApps) {
                    boolean found = false;
                    for (AppItem recent : recentRunningApps) {
                        if (item.packageName.equals(recent.packageName)) {
                            recent.timestamp = currentTime;
                            found = true;
                        }
                    }
                    if (!found) {
                        item.timestamp = currentTime;
                        recentRunningApps.add(item);
                    }
                }
                for (AppItem item : cacheApps) {
                    boolean found = false;
                    for (AppItem recent : recentCacheApps) {
                        if (item.packageName.equals(recent.packageName)) {
                            recent.timestamp = currentTime;
                            found = true;
                        }
                    }
                    if (!found) {
                        item.timestamp = currentTime;
                        recentCacheApps.add(item);
                    }
                }
                // Emptying the snapshot makes readers such as getRunningAppCount and getCacheSize
                // report 0 until the next scan.
                runningApps.clear();
                cacheApps.clear();
                totalCacheSize = 0;
                // The listeners are notified on the main thread, not on the executor thread
                // running the clear.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataChanged();
                    }
                });
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Holds the manager's lock, which scans take to read and apply the lists.
            synchronized (AppCacheManager.this) {
                return clearCache(params);
            }
        }
    }

    /**
     * Synchronized on the manager, so it waits for a running clearCache instead of mixing its list
     * with a clear in progress.
     */
    private synchronized void updateRunningApps(List<AppItem> items) {
        Log.e(TAG, "update Run App info invoke" + items.size());
        runningApps.clear();
        runningApps.addAll(items);
        notifyDataChanged();
    }

    private synchronized void updateCacheInfo(List<AppItem> items) {
        Log.e(TAG, "update App cache info invoke");
        cacheApps.clear();
        totalCacheSize = 0L;
        cacheApps.addAll(items);
        // Null entries are skipped in the sum; e.g. sizes 100 and 250 give totalCacheSize 350.
        for (AppItem cacheItem : items) {
            if (cacheItem != null) {
                totalCacheSize += cacheItem.cacheSize;
            }
        }
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        // Listeners are called in the order they were added.
        for (CacheListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    private void notifyBusyChanged() {
        for (CacheListener listener : listeners) {
            listener.onBusyChanged();
        }
    }

    public interface CacheListener {
        void onDataChanged();

        void onBusyChanged();
    }

    public void addListener(CacheListener listener) {
        listeners.add(listener);
    }

    public boolean removeListener(CacheListener listener) {
        return listeners.remove(listener);
    }

    // True if the package was cleared within the last five minutes.
    private synchronized boolean isRecentlyCleared(List<AppItem> recentApps, String packageName) {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        for (AppItem recentItem : recentApps) {
            // The check uses strict less-than, so an entry exactly PERIOD_MILLS_CLEAR old no
            // longer counts as recent. The method is synchronized, so callbacks from scan threads
            // wait while a clear holds the lock.
            if (packageName.equals(recentItem.packageName) && currentTime - recentItem.timestamp < PERIOD_MILLS_CLEAR) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * PERIOD_MILLS_REFRESH is 60000 ms and PERIOD_MILLS_CLEAR is 300000 ms.
     */
    private static final long PERIOD_MILLS_REFRESH = 60 * 1000;
    private static final long PERIOD_MILLS_CLEAR = 5 * 60 * 1000;

    /**
     * The flags are separate bits, so ITEM_PROCESS_AND_CACHE is 0x11 and each bit is tested with &
     * … > 0.
     */
    private static final int ITEM_CACHE = 0x01;
    private static final int ITEM_PROCESS = 0x10;
    private static final int ITEM_PROCESS_AND_CACHE = ITEM_CACHE | ITEM_PROCESS;
}
