/*
 * Keeps one preference flag for whether the user accepted the privacy terms and announces the
 * acceptance on the app-wide event bus. It also opens the policy or terms page from its URL
 * resource in whatever app handles a view intent. isAgreed reads the flag that agree sets, and
 * nothing here clears it.
 */
package com.jb.networkelf.function.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.jb.networkelf.R;
import com.jb.networkelf.TheApplication;
import com.jb.networkelf.manager.PreferencesManager;

import unnamed.LogUtils;
import unnamed.PrivacyAgreedEvent;

/**
 * The user's privacy consent, and the privacy policy and terms of use pages.
 */
public final class PrivacyNavigator {
    private static final String KEY_PRIVACY_AGREED = "key_privacy_agreed";

    private PrivacyNavigator() {
    }

    public static boolean isAgreed() {
        return PreferencesManager.getInstance(TheApplication.getAppContext())
                .getBoolean(KEY_PRIVACY_AGREED, false);
    }

    /**
     * Stores the consent, then posts PrivacyAgreedEvent.
     */
    public static void agree() {
        // The flag is written before the event is posted, so a subscriber that calls isAgreed
        // while handling the event already sees true.
        PreferencesManager.getInstance(TheApplication.getAppContext())
                .putBoolean(KEY_PRIVACY_AGREED, true);
        TheApplication.getEventBus().post(new PrivacyAgreedEvent());
    }

    public static void openPrivacyPolicy(Activity activity) {
        openUrl(activity, activity.getString(R.string.privacy_policy_url));
    }

    public static void openTermsOfUse(Activity activity) {
        openUrl(activity, activity.getString(R.string.terms_of_use_url));
    }

    private static void openUrl(Activity activity, String url) {
        // When no app can show the page, the exception is logged and the tap does nothing instead
        // of crashing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.log("PrivacyNavigator", "no browser for " + url);
        }
    }
}
