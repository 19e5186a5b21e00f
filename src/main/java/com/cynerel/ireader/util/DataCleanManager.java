/*
 * Empties each given directory by deleting everything under it but keeps the directory itself. The
 * context is never used.
 */
package com.cynerel.ireader.util;

import android.content.Context;

/**
 * 清除缓存：清空传入的目录
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context, String... dirs) {
        for (String dir : dirs) {
            FileUtils.deleteFileInDir(dir, false);
        }
    }
}
