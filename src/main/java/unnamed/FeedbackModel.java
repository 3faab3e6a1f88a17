package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jb.networkelf.R;
import com.jb.networkelf.TheApplication;
import com.jb.networkelf.manager.PreferencesManager;

/**
 * Network state, the feedback email and the "tip sent" flag behind the feedback screen.
 */
public class FeedbackModel {
    private static final String KEY_TIP_SENT = "key_feedback_tip_sent";

    public boolean isNetworkAvailable() {
        return NetworkUtil.isConnected();
    }

    /**
     * Starts an email app with the feedback, its category, the app version and the device.
     * Throws ActivityNotFoundException when no app can send it.
     */
    public void sendEmail(String msg, String category) {
        Context context = TheApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject,
                context.getString(R.string.app_name), category));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_email_body, msg,
                AppEnvUtils.getVersionName(context), Build.MODEL, Build.VERSION.RELEASE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isTipSent() {
        return PreferencesManager.getInstance(TheApplication.getAppContext()).getBoolean(KEY_TIP_SENT, false);
    }

    public void setTipSent() {
        PreferencesManager.getInstance(TheApplication.getAppContext()).putBoolean(KEY_TIP_SENT, true);
    }
}
