/*
 * Applies a custom view to the activity's action bar and sets the window decor view background
 * from either a color resource or a drawable resource.
 */
package com.cynerel.ireader.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

public class ActionBarUtils {

  public static void setCustomActionBar(Activity context, int customView, boolean showHomeAsUp) {
    // setDisplayOptions(int) replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so title
    // and home are hidden unless up navigation is re-enabled below.
    context.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    context.getActionBar().setCustomView(customView);

    if (showHomeAsUp) {
      context.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
  }

  public static void setWindowBackgroudColor(Activity context, int colorId) {
    View view = context.getWindow().getDecorView();
    // colorId is a color resource id resolved through Resources.getColor, not an ARGB value.
    view.setBackgroundColor(context.getResources().getColor(colorId));
  }

  public static void setWindowBackgroud(Activity context, int resid) {
    View view = context.getWindow().getDecorView();

    view.setBackgroundResource(resid);
  }

}
