/*
 * Thin wrappers over startActivity: one builds an explicit Intent for a class, one passes a ready
 * Intent through, and one starts for a result. No flags are added, so a non-activity Context needs
 * FLAG_ACTIVITY_NEW_TASK in the intent.
 */
package com.cynerel.ireader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

    public static void enterActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void enterActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The requestCode comes back to this activity's onActivityResult.
     */
    public static void enterActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
