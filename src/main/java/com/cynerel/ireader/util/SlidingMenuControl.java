/*
 * Creates a left-side SlidingMenu, attaches it to the given Activity's content and returns it.
 * Every call builds a new menu and keeps only the newest one in localSlidingMenu. In margin touch
 * mode the menu opens only from an edge swipe, and the width left visible comes from a dimension
 * resource.
 */
package com.cynerel.ireader.util;

import android.app.Activity;

import com.cynerel.ireader.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingMenuControl {
    
    private final Activity activity;
    
    public SlidingMenuControl(Activity activity) {
        this.activity = activity;
    }
    
    SlidingMenu localSlidingMenu;
    
    public SlidingMenu initSlidingMenu() {
        
        localSlidingMenu = new SlidingMenu(activity);
        localSlidingMenu.setMode(SlidingMenu.LEFT);
        localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        localSlidingMenu.setFadeDegree(0.35f);
        localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        localSlidingMenu.setMenu(R.layout.fragment_slidingmenu);
        return localSlidingMenu;
    }
}
