/*
 * Draws the home screen's main panel: a ball and two circles that rotate without end, six rings
 * that pulse outward, a check-in hook that shakes and a coin that bounces, plus texts for the
 * connection and scan status. The host calls refresh to set visibility and the connection text,
 * and pairs startAnimations with stopAnimations. The rotation and pulse sets are rebuilt on each
 * start and dropped on stop. The hook and coin animators are reused while running, but stop nulls
 * them so the next start rebuilds them. Their repeats are posted to one shared Handler and gated
 * by the autoRepeat and animating flags, which stop clears first.
 */
package com.jb.networkelf.homex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkelf.R;
import com.jb.networkelf.TheApplication;

import unnamed.AppConfig;
import unnamed.DisplayUtil;
import unnamed.NetworkUtil;
import unnamed.SettingsManager;
import unnamed.SizeFormatter;

/**
 * 首页第一个界面的自定义View，用于显示正中间小球，呼吸背景和主要文字提示。
 */
public class IndexMainView extends LinearLayout {

    private static final String TAG = IndexMainView.class.getSimpleName();

    private View ringOne;
    private View ringTwo;
    private View ringThreeA;
    private View ringThreeB;
    private View ringFourA;
    private View ringFourB;
    private TextView connectionDesc;
    private TextView connectionName;
    private TextView detectText;
    private FrameLayout dayCheckContainer;
    private ImageView vpnTitleCoin;
    private ImageView dayCheckHook;
    private Handler handler;
    private ImageView scaleCircle;
    private ImageView rotationCircle;
    private ImageView homeBall;
    /**
     * Read once when the view is built, so later config changes apply only to a new instance.
     */
    private final boolean coinEnabled = AppConfig.getInstance().isCoinEnabled();
    /**
     * Gates the hook's 2 s repeat. It is loaded from settings on every start and forced false on
     * stop.
     */
    private boolean autoRepeat;
    /**
     * Gates the coin's 4.2 s repeat; it is true from start until stop.
     */
    private boolean animating;
    /**
     * Holds the three rotations, which run forever until cancelled.
     */
    private AnimatorSet rotateSet;
    /**
     * Holds the six ring pulses; the set restarts itself from its own end listener.
     */
    private AnimatorSet pulseSet;
    private ValueAnimator hookAnimator;
    private ValueAnimator coinAnimator;

