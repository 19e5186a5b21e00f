/*
 * Sets up a focusable, animated, full-width popup around the view a subclass builds.
 */
package com.cynerel.ireader.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.cynerel.ireader.R;

/**
 * Full-width bottom panel; subclasses supply its view through getPopupView, which is already
 * built when their constructor body runs.
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected View mMenuView;

    public BasePopupWindow(Activity context) {
        super(context);
        // Called from this constructor, before the subclass's own field initializers and
        // constructor body run. getPopupView must therefore not depend on them.
        mMenuView = getPopupView(LayoutInflater.from(context));
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.SelectPicPopupAnimation);
        // Sets a background so that, on older platform versions, an outside touch or the back key
        // can dismiss the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    public abstract View getPopupView(LayoutInflater inflater);
}
