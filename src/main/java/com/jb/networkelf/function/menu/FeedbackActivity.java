/*
 * Collects feedback text plus a chosen category and passes them to a presenter built over a new
 * FeedbackModel. This activity is the view that the presenter calls back to report errors, clear
 * the input or hide the tip. initViews binds the views and listeners, schedules the soft keyboard
 * to appear, and only then calls presenter.start. A popup under the category bar fills in the
 * category label that is sent with the trimmed message. Two expandable tutorial sections and a
 * dismissable tip panel share the screen. The tip's send button clears statistics before notifying
 * the presenter.
 */
package com.jb.networkelf.function.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.FeedbackContract;
import unnamed.FeedbackModel;
import unnamed.FeedbackPresenter;
import unnamed.LogUtils;
import unnamed.OperateBean;
import unnamed.StatisticsReporter;

/**
 * 反馈页面
 */
public class FeedbackActivity extends BaseActivity implements FeedbackContract.FeedbackView {
    /**
     * These three are reassigned each time showMenuPopup inflates a new popup layout.
     */
    private TextView suggestionView;
    private TextView problemView;
    private TextView forceInstallView;

    private ImageView menuImage;
    private LinearLayout menuLayout;

    private EditText feedbackInput;
    /**
     * Its current text is sent as the category on submit, so whatever label it shows at that
     * moment is what the presenter receives.
     */
    private TextView menuSelectView;
    /**
     * One-shot timer that raises the keyboard; cancelled in onDestroy so a pending task does not
     * fire after teardown.
     */
    private Timer inputTimer;
    private FeedbackContract.Presenter presenter;
    private TextView tipContentView;
    private TextView sendView;
    private TextView closeView;
    /**
     * Hidden by the close button, by the send button after notifying the presenter, or by the
     * presenter through hideTip.
     */
    private View tipLayout;

    /**
     * 病毒点击教程
     */
    private View virusInstallLayout;
    private View virusInstallArrow;
    private View virusInstallTip;

