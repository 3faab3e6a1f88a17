/*
 * Shows the about screen with the app name and version, links to the privacy policy and terms of
 * use, and a hidden way into ModifyTestActivity. The hidden path is a chain of checks in the logo
 * click handler. Test mode must be on, the current time must not be past a fixed end date, the
 * page must have been open for under a minute, and the logo must get five taps within ten seconds.
 * Passing them opens a password dialog, and onClick compares its input with the string from
 * getTodayDateString.
 */
package com.jb.networkelf.function.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;
import com.jb.networkelf.function.privacy.PrivacyNavigator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AppEnvUtils;
import unnamed.ClickFilter;
import unnamed.LogUtils;
import unnamed.ViewUtils;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView policyView;
    private TextView termsView;
    /**
     * Consulted by view id so that fast repeat taps on the policy and terms links are dropped.
     */
    private ClickFilter clickFilter;
    private ImageView logoView;
    // 初始默认开启测试模块（弹框密码为当前日期）
    private boolean testMode = true;

    /**
     * 测试相关
     */
    private int clickCount = 0;
    /**
     * Set once in onCreate; logo taps more than 60,000 ms after it are ignored, so the hidden path
     * works only in the first minute the page is open.
     */
    private long pageOpenedTime;
    /**
     * Inflated once in setupDialog and reused as the content of the single lazily built password
     * dialog.
     */
    private View hideDialogView;
    private EditText passwordInput;
    private AlertDialog passwordDialog;
    /**
     * Set by the tap that raises clickCount from zero; later taps are measured against it.
     */
    private long firstClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_about);

        clickFilter = new ClickFilter();

        bindViews();

        pageOpenedTime = System.currentTimeMillis();

        // Must run before setListeners can deliver any logo tap, because showPasswordDialog clears
        // passwordInput and shows hideDialogView, both created here.
        setupDialog();

        setListeners();
    }

    private void setupDialog() {
        hideDialogView = View.inflate(this, R.layout.hide_dialog, null);

        View cancelBtn = hideDialogView.findViewById(R.id.dialog_update_layout_no_btn);
        View confirmBtn = hideDialogView.findViewById(R.id.dialog_update_layout_yes_btn);
        passwordInput = (EditText) hideDialogView.findViewById(R.id.et_about_pwd);

        // Both dialog buttons route to this activity's onClick, which tells them apart by view id.
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void bindViews() {
        TextView versionView = (TextView) ViewUtils.findView(this, R.id.activity_new_about_versions);
        policyView = (TextView) ViewUtils.findView(this, R.id.activity_new_about_policy);
        termsView = (TextView) ViewUtils.findView(this, R.id.activity_new_about_termsuse);
        backButton = (ImageButton) ViewUtils.findView(this, R.id.activity_new_about_back);
        logoView = (ImageView) ViewUtils.findView(this, R.id.iv_about_logo);

        // 设置版本号
        String version = getString(R.string.about_app_version);
        // The version resource is a format pattern whose placeholder takes the installed version
        // name; the app name and a space are put in front of it.
        versionView.setText(getString(R.string.app_name) + ' '
                + String.format(version, AppEnvUtils.getVersionName(this)));
    }

    /**
     * 设置视图监听器
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickFilter.isFastClick(view.getId())) {
                    return;
                }

                PrivacyNavigator.openPrivacyPolicy(AboutActivity.this);
            }
        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickFilter.isFastClick(view.getId())) {
                    return;
                }

                PrivacyNavigator.openTermsOfUse(AboutActivity.this);
            }
        });

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each failed check logs and returns before clickCount is touched, so taps outside
                // the allowed time leave the count unchanged.
                if (!testMode) {
                    LogUtils.log("AboutActivity", "非测试模式");
                    return;
                }

                if (!isWithinTestPeriod()) {
                    LogUtils.log("AboutActivity", "晚于测试时间");
                    return;
                }

                if (System.currentTimeMillis() - pageOpenedTime > 1 * 60 * 1000) {
                    LogUtils.log("AboutActivity", "页面打开时间超过1分钟");
                    return;
                }

                // 记录第一次点击的时间
                if (clickCount == 0) {
                    firstClickTime = System.currentTimeMillis();
                }
                // The count rises before the window check, so the tap that falls past ten seconds
                // is dropped and resets the count to zero, and the next tap starts a new window.
                // Example: taps at 0, 2, 4, 6 and 8 s reach five at 8 s and open the dialog. If
                // the fifth tap lands at 11 s, the count resets instead.
                clickCount++;
                // 计算时间间隔
                if (System.currentTimeMillis() - firstClickTime > 10 * 1000) {
                    LogUtils.log("AboutActivity", "距离第一次点击超过10s");
                    clickCount = 0;
                } else if (clickCount >= 5) {
                    showPasswordDialog();
                }
            }
        });
    }

    /**
     * @return true if now is within test period, false if not
     */
    private boolean isWithinTestPeriod() {
        boolean available = false;
        try {
            // Set test period end datetime
            String endDateTimeString = "20170317";
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date endDate = formatter.parse(endDateTimeString);

            // parse yields midnight at the start of the end day in the default time zone, so the
            // period ends as that day begins.
            long endTimeInMillis = endDate.getTime();
            long nowInMillis = System.currentTimeMillis();
            // Check if now is past test period
            if (nowInMillis > endTimeInMillis) {
                // Throwing here sends the past-end case into the same catch as a parse failure, so
                // both leave available false.
                throw new ParseException("事件过期", 0);
            }
            available = true;
        } catch (ParseException exception) {
            exception.printStackTrace();
            LogUtils.log("ParseException", exception.getMessage());
        }

        return available;
    }

    private void showPasswordDialog() {
        if (!testMode) {
            return;
        }
        // Built on first use and then kept, so hideDialogView gets one parent and later calls just
        // show the same dialog again.
        if (null == passwordDialog) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(hideDialogView);
            passwordDialog = dialogBuilder.create();
        }
        passwordDialog.setCanceledOnTouchOutside(true);
        // When the activity is already destroyed, nothing is shown and clickCount stays as it is.
        // Otherwise the count and the old input are cleared, so every opening starts with an empty
        // field and needs a fresh five taps next time.
        if (isDestroyed()) {
            return;
        }
        clickCount = 0;
        passwordInput.setText("");
        passwordDialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_update_layout_yes_btn:
                // The input passes only while the dialog is showing and it equals
                // getTodayDateString. A wrong entry just closes the dialog, and five more logo
                // taps are needed to try again.
                if (null != passwordDialog && passwordDialog.isShowing() && getTodayDateString().equals(passwordInput.getText().toString())) {
                    LogUtils.log("AboutActivity", "密码正确");
                    Intent intent = new Intent(this, ModifyTestActivity.class);
                    startActivity(intent);
                    passwordDialog.dismiss();
                    passwordDialog.cancel();
                    //进入测试界面
                } else {
                    LogUtils.log("AboutActivity", "密码错误");
                    if (null != passwordDialog && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }

                }
                break;
            case R.id.dialog_update_layout_no_btn:
                if (null != passwordDialog && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                break;
        }
    }

    private String getTodayDateString() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so index 0 becomes 1.
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DATE);
        // Numbers are joined as plain decimals with no padding or separators, so a one-digit month
        // or day adds one character, not two.
        return String.valueOf(year) + String.valueOf(month) + String.valueOf(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is closed here so it does not outlive the activity window.
        if (null != passwordDialog && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
            passwordDialog.cancel();
        }
    }
}
