// Stand-in for the SlidingMenu library: a FragmentActivity whose content sits above a sliding menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The menu is attached even when setBehindContentView was never called; the library throws
        // IllegalStateException at this point when the behind view or content view is missing.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    }

    /** Also finds the menu's views before onPostCreate attaches the menu to the window. */
    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        return view != null ? view : mSlidingMenu.<T>findViewById(id);
    }

    public void setBehindContentView(int layoutResId) {
        mSlidingMenu.setMenu(layoutResId);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }
}
