/*
 * Turns app events and settings into delimited statistic strings and hands them to the statistics
 * SDK, holding them back until the user accepts the privacy terms. Every report method except
 * reportBasicInfo funnels into uploadStatistic, which either sends the string at once or, without
 * consent and without forceUpload, stores its arguments in the singleton's pendingUploads list.
 * The singleton's constructor subscribes to PrivacyAgreedEvent, and on that event the queue is
 * replayed through the same upload path in the order the reports were made. reportBasicInfo calls
 * the SDK directly and is never queued.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.jb.networkelf.TheApplication;
import com.jb.networkelf.abtest.ABTest;
import com.jb.networkelf.function.privacy.PrivacyNavigator;
import com.jb.networkelf.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户行为统计工具类
 */
public class StatisticsReporter {
    /**
     * Eager singleton, so the consent subscriber is registered as soon as the class is
     * initialized.
     */
    private static final StatisticsReporter instance = new StatisticsReporter();

    /**
     * Argument sets held back for lack of consent, in call order.
     */
    private final List<PendingUpload> pendingUploads = new ArrayList<>();

    private StatisticsReporter() {
        TheApplication.getEventBus().register(new BaseEventSubscriber<PrivacyAgreedEvent>() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEventMainThread(PrivacyAgreedEvent event) {
                // Unregistering first makes the flush run once; later uploads rely on
                // uploadStatistic's own consent check.
                TheApplication.getEventBus().unregister(this);
                flushPendingUploads();
            }
        });
    }

    private void flushPendingUploads() {
        // Replay goes back through uploadStatistic, which can append to pendingUploads again if
        // consent is still missing; iterating a copy and clearing first avoids changing the list
        // being looped over and keeps re-queued items for a later flush.
        List<PendingUpload> pendingUploadsCopy = new ArrayList<>(pendingUploads);
        pendingUploads.clear();
        for (PendingUpload pendingUpload : pendingUploadsCopy) {
            pendingUpload.replay();
        }
    }

    /**
     * Drops the uploads still queued for consent.
     */
    public static void clear() {
        // Anything queued before this call is lost and never replayed.
        instance.pendingUploads.clear();
    }

    /**
     * 操作统计
     */
    public static void reportOperate(OperateBean bean) {
        // Goes through the consent queue, unlike reportOperateOptional with forceUpload true.
        reportOperateOptional(bean, false);
    }

    /**
     * 操作统计
     */
    public static void reportOperateOptional(OperateBean bean, boolean forceUpload) {
        // A bean with no operateId produces no record at all.
        if (bean.operateId.equals("")) {
            return;
        }
        // Joined with "||" and no trailing delimiter, e.g. statisticsObject "a", operateId "b" and
        // the rest empty gives "973||a||b||1||||||||||".
        StringBuffer detailBuffer = new StringBuffer();
        detailBuffer.append(973).append("||");
        detailBuffer.append(bean.statisticsObject).append("||");
        detailBuffer.append(bean.operateId).append("||");
        detailBuffer.append("1").append("||");
        detailBuffer.append(bean.entrance).append("||");
        detailBuffer.append(bean.tab).append("||");
        detailBuffer.append(bean.location).append("||");
        detailBuffer.append(bean.relativeObject).append("||");
        detailBuffer.append(bean.remark);
        uploadStatistic(101, 973, detailBuffer.toString(), forceUpload);
    }

    /**
     * 设置及应用信息统计
     */
    public static void reportDailyStatistics() {
        // Network state and the two settings are reported every time (queued without consent),
        // while the package list is built only once consent is given.
        reportNetworkState();
        if (PrivacyNavigator.isAgreed()) {
            reportInstalledPackages();
        }
        reportDayReportSetting();
        reportLockerSetting();
    }

    private static void reportDayReportSetting() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(TheApplication.getAppContext());
        // A missing preference counts as disabled, so the detail is "report;2"; enabled gives
        // "report;1".
        boolean settingEnable = preferencesManager.getBoolean("key_day_report_enable", false);
        ReportBean bean = ReportBean.create();
        bean.eventName = "s000_set_report";
        StringBuilder builder = new StringBuilder("report;");
        if (settingEnable) {
            builder.append(1);
        } else {
            builder.append(2);
        }
        bean.detail = builder.toString();
        uploadReportBean(bean);
    }

    private static void reportLockerSetting() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(TheApplication.getAppContext());
        // Same shape as the day-report setting: "intelligent;1" when enabled, "intelligent;2"
        // otherwise or when unset.
        boolean settingEnable = preferencesManager.getBoolean("key_is_locker_open", false);
        ReportBean bean = ReportBean.create();
        bean.eventName = "s000_set_report";
        StringBuilder builder = new StringBuilder("intelligent;");
        if (settingEnable) {
            builder.append(1);
        } else {
            builder.append(2);
        }
        bean.detail = builder.toString();
        uploadReportBean(bean);
    }

    /**
     * 102统计上传
     */
    private static void uploadReportBean(ReportBean bean) {
        // An empty detail, such as an empty package list, sends nothing.
        if (bean.detail.equals("")) {
            return;
        }
        // Unlike the 101 record this one ends with "||", e.g. detail "1" and event "2" give
        // "975||1||2||||".
        StringBuffer detailBuffer = new StringBuffer();
        detailBuffer.append(975).append("||");
        detailBuffer.append(bean.detail).append("||");
        detailBuffer.append(bean.eventName).append("||");
        detailBuffer.append("").append("||");
        uploadStatistic(102, 975, detailBuffer.toString(), false);
    }

    /**
     * 上报强制安装行为
     */
    public static void reportForceInstall() {
        ForceInstallBean bean = ForceInstallBean.create();
        // Serialized with "||", trailing delimiter included, and queued like the other
        // uploadStatistic callers when consent is missing.
        uploadStatistic(103, 973, bean.serialize("||"), false);
    }

    /**
     * 网络状态统计
     */
    private static void reportNetworkState() {
        ReportBean bean = ReportBean.create();
        bean.eventName = "2";
        if (NetworkUtil.isConnected()) {
            bean.detail = "1";
        } else {
            bean.detail = "0";
        }
        uploadReportBean(bean);
    }

    /**
     * 上报已安装应用基本信息
     */
    private static void reportInstalledPackages() {
        ReportBean bean = ReportBean.create();
        StringBuffer buffer = new StringBuffer();
        List<PackageInfo> allInstalledApp = AppInfoUtils.getInstalledPackages
                (TheApplication.getAppContext());

        // Filled from a separate PackageManager query so each listed package can be flagged as
        // system or not.
        List<String> allSystemInstalledApp = new ArrayList<>();// 存放所有系统应用的包名
        try {
            final List<ApplicationInfo> appInfos = TheApplication.getAppContext().getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo app : appInfos) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    allSystemInstalledApp.add(app.packageName);
                }
            }
        } catch (Exception ex) {
            // On failure this list stays empty and every package is then flagged "0".
            ex.printStackTrace();
        }

        // Each package becomes name;systemFlag;versionName;versionCode and entries are joined with
        // "#", e.g. "a;1;2.0;5#b;0;;3" where b has no versionName.
        if (allInstalledApp != null && allInstalledApp.size() > 0) {
            for (PackageInfo packageInfo : allInstalledApp) {
                if (packageInfo != null) {
                    // Null names or versions leave their field empty but keep the ";" separators,
                    // so every entry has four fields.
                    if (packageInfo.packageName != null) {
                        buffer.append(packageInfo.packageName);
                    }
                    buffer.append(";");
                    if (packageInfo.packageName != null) {
                        String isSystemAppFlag;
                        if (allSystemInstalledApp.contains(packageInfo.packageName)) {
                            isSystemAppFlag = "1";
                        } else {
                            isSystemAppFlag = "0";
                        }
                        buffer.append(isSystemAppFlag);
                    }
                    buffer.append(";");
                    if (packageInfo.versionName != null) {
                        buffer.append(packageInfo.versionName);
                    }
                    buffer.append(";");
                    buffer.append(packageInfo.versionCode);
                    buffer.append("#");
                }
            }
            if (buffer.length() > 0) {
                // Drops the trailing "#" left by the last entry.
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }
        bean.detail = buffer.toString();
        bean.eventName = "3";
        uploadReportBean(bean);
    }

    /**
     * Sends immediately when consent exists or forceUpload is set; otherwise stores the arguments
     * for replay.
     */
    private static void uploadStatistic(int id, int productId, String detail, boolean forceUpload) {
        if (!forceUpload && !PrivacyNavigator.isAgreed()) {
            instance.pendingUploads.add(new PendingUpload(id, productId, detail, forceUpload, false));
        } else {
            // Days since install are whole days by integer division; with no stored install time
            // the default is now, giving 0. Example: installed 30 hours ago is 108,000,000 ms, so
            // installDays is 1.
            long nowTime = System.currentTimeMillis();
            long firstInstallTime = PreferencesManager.getInstance(TheApplication.getAppContext())
                    .getLong("key_first_install_time", nowTime);
            //距离安装的天数
            int installDays = (int) ((nowTime - firstInstallTime) / (1000 * 3600 * 24));
            // Only id 101 depends on installDays: on day 0 it gets OptionBean(3, true), later days
            // use the call without options. Ids 102 and 103 always get OptionBean(3, true), 104
            // uses upLoadStaticData, and any other id sends nothing.
            if (id == 101) {
                if (installDays == 0) {
                    StatisticsManager.getInstance(TheApplication.getAppContext())
                            .uploadStaticDataForOptions(id, productId, detail, null, new OptionBean(3, true));
                } else {
                    StatisticsManager.getInstance(TheApplication.getAppContext())
                            .uploadStaticDataForOptions(id, productId, detail, null);
                }
            } else if (id == 104) {
                StatisticsManager.getInstance(TheApplication.getAppContext())
                        .upLoadStaticData(id, productId, detail);
            } else if (id == 102) {
                StatisticsManager.getInstance(TheApplication.getAppContext())
                        .uploadStaticDataForOptions(id, productId, detail, null, new OptionBean(3, true));
            } else if (id == 103) {
                StatisticsManager.getInstance(TheApplication.getAppContext())
                        .uploadStaticDataForOptions(id, productId, detail, null, new OptionBean(3, true));
            }
        }
    }

    /**
     * Same consent gate as uploadStatistic, but a queued entry is marked deferred so replay
     * returns here; id 101 gets OptionBean(3, true) whatever the install age, and ids other than
     * 101, 102 and 104 send nothing.
     */
    private static void uploadStatisticDeferred(int id, int productId, String detail, boolean forceUpload) {
        if (!forceUpload && !PrivacyNavigator.isAgreed()) {
            instance.pendingUploads.add(new PendingUpload(id, productId, detail, forceUpload, true));
        } else {
            if (id == 101) {
                StatisticsManager.getInstance(TheApplication.getAppContext())
                        .uploadStaticDataForOptions(id, productId, detail, null, new OptionBean(3, true));
            } else if (id == 104) {
                StatisticsManager.getInstance(TheApplication.getAppContext())
                        .upLoadStaticData(id, productId, detail);
            } else if (id == 102) {
                StatisticsManager.getInstance(TheApplication.getAppContext())
                        .uploadStaticDataForOptions(id, productId, detail, null, new OptionBean(3, true));
            }
        }
    }

    /**
     * 基本信息统计
     */
    public static void reportBasicInfo() {
        //是否是新用户
        boolean isNewUser = PreferencesManager.getInstance(TheApplication.getApplication())
                .getBoolean("key_is_new_user", false);
        //是否是预装安装 (预装为0)
        int isPreInstall = !AppInfoUtils.isSystemApp(TheApplication.getApplication(), "com.jb.networkelf") ? 1 : 0;
        //如果用户不允许收集的时候，给个默认
        String imei = "";
        // Without consent the IMEI field is sent empty, yet the record itself still uploads.
        if (PrivacyNavigator.isAgreed()) {
            imei = DeviceUtils.getImei(TheApplication.getApplication());
        }

        String cid = AppEnvUtils.getChannel(TheApplication.getApplication());
        String abTestId = ABTest.getInstance().getUser();
        int revisionId = AppEnvUtils.getVersionCode(TheApplication.getApplication());
        String versionName = AppEnvUtils.getVersionName(TheApplication.getApplication());
        StringBuffer buffer = new StringBuffer();
        // The extend string starts with an empty field, e.g. "||<language>||<imei>||1" for a copy
        // that is not a system app.
        buffer.append("").append("||");
        buffer.append(Machine.getLanguage(TheApplication.getApplication())).append("||");
        buffer.append(imei).append("||");
        buffer.append(isPreInstall);
        String extend = buffer.toString();
        StatisticsManager.getInstance(TheApplication.getApplication()).upLoadBasicInfoStaticData("228", cid, false, true, abTestId, isNewUser, revisionId, versionName, extend);
    }

    /**
     * Snapshot of one upload call's arguments; deferred selects which upload method replay
     * re-enters.
     */
    private static class PendingUpload {
        private int id;
        private int productId;
        private String detail;
        private boolean forceUpload;
        private boolean deferred;

        public PendingUpload(int id, int productId, String detail, boolean forceUpload, boolean deferred) {
            this.id = id;
            this.productId = productId;
            this.detail = detail;
            this.forceUpload = forceUpload;
            this.deferred = deferred;
        }

        /**
         * Replay re-runs the consent check, so an entry can be queued again if consent is still
         * missing.
         */
        public void replay() {
            if (deferred) {
                uploadStatisticDeferred(id, productId, detail, forceUpload);
            } else {
                uploadStatistic(id, productId, detail, forceUpload);
            }
        }
    }
}
