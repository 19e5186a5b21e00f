/*
 * Helpers for an APK on local storage: they read its versionCode without installing it and hand it
 * to the system installer with an ACTION_VIEW intent.
 */
package com.cynerel.ireader.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

public class ApkUtils {

    /** 安装包的 versionCode，文件不存在或无法解析时为 0 */
    public static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    public static void installApp(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets any Context, not only an activity, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file Uri built from the path, tagged with the APK MIME type so that the package
        // installer handles it.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
