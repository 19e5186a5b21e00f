/*
 * Shows plain short and long toasts, a single reusable centered toast and a custom reward toast
 * built from a layout.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.R;

public class ToastUtils {

    /**
     * Only the most recent centered toast is kept, so the next call can cancel it.
     */
    private static Toast centerToast;

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Same as showShort, with the arguments in the other order.
     */
    public static void makeShortText(String text, Context context) {
        showShort(context, text);
    }

    /** 屏幕中央的提示，连续调用（如下载进度）时新的替换旧的 */
    public static void showCenterToast(Context context, String text) {
        if (centerToast != null) {
            // Cancelling first makes the new text replace the old at once instead of queuing
            // behind it, for example when progress moves from 10% to 20%.
            centerToast.cancel();
        }
        centerToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        centerToast.setGravity(Gravity.CENTER, 0, 0);
        centerToast.show();
    }

    /** 获得南瓜的提示，如 ("阅读文章南瓜", "+1") */
    public static void makePumpkinToast(String title, String point, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pumpkin_toast_layout, null);
        ((TextView) view.findViewById(R.id.text)).setText(title);
        ((TextView) view.findViewById(R.id.number)).setText(point);
        // A custom view needs a bare Toast with setView; makeText would use the platform layout.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
