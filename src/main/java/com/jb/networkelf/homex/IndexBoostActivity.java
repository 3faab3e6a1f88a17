/*
 * Plays a timed boost animation, then hands over to BoostResultActivity with figures read from
 * AppCacheManager. onCreate binds the views and copies the manager's running apps into
 * pendingItems before any animator is built. The count animator and the ball animators read that
 * list and the ballHasItem flags. The five animation groups run together in mainAnimator for about
 * 4000 ms; its end starts the result screen and finishes this one. onDestroy cancels the animation
 * without firing that hand-off and calls AppCacheManager.startPeriodicRefresh, which starts a
 * clear.
 */
package com.jb.networkelf.homex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;
import com.jb.networkelf.TheApplication;
import com.jb.networkelf.function.networkoptimization.BoostResultActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppIconLoader;
import unnamed.AppItem;
import unnamed.BoostHelper;
import unnamed.DisplayUtil;

public class IndexBoostActivity extends BaseActivity {
    private static final String TAG = IndexBoostActivity.class.getSimpleName();
    /**
     * Index i of this array pairs with index i of startX, endX, startY, endY, startDelays,
     * durations and ballHasItem, so all must hold 21 entries.
     */
    private ImageView[] ballViews = new ImageView[21];
    private View bigCircle;
    private View smallCircle;
    private View centerWheel;
    private TextView countText;
    private View descText;
    private AnimatorSet mainAnimator;
    /**
     * Private copy of the running apps; createBallAnimator removes from its front, and
     * createCountAnimator reads its size.
     */
    private List<AppItem> pendingItems = new ArrayList<>();
    /**
     * Filled by BoostHelper.getBallIconFlags; a true entry lets that ball show an app icon.
     */
    private boolean[] ballHasItem;

    private final int centerOffset = DisplayUtil.dpToPx(214F);
    private final int halfScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    private final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /**
     * Final translationY for each ball: centerOffset minus a dp distance, or minus the full screen
     * height. For example, entry 0 is dpToPx(214) − dpToPx(60).
     */
    private final float[] endY = new float[]{
            centerOffset - DisplayUtil.dpToPx(60.0F)
            , centerOffset - DisplayUtil.dpToPx(382.0F)
            , centerOffset - DisplayUtil.dpToPx(407.0F)
            , centerOffset - DisplayUtil.dpToPx(0.0F)
            , centerOffset - DisplayUtil.dpToPx(0.0F)
            , centerOffset - screenHeight
            , centerOffset - DisplayUtil.dpToPx(112.0F)
            , centerOffset - DisplayUtil.dpToPx(183.0F)
            , centerOffset - screenHeight
            , centerOffset - screenHeight
            , centerOffset - DisplayUtil.dpToPx(0.0F)
            , centerOffset - DisplayUtil.dpToPx(279.0F)
            , centerOffset - screenHeight
            , centerOffset - DisplayUtil.dpToPx(0.0F)
            , centerOffset - DisplayUtil.dpToPx(275.0F)
            , centerOffset - DisplayUtil.dpToPx(549.0F)
            , centerOffset - DisplayUtil.dpToPx(0.0F)
            , centerOffset - DisplayUtil.dpToPx(499.0F)
            , centerOffset - DisplayUtil.dpToPx(41.0F)
            , centerOffset - DisplayUtil.dpToPx(462.0F)
            , centerOffset - screenHeight
    };

    private final float[] startY = new float[]{
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(-33),
            DisplayUtil.dpToPx(-40),
            DisplayUtil.dpToPx(44),
            DisplayUtil.dpToPx(3),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(40),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(-40),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(40),
            DisplayUtil.dpToPx(-40),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(-33),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(0),
            DisplayUtil.dpToPx(40)
    };
    /**
     * Every ball ends half a screen width to the left (negative) or right (positive) of its layout
     * position.
     */
    private final float[] endX = new float[]{
            -halfScreenWidth
            , -halfScreenWidth
            , halfScreenWidth
            , halfScreenWidth
            , -halfScreenWidth
            , halfScreenWidth
            , halfScreenWidth
            , -halfScreenWidth
            , -halfScreenWidth
            , halfScreenWidth
            , halfScreenWidth
            , -halfScreenWidth
            , -halfScreenWidth
            , halfScreenWidth
            , halfScreenWidth
            , -halfScreenWidth
            , -halfScreenWidth
            , halfScreenWidth
            , halfScreenWidth
            , -halfScreenWidth
            , -halfScreenWidth
    };
    private final float[] startX = new float[]{
            DisplayUtil.dpToPx(-37)
            , DisplayUtil.dpToPx(34)
            , DisplayUtil.dpToPx(-37)
            , DisplayUtil.dpToPx(0)
            , DisplayUtil.dpToPx(0)
            , DisplayUtil.dpToPx(0)
            , DisplayUtil.dpToPx(-35)
            , DisplayUtil.dpToPx(40)
            , DisplayUtil.dpToPx(40)
            , DisplayUtil.dpToPx(-40)
            , DisplayUtil.dpToPx(40)
            , DisplayUtil.dpToPx(40)
            , DisplayUtil.dpToPx(0)
            , DisplayUtil.dpToPx(-40)
            , DisplayUtil.dpToPx(-36)
            , DisplayUtil.dpToPx(40)
            , DisplayUtil.dpToPx(33)
            , DisplayUtil.dpToPx(-40)
            , DisplayUtil.dpToPx(-41)
            , DisplayUtil.dpToPx(43)
            , DisplayUtil.dpToPx(0)
    };