    /**
     * 欺骗广告教程
     */
    private View trickingAdLayout;
    private View trickingAdArrow;
    private View trickingAdTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_feedback);
        initViews();
    }

    private void initViews() {
        // Created before any listener that reads it is attached. start is deferred to the end of
        // initViews so the presenter's callbacks find every view field already bound.
        presenter = new FeedbackPresenter(this, new FeedbackModel());

        ImageButton backButton = (ImageButton) findViewById(R.id.common_title_back_btn);
        ImageButton extraButton = (ImageButton) findViewById(R.id.common_title_main_extra_btn);
        feedbackInput = (EditText) findViewById(R.id.container_setting_feedback);
        menuSelectView = (TextView) findViewById(R.id.setting_feedback_menu_select);
        TextView noticeView = (TextView) findViewById(R.id.notice_setting_feedback);
        menuImage = (ImageView) findViewById(R.id.menu_imageview);
        menuLayout = (LinearLayout) findViewById(R.id.setting_feedback_menu);
        virusInstallLayout = findViewById(R.id.activity_menu_feedback_virus_install_ll);
        virusInstallArrow = findViewById(R.id.activity_menu_feedback_virus_install_arrow);
        virusInstallTip = findViewById(R.id.activity_menu_feedback_virus_install_tip);
        trickingAdLayout = findViewById(R.id.activity_menu_feedback_tricking_ad_ll);
        trickingAdArrow = findViewById(R.id.activity_menu_feedback_tricking_ad_arrow);
        trickingAdTip = findViewById(R.id.activity_menu_feedback_tricking_ad_tip);
        // Toggles the virus tutorial: the arrow is rotated 0 degrees when the tip is open and 180
        // when it is closed. Only the opening tap is reported to statistics.
        virusInstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (virusInstallTip.getVisibility() == View.VISIBLE) {
                    virusInstallTip.setVisibility(View.GONE);
                    virusInstallArrow.setRotation(180);
                } else {
                    virusInstallTip.setVisibility(View.VISIBLE);
                    virusInstallArrow.setRotation(0);

                    reportVirusInstallOpen();
                }
            }
        });
        // Same toggle as the virus section, but opening this one reports nothing.
        trickingAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trickingAdTip.getVisibility() == View.VISIBLE) {
                    trickingAdTip.setVisibility(View.GONE);
                    trickingAdArrow.setRotation(180);
                } else {
                    trickingAdTip.setVisibility(View.VISIBLE);
                    trickingAdArrow.setRotation(0);
                }
            }
        });
        tipContentView = (TextView) findViewById(R.id.activity_menu_feedback_tip_content);
        tipLayout = findViewById(R.id.activity_menu_feedback_tip_layout);
        sendView = (TextView) findViewById(R.id.activity_menu_feedback_send);
        closeView = (TextView) findViewById(R.id.activity_menu_feedback_close);

        // The tip text resource is a format pattern filled with the app name.
        tipContentView.setText(getResources().getString(R.string.feedback_tip_content, getResources().getString(R.string.app_name)));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statistics are cleared before the presenter hears of the tip send, then the tip
                // panel is hidden.
                clearStatistics();
                if (presenter != null)
                    presenter.onTipSend();

                tipLayout.setVisibility(View.GONE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is told of the exit before finish, matching what onBackPressed
                // does.
                if (presenter != null)
                    presenter.onExit();
                finish();
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the category label to the common choice until an option in the popup
                // replaces it.
                menuSelectView.setText(getResources().getString(R.string.activity_setting_feedback_common));
                menuImage.setDrawingCacheEnabled(true);
                // Takes a snapshot of the arrow as currently drawn and turns it 180 degrees to
                // show the menu is open. The arrow_07 drawable restores it when the popup is
                // touched or an option is picked.
                Bitmap bitmap = Bitmap.createBitmap(menuImage.getDrawingCache());
                Matrix matrix = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                menuImage.setImageBitmap(bitmap);
                menuImage.setDrawingCacheEnabled(false);
                showMenuPopup(v);
            }
        });

        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only message shows a toast and keeps the page open.
                // Otherwise the message is submitted and the page closes at once, without waiting
                // for the presenter's result.
                String msg = feedbackInput.getText().toString().trim();
                String menu = menuSelectView.getText().toString();
                if (msg.equals("")) {
                    Toast
                            .makeText(FeedbackActivity.this,
                                    getString(R.string.no_contain_setting_feedback),
                                    Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback(msg, menu);
                    finish();
                }
            }
        });

        feedbackInput.setHint(R.string.container_hint_setting_feedback);
        feedbackInput.setFocusable(true);
        feedbackInput.setFocusableInTouchMode(true);
        feedbackInput.requestFocus();
        // Runs the task on the timer's own thread 100 ms after setup, so the keyboard request
        // comes after focus has been requested on the input.
        inputTimer = new Timer();
        inputTimer.schedule(new TimerTask() {
            public void run() {
                //实现延迟自动弹出软键盘
                InputMethodManager inputManager = (InputMethodManager) feedbackInput
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (!Thread.currentThread().isInterrupted()) {
                    inputManager.showSoftInput(feedbackInput, 0);
                }
            }
        }, 100);

        noticeView.setText(R.string.notice_setting_feedback);
        presenter.start();
    }

    @Override
    public void onBackPressed() {
        // The presenter is notified after the superclass has handled the back press.
        super.onBackPressed();
        if (presenter != null)
            presenter.onExit();
    }

    @Override
    protected void onDestroy() {
        if (inputTimer != null) {
            inputTimer.cancel();
        }
        // The context is released before the superclass teardown.
        AppUtils.releaseContext(this);
        super.onDestroy();
    }

    private void showMenuPopup(View v) {
        View view = this.getLayoutInflater().inflate(R.layout.activity_setting_feedback_menu, null);
        suggestionView = (TextView) view.findViewById(R.id.setting_feedback_suggestion);
        problemView = (TextView) view.findViewById(R.id.setting_feedback_problem);
        forceInstallView = (TextView) view.findViewById(R.id.setting_feedback_forceinstall);

        // Popup width is the category bar width minus 2 px. Passing true makes the popup
        // focusable, so it takes input while it is open.
        final PopupWindow popupWindow = new PopupWindow(view, menuLayout.getWidth() -2, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        // Any touch on the popup restores the arrow drawable. Returning false lets the touch go on
        // to normal handling, so option clicks still fire.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));

        // Drops the popup below the category bar, offset 1 px right and 5 px up.
        popupWindow.showAsDropDown(v, 1, -5);

        // Each option copies its own label into menuSelectView, restores the arrow and closes the
        // popup; that label becomes the category on submit.
        suggestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectView.setText(suggestionView.getText().toString());
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popupWindow.dismiss();
            }
        });

        problemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectView.setText(problemView.getText().toString());
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popupWindow.dismiss();
            }
        });

        forceInstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectView.setText(forceInstallView.getText().toString());
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popupWindow.dismiss();
            }
        });
    }

    private void submitFeedback(String msg, String menu) {
        // The presenter gets the trimmed message and the category label text as shown.
        presenter.submit(msg, menu);
    }

    private void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNetworkError() {
        showToast(R.string.checknet_setting_feedback);
    }

    @Override
    public void showNoEmailError() {
        Toast.makeText(this, getResources().getString(R.string.activity_setting_feedback_no_email), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearInput() {
        // Setting null leaves the feedback field empty.
        feedbackInput.setText(null);
    }

    @Override
    public void hideTip() {
        // Guarded so the call does nothing when no tip layout was found.
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    private void clearStatistics() {
        StatisticsReporter.clear();
    }

    private void reportVirusInstallOpen() {
        // Reported only when the virus tutorial is expanded, never when it is collapsed.
        OperateBean bean = OperateBean.create();
        bean.operateId = "c000_virus_open";
        StatisticsReporter.reportOperate(bean);
        LogUtils.log("FeedBack Statistics", "c000_virus_open");
    }
}
