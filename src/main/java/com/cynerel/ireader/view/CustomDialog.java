/*
 * Wraps a ready-made view in a Dialog: the style goes to Dialog's constructor, and the view is set
 * once as its whole content.
 */
package com.cynerel.ireader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog showing the given layout with the given theme.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }
}
