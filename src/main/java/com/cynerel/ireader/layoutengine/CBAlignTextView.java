/*
 * Adds nothing to TextView; without an AttributeSet constructor it cannot be inflated from XML.
 */
package com.cynerel.ireader.layoutengine;

import android.content.Context;
import android.widget.TextView;

/**
 * 正文文字控件
 */
public class CBAlignTextView extends TextView {

    public CBAlignTextView(Context context) {
        super(context);
    }
}
