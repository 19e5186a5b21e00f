/*
 * Static helpers for files on external storage. They cover a fixed cache folder and paths inside
 * it, recursive delete and size, a free-space check, file creation and extension parsing.
 * deleteFileInDir and getDirSize walk a tree the same way: anything listFiles cannot list is
 * treated as a leaf.
 */
package com.cynerel.ireader.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** 安装包下载目录 */
    public static final String ABSOULE_CACHDIR_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "CynerelCach" + File.separator;

    public static boolean checkFileExistence(String fileName) {
        return new File(getCacheApkPath(fileName)).exists();
    }

    public static String getCacheApkPath(String fileName) {
        return ABSOULE_CACHDIR_PATH + fileName;
    }

    public static void deleteApkFile(String path) {
        new File(path).delete();
    }

    /** 删除文件，或目录下的全部内容；deleteDir 为 true 时连目录本身一起删除 */
    public static void deleteFileInDir(String path, boolean deleteDir) {
        // A path that lists as null, such as a plain file or a missing path, is deleted directly.
        // An empty directory is kept when deleteDir is false.
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileInDir(child.getPath(), true);
            }
        }
        if (children == null || deleteDir) {
            file.delete();
        }
    }

    public static void createCacheDirectory() {
        new File(ABSOULE_CACHDIR_PATH).mkdirs();
    }

    /** 在外部存储下创建文件，path 为相对路径 */
    public static File createFileInSd(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.createNewFile();
        return file;
    }

    /** 外部存储至少剩 10M */
    public static boolean isEnoughFreeSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Passes only with strictly more than 10 × 1024 × 1024 = 10 485 760 available bytes.
        return statFs.getAvailableBytes() > 10L * 1024 * 1024;
    }

    public static long getDirSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        // A file returns its length, and a missing path gives 0 because File.length does.
        // Directory entries add nothing of their own.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getDirSize(child.getPath());
        }
        return size;
    }

    /** "a/b.jpg@660x440" → "jpg@660x440" */
    public static String getExtensionName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // With no dot the whole name comes back, so "readme" gives "readme".
        return dot == -1 ? fileName : fileName.substring(dot + 1);
    }
}