    /**
     * Ball i waits startDelays[i] ms and then animates for durations[i] ms. The latest to finish
     * is ball 20, at 3800 + 200 = 4000 ms, which matches the wheel and circle timings.
     */
    long[] startDelays = {0, 0, 500, 1000, 1200, 1800, 2200, 2500, 2800, 2900, 2900, 3000, 3000, 3100, 3100, 3200, 3300, 3500, 3600, 3799, 3800};
    long[] durations = {1000, 1000, 1000, 800, 1300, 1000, 800, 700, 400, 400, 400, 400, 500, 400, 500, 500, 400, 300, 200, 100, 200};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The icon loader is registered here and unregistered in onDestroy; ball icons load
        // through it while the animators are built.
        AppIconLoader.init(getApplicationContext());
        AppIconLoader.getInstance().register(this);
        setContentView(R.layout.activity_index_boost);
        bindViews();

        // Must run before startAnimations, because the ball and count animators read pendingItems
        // and ballHasItem when they are created.
        loadData();
        startAnimations();
        EventLogger.logEvent("f000_syboost_zhanshi");

    }

    private void bindViews() {
        findViewById(R.id.index_boost_root).setBackgroundResource(R.drawable.theme_gradient_background);
        bigCircle = findViewById(R.id.index_boost_big_circle);
        smallCircle = findViewById(R.id.index_boost_small_circle);
        centerWheel = findViewById(R.id.index_boost_center_wheel);
        countText = (TextView) findViewById(R.id.index_boost_tv_count);
        descText = findViewById(R.id.index_boost_tv_des);
        ballViews[0] = (ImageView) findViewById(R.id.index_ball_1);
        ballViews[1] = (ImageView) findViewById(R.id.index_ball_2);
        ballViews[2] = (ImageView) findViewById(R.id.index_ball_3);
        ballViews[3] = (ImageView) findViewById(R.id.index_ball_4);
        ballViews[4] = (ImageView) findViewById(R.id.index_ball_5);
        ballViews[5] = (ImageView) findViewById(R.id.index_ball_6);
        ballViews[6] = (ImageView) findViewById(R.id.index_ball_7);
        ballViews[7] = (ImageView) findViewById(R.id.index_ball_8);
        ballViews[8] = (ImageView) findViewById(R.id.index_ball_9);
        ballViews[9] = (ImageView) findViewById(R.id.index_ball_10);
        ballViews[10] = (ImageView) findViewById(R.id.index_ball_11);
        ballViews[11] = (ImageView) findViewById(R.id.index_ball_12);
        ballViews[12] = (ImageView) findViewById(R.id.index_ball_13);
        ballViews[13] = (ImageView) findViewById(R.id.index_ball_14);
        ballViews[14] = (ImageView) findViewById(R.id.index_ball_15);
        ballViews[15] = (ImageView) findViewById(R.id.index_ball_16);
        ballViews[16] = (ImageView) findViewById(R.id.index_ball_17);
        ballViews[17] = (ImageView) findViewById(R.id.index_ball_18);
        ballViews[18] = (ImageView) findViewById(R.id.index_ball_19);
        ballViews[19] = (ImageView) findViewById(R.id.index_ball_20);
        ballViews[20] = (ImageView) findViewById(R.id.index_ball_21);
    }

    private void loadData() {
        ballHasItem = BoostHelper.getBallIconFlags();
        pendingItems.clear();
        // Copies the list so that removing items here leaves the manager's runningApps untouched.
        pendingItems.addAll(AppCacheManager.getInstance().getRunningApps());
    }

    private void startAnimations() {


        // A repeat count of 3 gives four 1000 ms passes, 4000 ms in all; on each pass the circle
        // scales from 1.1 to 0.76 while fading from 1 to 0.
        AnimatorSet bigCircleScaleAnim = createScaleAnimator(bigCircle, 1000, 3, ValueAnimator.RESTART, 1.1F, 0.76f);
        ObjectAnimator bigCircleAlphaAnim = ObjectAnimator.ofFloat(bigCircle, "alpha", 1.0F, 0.0F);
        bigCircleAlphaAnim.setRepeatCount(3);
        bigCircleAlphaAnim.setRepeatMode(ValueAnimator.RESTART);
        bigCircleAlphaAnim.setDuration(1000);
        final AnimatorSet bigCircleAnim = new AnimatorSet();
        bigCircleAnim.playTogether(bigCircleScaleAnim, bigCircleAlphaAnim);

        // Two repeats give three passes after a 500 ms delay, ending at 3500 ms.
        AnimatorSet smallCircleScaleAnim = createScaleAnimator(smallCircle, 1000, 2, ValueAnimator.RESTART, 1.1F, 0.76F);
        ObjectAnimator smallCircleAlphaAnim = ObjectAnimator.ofFloat(smallCircle, "alpha", 1.0F, 0.0F);
        smallCircleAlphaAnim.setRepeatCount(2);
        smallCircleAlphaAnim.setRepeatMode(ValueAnimator.RESTART);
        smallCircleAlphaAnim.setDuration(1000);
        final AnimatorSet smallCircleAnim = new AnimatorSet();
        smallCircleAnim.setStartDelay(500);
        smallCircleAnim.playTogether(smallCircleScaleAnim, smallCircleAlphaAnim);

        // −2160 degrees is six counter-clockwise turns over 4000 ms, speeding up through the
        // AccelerateInterpolator.
        ObjectAnimator wheelSpinAnim = ObjectAnimator.ofFloat(centerWheel, "rotation", 0.0F, -2160.0F);
        wheelSpinAnim.setDuration(4000);
        wheelSpinAnim.setInterpolator(new AccelerateInterpolator());

        // The wheel fades and, with the next animator, shrinks during the last 500 ms, from 3500
        // to 4000 ms.
        ObjectAnimator wheelAlphaAnim = ObjectAnimator.ofFloat(centerWheel, "alpha", 0.8F, 0.0F);
        wheelAlphaAnim.setDuration(500);
        wheelAlphaAnim.setStartDelay(3500);

        AnimatorSet wheelScaleAnim = createScaleAnimator(centerWheel, 500, 1.0F, 0.8F);
        wheelScaleAnim.setStartDelay(3500);

        final AnimatorSet wheelAnim = new AnimatorSet();
        wheelAnim.playTogether(wheelSpinAnim, wheelAlphaAnim, wheelScaleAnim);

        // Built before the ball animators so that it reads pendingItems.size() before
        // createBallAnimator removes items.
        Animator countAnim = createCountAnimator(3500);
        ObjectAnimator countAlphaAnim = ObjectAnimator.ofFloat(countText, "alpha", 1.0F, 0.0F);
        countAlphaAnim.setDuration(500);
        countAlphaAnim.setStartDelay(3500);

        ObjectAnimator descAlphaAnim = ObjectAnimator.ofFloat(descText, "alpha", 0.8F, 0.0F);
        descAlphaAnim.setDuration(500);
        descAlphaAnim.setStartDelay(3500);

        final AnimatorSet countTextAnim = new AnimatorSet();
        countTextAnim.playTogether(countAnim, countAlphaAnim, descAlphaAnim);

        List<Animator> ballAnims = new ArrayList<>();
        for (int i = 0; i < ballViews.length; i++) {
            ballAnims.add(createBallAnimator(i));
        }
        AnimatorSet ballSetAnim = new AnimatorSet();
        ballSetAnim.playTogether(ballAnims);

        mainAnimator = new AnimatorSet();
        mainAnimator.playTogether(bigCircleAnim, smallCircleAnim, wheelAnim, countTextAnim, ballSetAnim);
        // onAnimationEnd fires after the longest child, about 4000 ms in. It reads the manager's
        // state at that moment, not the copy taken in loadData.
        mainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(TheApplication.getAppContext(), BoostResultActivity.class);
                intent.putExtra("boost_value", BoostHelper.getBoostValue(AppCacheManager.getInstance().getRunningApps(), getApplicationContext()));
                intent.putExtra("killed_app_count", AppCacheManager.getInstance().getRunningAppCount());
                intent.putExtra("clear_sys_cache", AppCacheManager.getInstance().getCacheSize() > 0);
                intent.putExtra("entrance", 2);
                startActivity(intent);
                // Finishing removes this screen, so going back from the result does not return
                // here.
                finish();

            }
        });
        mainAnimator.start();
    }


    private Animator createBallAnimator(int ballIndex) {
        ImageView ball = ballViews[ballIndex];
        float startXValue = startX[ballIndex];
        float endXValue = endX[ballIndex];
        float startYValue = startY[ballIndex];
        float endYValue = endY[ballIndex];
        // 将pendingItem设置给小球
        if (ballHasItem[ballIndex] && pendingItems.size() > 0) {
            // Items are taken in list order. Example: with two running apps and flags true for
            // balls 0, 3 and 7, balls 0 and 3 get icons, and ball 7 keeps the image it already
            // has.
            AppItem pendingItem = pendingItems.remove(0);
            AppIconLoader.getInstance().loadIcon(pendingItem.packageName, ball);
        }
        // The five sub-animators share durations[ballIndex] and start together after
        // startDelays[ballIndex].
        ObjectAnimator transAnimX = ObjectAnimator.ofFloat(ball, "translationX", startXValue, endXValue);
        transAnimX.setDuration(durations[ballIndex]);
        transAnimX.setInterpolator(new LinearInterpolator());

        ObjectAnimator transAnimY = ObjectAnimator.ofFloat(ball, "translationY", startYValue, endYValue);
        transAnimY.setDuration(durations[ballIndex]);
        transAnimY.setInterpolator(new LinearInterpolator());

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ball, "alpha", 1.0F, 0.0F);
        alphaAnim.setDuration(durations[ballIndex]);

        // −1080 degrees is three counter-clockwise turns.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(ball, "rotation", 0.0F, -1080.0F);
        rotationAnim.setDuration(durations[ballIndex]);

        AnimatorSet scaleAnim = createScaleAnimator(ball, durations[ballIndex], 1.0F, 0.5F);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transAnimX, transAnimY, alphaAnim, rotationAnim, scaleAnim);
        animatorSet.setStartDelay(startDelays[ballIndex]);
        return animatorSet;
    }

    /**
     * 创建计数动画
     *
     * @param duration 计数动画时长
     * @return 计数动画
     */
    private Animator createCountAnimator(long duration) {
        // Counts down from the number of running apps to 0 over duration ms; with no apps it shows
        // 0 throughout.
        ValueAnimator countAnimator = ValueAnimator.ofInt(pendingItems.size(), 0);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                countText.setText(String.valueOf(animatedValue));
            }
        });
        countAnimator.setDuration(duration);
        countAnimator.setInterpolator(new AccelerateInterpolator());
        return countAnimator;
    }

    /**
     * Shorthand that plays once with no repeat.
     */
    private AnimatorSet createScaleAnimator(View view, long duration, float... values) {
        return createScaleAnimator(view, duration, 0, ValueAnimator.RESTART, values);
    }

    /**
     * The same values drive scaleX and scaleY, so the view scales evenly in both directions.
     */
    private AnimatorSet createScaleAnimator(View view, long duration, int repeatCount, int repeatMode, float... values) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", values);
        scaleXAnimator.setDuration(duration);
        scaleXAnimator.setRepeatCount(repeatCount);
        scaleXAnimator.setRepeatMode(repeatMode);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", values);
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.setRepeatCount(repeatCount);
        scaleYAnimator.setRepeatMode(repeatMode);
        AnimatorSet scaleAnim = new AnimatorSet();
        scaleAnim.playTogether(scaleXAnimator, scaleYAnimator);
        return scaleAnim;
    }


    @Override
    protected void onDestroy() {
        if (mainAnimator != null) {
            // Listeners are removed before cancel, because cancelling an AnimatorSet also reports
            // onAnimationEnd, which would otherwise start BoostResultActivity from a screen being
            // destroyed.
            mainAnimator.removeAllListeners();
            mainAnimator.cancel();
            mainAnimator = null;
        }
        AppIconLoader.getInstance().unregister(this);
        // Starts a clear and the periodic rescans; on a normal run this comes after the result
        // extras were read in onAnimationEnd.
        AppCacheManager.getInstance().startPeriodicRefresh();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the boost animation runs.
    }
}
