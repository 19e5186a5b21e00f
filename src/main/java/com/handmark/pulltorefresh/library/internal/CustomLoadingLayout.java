/*
 * Draws the pull-to-refresh header as three dots, using the three point images inherited from
 * LoadingLayout. On the first pull movement the dots scale up from nothing, with delays between
 * them. While refreshing, each dot runs the point_animator set with a slightly different duration.
 * resetImpl clears the scale animations and re-arms the first-pull flag, and stopFootViewAnim
 * cancels the refresh animators.
 */
package com.handmark.pulltorefresh.library.internal;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class CustomLoadingLayout extends LoadingLayout {
    private Context mContext;
    /**
     * Replaced on every startFootViewAnim call and kept so stopFootViewAnim can cancel them.
     */
    private AnimatorSet pointOneAnim;
    private AnimatorSet pointTwoAnim;
    private AnimatorSet pointThreeAnim;

    // 用来确定开始下拉的第一次滑动，设置点的动画
    private boolean isFirstPull = true;

    public CustomLoadingLayout(Context context, final PullToRefreshBase.Mode mode,
            final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        mContext = context;
        // Alpha values out of 255: 204 is 80% and 153 is 60%, so the dots fade from one to three.
        mPointImgTwo.getBackground().setAlpha(204);
        mPointImgThree.getBackground().setAlpha(153);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.white_circle;
    }

    /**
     * Left empty because the dots take their look from their backgrounds, not from the loading
     * drawable.
     */
    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Only the first call after a reset does anything. If that first scale is not strictly
        // between 0 and 1, for example 1.2, the flag is still cleared, so no scale animation plays
        // until the next reset.
        if (isFirstPull) {
            isFirstPull = false;
            if (scaleOfLayout > 0 && scaleOfLayout < 1) {
                // Grows each dot from zero to full size around its centre over 500 ms;
                // setFillAfter keeps it full-size afterwards.
                ScaleAnimation scaleAnimOne = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimOne.setDuration(500);
                scaleAnimOne.setFillAfter(true);
                mPointImgOne.setAnimation(scaleAnimOne);

                ScaleAnimation scaleAnimTwo = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // Dots two and three both use a 200 ms offset, so they grow together, after dot
                // one has started.
                scaleAnimTwo.setStartOffset(200);
                scaleAnimTwo.setDuration(500);
                scaleAnimTwo.setFillAfter(true);
                mPointImgTwo.setAnimation(scaleAnimTwo);

                ScaleAnimation scaleAnimThree = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimThree.setStartOffset(200);
                scaleAnimThree.setDuration(500);
                scaleAnimThree.setFillAfter(true);
                mPointImgThree.setAnimation(scaleAnimThree);
            }
        }
    }

    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void refreshingImpl() {
        // Restarts the dot loop each time the header enters the refreshing state.
        startFootViewAnim();
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        isFirstPull = true;
        mPointImgOne.clearAnimation();
        mPointImgTwo.clearAnimation();
        mPointImgThree.clearAnimation();
    }

    public void startFootViewAnim() {
        pointOneAnim = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.point_animator);
        pointTwoAnim = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.point_animator);
        pointThreeAnim = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.point_animator);
        pointOneAnim.setTarget(mPointImgOne);
        // Durations of 900, 920 and 940 ms are applied to every child of each set, so dots that
        // start together fall out of step, with dot three ending 40 ms after dot one.
        pointOneAnim.setDuration(900);
        pointOneAnim.start();
        pointTwoAnim.setTarget(mPointImgTwo);
        pointTwoAnim.setDuration(920);
        pointTwoAnim.start();
        pointThreeAnim.setTarget(mPointImgThree);
        pointThreeAnim.setDuration(940);
        pointThreeAnim.start();
    }

    /**
     * The null checks cover a call made before any refresh has started, and only sets that are
     * still running are cancelled.
     */
    public void stopFootViewAnim() {
        if (pointOneAnim != null && pointOneAnim.isRunning())
            pointOneAnim.cancel();
        if (pointTwoAnim != null && pointTwoAnim.isRunning())
            pointTwoAnim.cancel();
        if (pointThreeAnim != null && pointThreeAnim.isRunning())
            pointThreeAnim.cancel();
    }

    @Override
    public void setLoadingImageBackgroundResource(int resId) {
        mPointImgOne.setBackgroundResource(resId);
        mPointImgTwo.setBackgroundResource(resId);
        mPointImgThree.setBackgroundResource(resId);
    }
}
