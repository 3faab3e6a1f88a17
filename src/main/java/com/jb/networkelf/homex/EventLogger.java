package com.jb.networkelf.homex;

import unnamed.StatisticsReporter;
import unnamed.OperateBean;
import unnamed.LogUtils;

/**
 * Static helpers that report an operate event through StatisticsReporter and echo it to LogUtils.
 * This class cannot be instantiated.
 */
public final class EventLogger {
    private static final String TAG = EventLogger.class.getSimpleName();

    private EventLogger() {
        throw new IllegalStateException("don't instantiate me");
    }

    public static void logEvent(String event) {
        OperateBean operateBean = OperateBean.create();
        operateBean.operateId = event;
        StatisticsReporter.reportOperate(operateBean);
        LogUtils.log(TAG, event);
    }

    public static void logEventWithCount(String event, int count) {
        OperateBean operateBean = OperateBean.create();
        operateBean.operateId = event;
        // The count travels in the entrance field as decimal text.
        operateBean.entrance = String.valueOf(count);
        StatisticsReporter.reportOperate(operateBean);
        LogUtils.log(TAG, event + "," + count);
    }
}
