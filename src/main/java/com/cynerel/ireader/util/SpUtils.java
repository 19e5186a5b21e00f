/*
 * Typed reads and writes on one private preferences file named config. Each put commits
 * synchronously and ignores the result.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 启动、广告、字号等零散配置
 */
public class SpUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false here and as 0 in getInt, so an absent value and a stored
        // default cannot be told apart.
        return sp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    /** -1 = 未保存 */
    public static long getLong(Context context, String key) {
        // A stored -1 reads the same as a missing key.
        return sp(context).getLong(key, -1);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }
}
