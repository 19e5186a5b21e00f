/*
 * Shows three grey dots centred in a transparent horizontal row and animates them as a loading
 * indicator. Every constructor stores the context and then runs init, which creates the dots.
 * startLoadingAnim loads a fresh copy of the same animator resource for each dot and starts the
 * copies with slightly different durations. cancelAnim stops whichever sets were last started, so
 * it has nothing to stop until startLoadingAnim has run.
 */
package com.cynerel.ireader.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynerel.ireader.R;

public class LoadingView extends LinearLayout{
    /**
     * Assigned before init in each constructor, because generatePointImageView needs it to build
     * the dots.
     */
    private Context mContext;
    private ImageView pointOneImg;
    private ImageView pointTwoImg;
    private ImageView pointThreeImg;
    /**
     * Null until startLoadingAnim first runs; each later call replaces them with new sets.
     */
    private AnimatorSet pointOneAnim,pointTwoAnim,pointThreeAnim;
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LoadingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public void init(){
        setOrientation(LinearLayout.HORIZONTAL);
        // Fills the parent by default; the int overload of setLayoutParams below replaces this
        // with a fixed size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        pointOneImg = generatePointImageView();
        pointTwoImg = generatePointImageView();
        pointThreeImg = generatePointImageView();
        addView(pointOneImg);
        addView(pointTwoImg);
        addView(pointThreeImg);
    }
    public void setLayoutParams(int width, int height){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(params);
        invalidate();
    }
    private ImageView generatePointImageView(){
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParams.setMargins(4, 4, 4, 4);
        imgParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imgParams);
        imageView.setImageResource(R.drawable.grey_circle);
        return imageView;
    }

    public void startLoadingAnim(Context context){
        pointOneImg.clearAnimation();
        pointTwoImg.clearAnimation();
        pointThreeImg.clearAnimation();
        // Each dot gets its own inflated AnimatorSet, since one set targets a single view at a
        // time.
        pointOneAnim = (AnimatorSet)AnimatorInflater.loadAnimator(context, R.animator.footer_animator);
        pointTwoAnim = (AnimatorSet)AnimatorInflater.loadAnimator(context, R.animator.footer_animator);
        pointThreeAnim = (AnimatorSet)AnimatorInflater.loadAnimator(context, R.animator.footer_animator);
        pointOneAnim.setTarget(pointOneImg);
        // The durations of 900, 920 and 940 ms differ by 20 ms per dot, so the three dots do not
        // move in lockstep.
        pointOneAnim.setDuration(900);
        pointOneAnim.start();
        pointTwoAnim.setTarget(pointTwoImg);
        pointTwoAnim.setDuration(920);
        pointTwoAnim.start();
        pointThreeAnim.setTarget(pointThreeImg);
        pointThreeAnim.setDuration(940);
        pointThreeAnim.start();
    }

    /**
     * Each set is null-checked because cancelAnim may run before startLoadingAnim has created any
     * of them.
     */
    public void cancelAnim() {
        if (pointOneAnim != null){
            pointOneAnim.cancel();
        }
        if (pointTwoAnim != null){
            pointTwoAnim.cancel();
        }
        if (pointThreeAnim != null){
            pointThreeAnim.cancel();
        }
    }
}
