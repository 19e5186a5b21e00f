/*
 * Looks up resource ids by name within the app's own package.
 */
package com.cynerel.ireader.util;

import android.content.Context;

/**
 * 按名称取资源 id
 */
public class ResourceUtil {

    private Context context;

    public ResourceUtil(Context context) {
        this.context = context;
    }

    public int getResId(String name, String defType) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
