/*
 * A lazily created shared instance holds at most one dialog, and each show dismisses the previous
 * one first.
 */
package com.cynerel.ireader.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框，同一时刻只显示一个
 */
public class ProgressDialogUtils {

    private static ProgressDialogUtils instance;
    private ProgressDialog dialog;

    public static ProgressDialogUtils getInstance() {
        if (instance == null) {
            instance = new ProgressDialogUtils();
        }
        return instance;
    }

    public void show(Context context, String message) {
        dismiss();
        // The dialog is indeterminate and cancelable, so the back key can close it while the field
        // still refers to it. dismiss then sees isShowing false and only clears the field.
        dialog = ProgressDialog.show(context, null, message, true, true);
    }

    public void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /** 没有对话框时什么都不做 */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