    public IndexMainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_index_main, this);
        setOrientation(LinearLayout.VERTICAL);

        initViews();
    }

    private void initViews() {
        // Bound to the thread that builds the view. It holds the delayed coin and hook restarts,
        // which removeCallbacksAndMessages(null) clears.
        handler = new Handler();
        dayCheckContainer = (FrameLayout) findViewById(R.id.fl_day_check_container);
        dayCheckHook = (ImageView) findViewById(R.id.iv_day_check_hook);
        vpnTitleCoin = (ImageView) findViewById(R.id.iv_vpn_title_coin);
        detectText = (TextView) findViewById(R.id.tv_detect);
        connectionDesc = (TextView) findViewById(R.id.tv_connection_desc);
        connectionName = (TextView) findViewById(R.id.tv_connection_name);

        ringOne = findViewById(R.id.index_main_circle_1);
        ringTwo = findViewById(R.id.index_main_circle_2);
        ringThreeA = findViewById(R.id.index_main_circle_31);
        ringThreeB = findViewById(R.id.index_main_circle_32);
        ringFourA = findViewById(R.id.index_main_circle_41);
        ringFourB = findViewById(R.id.index_main_circle_42);

        homeBall = (ImageView) findViewById(R.id.iv_home_main_ball);
        rotationCircle = (ImageView) findViewById(R.id.iv_home_anim_rotation_circle);
        scaleCircle = (ImageView) findViewById(R.id.iv_home_anim_scale_circle);
    }

    /**
     * 有网且功能开启时显示签到入口和金币，然后更新连接信息。
     */
    public void refresh() {
        // The check-in entry and coin show only while connected and while coins are enabled.
        boolean hidden = !NetworkUtil.isConnected() || !coinEnabled;//true为无网或隐藏
        dayCheckContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        vpnTitleCoin.setVisibility(hidden ? View.GONE : View.VISIBLE);
        updateNetworkText();
    }

    /**
     * Must be matched by stopAnimations before the view is dropped. Until then the pulse set keeps
     * restarting itself, and the hook and coin keep reposting to the handler.
     */
    public void startAnimations() {
        startRotation();
        startCheckAnimations();
    }

    /**
     * Can be called before any start or twice in a row, because the animator fields are
     * null-checked.
     */
    public void stopAnimations() {
        stopRotation();
        stopAllAnimations();
    }

    public void onPause() {

    }

    /**
     * One listener serves four views, so it must tell them apart by view id.
     */
    public void setClickListener(OnClickListener listener) {
        findViewById(R.id.ib_home).setOnClickListener(listener);
        dayCheckContainer.setOnClickListener(listener);
        vpnTitleCoin.setOnClickListener(listener);
        homeBall.setOnClickListener(listener);
    }

    /**
     * 更新连接方式的描述文字是wifi的ssid还是运营商的名字
     */
    public void updateNetworkText() {
        // Type 1 shows the disconnect string and hides the description. Type 2 shows the Wi-Fi
        // name and type 3 the carrier name. Type 4 shows the unknown string, and any other value
        // leaves both views unchanged.
        switch (NetworkUtil.getNetworkType(getContext())) {
            case 1:
                setStatusText(R.string.wifi_result_error_disconnect);
                setDescVisible(false);
                break;
            case 2:
                setNameText(NetworkUtil.getWifiName(getContext()));
                setDescVisible(true);
                break;
            case 3:
                setNameText(NetworkUtil.getCarrierName(getContext()));
                setDescVisible(true);
                break;
            case 4:
                setStatusText(R.string.common_unknown);
                setDescVisible(false);
                break;
            default:
                break;
        }
    }

    private void setStatusText(@StringRes int id) {
        if (connectionName != null) {
            connectionName.setText(id);
        }
    }

    private void setNameText(CharSequence name) {
        if (connectionName != null) {
            connectionName.setText(name);
        }
    }

    private void setDescVisible(boolean isVisible) {
        if (connectionDesc != null) {
            // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift when
            // the description toggles.
            connectionDesc.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置boost按钮的文字
     *
     * @param scanning true:正在扫描
     */
    public void setBoostStatus(boolean scanning) {
        if (detectText != null) {
            detectText.setText(scanning ? R.string.home_boost_status_scanning : R.string.common_boost);
        }
    }

    /**
     * 设置boost按钮下显示的信息
     *
     * @param count 有app使用流量的应用个数
     */
    public void setAppUseData(int count) {
        // The cache text and updateNetworkText's visibility also use connectionDesc, so the last
        // call wins.
        if (connectionDesc != null) {
            connectionDesc.setText(TheApplication.getAppContext().getString(R.string.home_app_use_data, count));
        }
    }

    public void setCacheSize(long cacheSize) {
        if (connectionDesc != null) {
            connectionDesc.setText(TheApplication.getAppContext().getString(R.string.home_system_cache_size, SizeFormatter.format(cacheSize)));
        }
    }

    private void startRotation() {
        // A second start without a stop would otherwise leave the running sets out of reach.
        stopRotation();
        // Pivots are in pixels relative to each view. If dpToPx(193) returns 579, integer halving
        // gives 289. This circle then turns about (295, 289), the counter-rotating circle about
        // (289, 289) and the ball about (288, 287).
        float centerX = (DisplayUtil.dpToPx(193) / 2) + 6;
        float centerY = (DisplayUtil.dpToPx(193) / 2);
        // Both circles take 2.5 s per turn and the ball 5 s. All three repeat forever at a linear
        // rate, so there is no visible seam at each restart.
        Animator scaleCircleRotation = createRotation(scaleCircle, centerX, centerY, 2500, 0f, 360f);

        //逆时针动画
        centerX = DisplayUtil.dpToPx(193) / 2;
        centerY = DisplayUtil.dpToPx(193) / 2;
        Animator rotationCircleRotation = createRotation(rotationCircle, centerX, centerY, 2500, 0f, -360f);

        // 小球自身旋转动画
        centerX = (DisplayUtil.dpToPx(193) / 2) - 1;
        centerY = (DisplayUtil.dpToPx(193) / 2) - 2;
        Animator ballRotation = createRotation(homeBall, centerX, centerY, 5000, 0f, 360f);

        rotateSet = new AnimatorSet();
        rotateSet.playTogether(scaleCircleRotation, rotationCircleRotation, ballRotation);
        rotateSet.start();

        // Each pulse lasts 1.75 s, with start delays of 0, 1000, 2000, 2750, 3500 and 4250 ms. The
        // set ends when the last ring finishes at 4250 + 1750 = 6000 ms, and its end listener
        // starts it again, giving a 6 s cycle.
        Animator ringOnePulse = createFadePulse(ringOne, 2f, 0);
        Animator ringTwoPulse = createFadePulse(ringTwo, 2f, 1000);

        Animator ringThreeAPulse = createFadePulse(ringThreeA, 3f, 2000);
        Animator ringThreeBPulse = createFadePulse(ringThreeB, 3f, 2750);

        Animator ringFourAPulse = createFadePulse(ringFourA, 3f, 3500);
        Animator ringFourBPulse = createFadePulse(ringFourB, 3f, 4250);

        pulseSet = new AnimatorSet();
        pulseSet.playTogether(ringOnePulse, ringTwoPulse, ringThreeAPulse, ringThreeBPulse, ringFourAPulse, ringFourBPulse);
        pulseSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pulseSet.start();
            }
        });
        pulseSet.start();
    }

    /**
     * The varargs are rotation angles in degrees, such as 0 to -360 for one counter-clockwise
     * turn. Setting the pivot here changes the view at once, before the animator starts.
     */
    private Animator createRotation(View view, float centerX, float centerY, long duration, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", values);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        view.setPivotX(centerX);
        view.setPivotY(centerY);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private Animator createFadePulse(View view, float scale, long startDelay) {
        // Alpha rises to 0.1 at the halfway point and falls back to 0 while the scale grows from 0
        // to the given factor, so each ring fades faintly in and out as it expands.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 0.1f, 0f);
        animator.setDuration(1750);
        animator.setInterpolator(new LinearInterpolator());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, scale);
        animatorX.setDuration(1750);
        animatorX.setInterpolator(new LinearInterpolator());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, scale);
        animatorY.setDuration(1750);
        animatorY.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animatorX, animatorY);
        animatorSet.setStartDelay(startDelay);
        return animatorSet;
    }

    private void stopRotation() {
        if (rotateSet != null) {
            // Listeners are removed before cancel because cancel fires onAnimationEnd, and the
            // pulse listener would otherwise start the set again.
            rotateSet.removeAllListeners();
            rotateSet.cancel();
            rotateSet = null;
        }
        if (pulseSet != null) {
            pulseSet.removeAllListeners();
            pulseSet.cancel();
            pulseSet = null;
        }
    }

    private void startCheckAnimations() {
        // Clears any repeat still queued from an earlier run, so two chains of repeats never
        // overlap.
        handler.removeCallbacksAndMessages(null);
        autoRepeat = SettingsManager.getInstance().isAutoRepeatEnabled();
        animating = true;
        playHookShake();
        playCoinBounce();
    }

    /**
     * Does nothing when the layout has no hook view.
     */
    private void playHookShake() {
        if (dayCheckHook == null) {
            return;
        }
        //动画只创建一次，之后复用
        if (hookAnimator == null) {
            // The value swings 0, 1, 0, -1, 0 and is scaled by 15, so the hook tilts up to 15
            // degrees each way over 1 s. With four repeats it plays five times, 5 s in all, before
            // the end listener runs.
            hookAnimator = ValueAnimator.ofFloat(0, 1, 0, -1, 0);
            hookAnimator.setRepeatCount(4);
            hookAnimator.setRepeatMode(ValueAnimator.REVERSE);
            hookAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue();
                    dayCheckHook.setRotation(15 * rate);
                }
            });
            hookAnimator.setDuration(1000);
            hookAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resets the tilt, which matters after a cancel that stopped the hook
                    // mid-swing.
                    dayCheckHook.setRotation(0);
                    if (autoRepeat) {
                        //再过2秒重复动画
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again at run time because stop may have cleared the flag
                                // during the 2 s wait.
                                if (autoRepeat) {
                                    playHookShake();
                                }
                            }
                        }, 2000);
                    }
                }
            });
        }
        hookAnimator.start();
    }

    private void playCoinBounce() {
        //金币掉落动画
        if (vpnTitleCoin != null) {
            int measuredHeight = vpnTitleCoin.getMeasuredHeight();
            int measuredWidth = vpnTitleCoin.getMeasuredWidth();
            // The pivot moves to the bottom centre only once the coin has a size. Before its first
            // layout the product is 0 and the previous pivot is kept.
            if (measuredHeight * measuredWidth > 0) {
                vpnTitleCoin.setPivotY(measuredHeight);
                vpnTitleCoin.setPivotX(measuredWidth / 2);
            }
            if (coinAnimator == null) {
                final int offsetY = -DisplayUtil.dpToPx(10);
                //金币下落效果
                coinAnimator = ValueAnimator.ofFloat(0, -0.2f, 0, 1);
                coinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float rate = (Float) animation.getAnimatedValue();
                        // Below 0 the coin squashes: at -0.2 it is 1.2 wide and 0.7 tall, and its
                        // translation is left as it was. From 0 to 0.8 it is slightly narrow (0.9)
                        // and rises by rate times offsetY. Above 0.8 it narrows further, to 0.82
                        // at rate 1, where it sits 10 dp up.
                        if (rate > 0.8f) {
                            vpnTitleCoin.setScaleX(0.9f - 0.4f * (rate - 0.8f));
                            vpnTitleCoin.setScaleY(1f);
                            vpnTitleCoin.setTranslationY(rate * offsetY);
                        } else if (rate < 0f) {
                            vpnTitleCoin.setScaleX(1f + 1.0f * Math.abs(rate));
                            vpnTitleCoin.setScaleY(1f - 1.5f * Math.abs(rate));
                        } else {
                            vpnTitleCoin.setScaleX(0.9f);
                            vpnTitleCoin.setScaleY(1f);
                            vpnTitleCoin.setTranslationY(rate * offsetY);
                        }
                    }
                });
                coinAnimator.setDuration(600);
                coinAnimator.setInterpolator(new DecelerateInterpolator());
                coinAnimator.setRepeatMode(ValueAnimator.REVERSE);
                coinAnimator.setRepeatCount(1);
                coinAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        vpnTitleCoin.setTranslationY(offsetY);
                        vpnTitleCoin.setScaleX(1f);
                        vpnTitleCoin.setScaleY(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        vpnTitleCoin.setScaleX(1f);
                        vpnTitleCoin.setScaleY(1f);
                        // Only reposts while animating. stopAllAnimations clears that flag before
                        // cancelling, so the end callback fired by the cancel does not queue
                        // another bounce.
                        if (animating && handler != null) {
                            handler.removeCallbacks(null);
                            //动画播完一次，停4.2秒继续
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (animating) {
                                        playCoinBounce();
                                    }
                                }
                            }, 4200);
                        }
                    }
                });
            }
            coinAnimator.start();
        }
    }

    private void stopAllAnimations() {
        // Flags are cleared before the cancels because cancelling runs each animator's end
        // listener, which checks them before posting a repeat.
        handler.removeCallbacksAndMessages(null);
        autoRepeat = false;
        animating = false;
        cancelHookAnimator();
        cancelCoinAnimator();
    }

    /**
     * Nulling makes playHookShake build a new animator, listeners included, on the next start.
     */
    private void cancelHookAnimator() {
        if (hookAnimator != null) {
            hookAnimator.cancel();
            hookAnimator = null;
        }
    }

    /**
     * Nulling makes playCoinBounce build a new animator, with a fresh offset for the current
     * display, on the next start.
     */
    private void cancelCoinAnimator() {
        if (coinAnimator != null) {
            coinAnimator.cancel();
            coinAnimator = null;
        }
    }
}
