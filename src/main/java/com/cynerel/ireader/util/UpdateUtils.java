/*
 * Decides whether a newer release described by a LatestConfig applies to this device, and reads
 * the installed version. checkUpdate needs both checks to pass: isVersionLower (the config's
 * version code is above the installed one) and isVersionMatch (the device SDK is inside the
 * config's range). Only then does it show a dialog whose confirm button opens the config's update
 * URL with an ACTION_VIEW intent. Otherwise it shows a short toast. getVersion and getVersionCode
 * read the installed package info, falling back to "1.0.0" and 0.
 */
package com.cynerel.ireader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.cynerel.ireader.model.LatestConfig;

public class UpdateUtils {
	// versionString is an SDK range in the form "min-max"
	protected static boolean isVersionMatch(String versionString){
		boolean result = false;
		try {
			// For example, "16-30" gives 16 and 30, so SDK 23 matches and SDK 31 does not; a
			// missing or non-numeric part throws, is caught, and leaves the result false.
			String[] os = versionString.split("-");
			int minOS = Integer.parseInt(os[0]);
			int maxOS = Integer.parseInt(os[1]);
			int localSystemOS = Build.VERSION.SDK_INT;
			if(localSystemOS >= minOS && localSystemOS <= maxOS){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected static boolean isVersionLower(Context mContext, int latestVersionCode){
		boolean result = false;
		try {
			int appversionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Strictly greater, so an equal code counts as up to date; a failed package lookup
			// also leaves it false.
			if(latestVersionCode > appversionCode){
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void checkUpdate(final Context mContext, final LatestConfig mConfig){
		// The && short-circuits, so the SDK range is parsed only when a newer code exists.
		if(isVersionLower(mContext, mConfig.version_code) && isVersionMatch(mConfig.sdk_version)){
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("更新应用 v" + mConfig.app_version);
			dialog.setMessage(mConfig.features);
			dialog.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(mConfig.update_url);
					Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(downloadIntent);
				}
			});
			dialog.setNegativeButton("下次再说", null);
			dialog.create().show();

		} else {
			Toast.makeText(mContext, "没有新版本", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static String getVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1.0.0";
	}
	
	public static int getVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
