// Stand-in for the SlidingMenu library: a menu view behind the content; opening it moves the
// content aside so that the menu shows, leaving the behind offset of the content in view.
// No swiping or animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mMenu;
    private View mContent;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mMenu.setVisibility(INVISIBLE);
        addView(mMenu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu);
    }

    /** Moves the activity's content view into this menu and puts the menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        mContent = parent.getChildAt(0);
        parent.removeView(mContent);
        addView(mContent);
        parent.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void toggle() {
        if (mMenu.getVisibility() == VISIBLE) {
            showContent();
        } else {
            int menuWidth = getWidth() - mBehindOffset;
            mMenu.getLayoutParams().width = menuWidth;
            mMenu.requestLayout();
            mMenu.setVisibility(VISIBLE);
            mContent.setTranslationX(menuWidth);
        }
    }

    public void showContent() {
        mMenu.setVisibility(INVISIBLE);
        mContent.setTranslationX(0);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    /**
     * This is ignored, so the menu always lies on the left; the library also accepts RIGHT and
     * LEFT_RIGHT.
     */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    /**
     * This and the setters below are ignored, so no shadow, fade or behind-view scrolling is
     * drawn; the library applies these while the menu opens.
     */
    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }
}
