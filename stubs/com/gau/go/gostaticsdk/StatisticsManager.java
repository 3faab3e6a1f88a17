/*
 * Stand-in for the statistics SDK, which no package registry serves. It holds only the members
 * the app calls. Each upload writes one android.util.Log line with what it was given, in place of
 * sending it to the statistics server.
 */
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.util.Log;

import com.gau.go.gostaticsdk.beans.OptionBean;

import java.util.Arrays;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static StatisticsManager instance;

    private StatisticsManager() {
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * The listener is always null in the app's calls.
     */
    public void uploadStaticDataForOptions(int logId, int productId, String data, Object listener, OptionBean... options) {
        Log.i(TAG, "upload " + logId + " " + productId + " " + data + " options=" + Arrays.toString(options));
    }

    public void upLoadStaticData(int logId, int productId, String data) {
        Log.i(TAG, "upload " + logId + " " + productId + " " + data);
    }

    public void upLoadBasicInfoStaticData(String productId, String channel, boolean isPay, boolean isUpdate,
                                          String abTestId, boolean isNewUser, int versionCode,
                                          String versionName, String extend) {
        Log.i(TAG, "basic " + productId + " " + channel + " " + isPay + " " + isUpdate + " " + abTestId + " "
                + isNewUser + " " + versionCode + " " + versionName + " " + extend);
    }
}
