/*
 * Handles the JSON reply to an update check made with the async HTTP library, and shows a spinner
 * dialog from onStart until onFinish or onCancel. On success it walks the release_package array,
 * takes the first entry whose sdk_version range holds the device API level, and parses it into an
 * UpdateInfo. Parsing also stores the frequency, the send_log status and the new version info in
 * GlobalSettings. On failure it shows a toast only if the last stored info said an update was
 * available, and then calls the listener.
 */
package com.cynerel.ireader.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class CheckUpdateAsyncHandler extends JsonHttpResponseHandler {

	private Context mContext;

	private ProgressDialog progressDialog;

	OnCheckUpdateListener checkUpdateListener;

	public CheckUpdateAsyncHandler(Context context,OnCheckUpdateListener onCheckUpdateListener) {
		mContext = context;
		checkUpdateListener = onCheckUpdateListener;
		// One dialog is built per handler and shared by onStart, onFinish and onCancel.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(mContext.getString(R.string.tip_requesting));
		progressDialog.setCancelable(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		progressDialog.show();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		// Reads the info that parseUpdateInfo stored on an earlier successful check.
		Map<String, Object> updateMap = GlobalSettings
				.getNewVersionInfo(mContext);
		boolean canUpdate = (Boolean) updateMap.get("updatable");
		if (canUpdate) {
			progressDialog.dismiss();
			Toast.makeText(mContext, R.string.tip_network_error_try_again,
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.dismiss();
		}
		// The listener gets onFailure whether or not the toast was shown.
		checkUpdateListener.onFailure();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		Log.d("updateInfo", response.toString());
		try {
			// Expects a reply shaped like {"andorid_ireader_list": {"release_package":
			// [entries]}}, with the key names exactly as written.
			JSONObject secondObject = response
					.optJSONObject("andorid_ireader_list");
			if (secondObject != null) {
				JSONArray releasePackageArr = secondObject
						.optJSONArray("release_package");
				if (releasePackageArr != null) {
					int length = releasePackageArr.length();
					UpdateInfo updateInfo = null;
					// Entries are checked in array order, and the first one that matches wins.
					for (int i = 0; i < length; i++) {
						JSONObject innerObj = releasePackageArr
								.optJSONObject(i);
						if (innerObj != null) {
							String versionString = innerObj.optString("sdk_version");
							if(isVersionMatch(versionString)){
								updateInfo = parseUpdateInfo(innerObj);
								break;
							}else{
								Log.d("os_version", Utils.getAndroidOSVersion() + "");
							}
						}
					}
					// If no entry matches, or a key is missing, the listener is not called at all.
					if(updateInfo != null){
						checkUpdateListener.onSuccess(updateInfo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * sdk_version is an inclusive "min-max" range, so "16-28" matches API 23, while "21" or a
	 * non-numeric part throws, is caught, and gives false.
	 */
	private boolean isVersionMatch(String versionString){
		boolean result = false;
		try{
			String[] os = versionString.split("-");
			int minOS = Integer.parseInt(os[0]);
			int maxOS = Integer.parseInt(os[1]);
			int localSystemOS = Build.VERSION.SDK_INT;
			if(localSystemOS >= minOS && localSystemOS <= maxOS){
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	} 

	public UpdateInfo parseUpdateInfo(JSONObject firstObject) throws JSONException {
		
		// optInt gives 0 when a key is missing.
		int frequency = firstObject.optInt("frequency");
		int sendLogStatus = firstObject.optInt("send_log");
		
		// These settings are saved before the update decision is made, whatever the result.
		GlobalSettings.saveFrequency(mContext, frequency);
		GlobalSettings.saveSendLogStatus(mContext, sendLogStatus);
		
		String name = firstObject.optString("name");
		String versionName = firstObject.optString("app_version");
		int versionCode = firstObject.optInt("version_code");
		// getString throws if "features" is missing, and onSuccess catches that before calling the
		// listener, but frequency and send_log are already saved.
		String features = firstObject.getString("features");
		String requiredOS = firstObject.optString("sdk_version");
		int currentVersionCode = Utils.getAppVersionCode(mContext);
		String url = firstObject.optString("update_url");
		int last_force_update_version = firstObject.optInt("last_force_update_version");
		
		boolean isCanUpdate;
		// A forced update wins: with current code 10 and last_force_update_version 12, an update
		// is offered even if version_code is 9. Otherwise version_code 11 offers an update and 10
		// does not.
		if(currentVersionCode < last_force_update_version){
			isCanUpdate = true;
		}else{
			if(versionCode <= currentVersionCode){
				isCanUpdate = false;
			}else{
				isCanUpdate = true;
			}
		}
		// onFailure reads this stored flag on later checks.
		GlobalSettings.saveNewVersionInfo(mContext, versionName, url,
				features, isCanUpdate);
		
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.setName(name);
		updateInfo.setVersionName(versionName);
		updateInfo.setVersionCode(versionCode);
		updateInfo.setFeatures(features);
		updateInfo.setSdkVersion(requiredOS);
		updateInfo.setUpdateUrl(url);
		updateInfo.setLastForceUpdate(last_force_update_version);
		
		return updateInfo;
	}

	@Override
	public void onFinish() {
		super.onFinish();
		progressDialog.dismiss();
	}

	@Override
	public void onCancel() {
		super.onCancel();
		progressDialog.cancel();
	}

	interface OnCheckUpdateListener {
		void onSuccess(UpdateInfo updateInfo);
		void onFailure();
	}
}
