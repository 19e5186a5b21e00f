/*
 * Runs the same inflated animator on three dot images, with durations staggered by 20 ms. The
 * three running sets are kept in static fields so that stopFootViewAnim can cancel them later.
 * Only the sets from the latest start call are held.
 */
package com.cynerel.ireader.util;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.ImageView;

import com.cynerel.ireader.R;

public class LoadingViewUtils {
    private static AnimatorSet pointOneAnim;
    private static AnimatorSet pointTwoAnim;
    private static AnimatorSet pointThreeAnim;

    public static void startLoadingAnim(Context context, ImageView pointImgOne, ImageView pointImgTwo, ImageView pointImgThree) {
        pointImgOne.clearAnimation();
        pointImgTwo.clearAnimation();
        pointImgThree.clearAnimation();
        // Each dot gets its own inflated set, because one AnimatorSet drives a single target.
        pointOneAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.footer_animator);
        pointTwoAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.footer_animator);
        pointThreeAnim = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.footer_animator);
        pointOneAnim.setTarget(pointImgOne);
        // The durations are 900, 920 and 940 ms, one per dot in order.
        pointOneAnim.setDuration(900);
        pointOneAnim.start();
        pointTwoAnim.setTarget(pointImgTwo);
        pointTwoAnim.setDuration(920);
        pointTwoAnim.start();
        pointThreeAnim.setTarget(pointImgThree);
        pointThreeAnim.setDuration(940);
        pointThreeAnim.start();
    }

    public static void stopFootViewAnim() {
        // A set is cancelled and its field cleared only while it is running; a set that has
        // already ended stays referenced.
        if (pointOneAnim != null && pointOneAnim.isRunning()) {
            pointOneAnim.cancel();
            pointOneAnim = null;
        }
        if (pointTwoAnim != null && pointTwoAnim.isRunning()) {
            pointTwoAnim.cancel();
            pointTwoAnim = null;
        }
        if (pointThreeAnim != null && pointThreeAnim.isRunning()) {
            pointThreeAnim.cancel();
            pointThreeAnim = null;
        }
    }
}
