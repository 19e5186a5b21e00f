/*
 * Handles the response to a crash-log upload. When the server's JSON reports status true, the send
 * time and success flag are stored in GlobalSettings and the crash file at ABOLUTE_PATH is
 * deleted. Any other answer leaves the file in place.
 */
package com.cynerel.ireader.http;

import android.content.Context;
import android.os.Environment;

import com.cynerel.ireader.crash.DeleteFileUtil;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogAsync extends AsyncHttpResponseHandler {
	
	private Context mContext;
	private static final String FILE_NAME = "crash";
	private static final String FILE_NAME_SUFFIX = ".txt";
	/**
	 * Evaluated once when the class loads, from the external storage directory at that moment.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory() + "/CynerelReader/log/";
	public static final String ABOLUTE_PATH = PATH + FILE_NAME + FILE_NAME_SUFFIX;
	
	public UploadLogAsync(Context context) {
		mContext = context;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d("crash", "开始上传日志");
	}

	@Override
	public void onFailure(int code, Header[] arg1, byte[] arg2, Throwable arg3) {
		LogUtils.d("crash", "上传日志失败");
	}

	@Override
	public void onSuccess(int code, Header[] arg1, byte[] arg2) {
		if (arg2 != null) {
			String content = new String(arg2);
			
			try {
				JSONObject jsonObject = new JSONObject(content);
				// optBoolean gives false for a missing or non-boolean status, so the file is kept.
				boolean isSuccess = jsonObject.optBoolean("status");
				if (isSuccess) {
					GlobalSettings.saveLastSendLogTime(mContext, System.currentTimeMillis());
					GlobalSettings.saveSendLogSuccess(mContext, true);
					DeleteFileUtil.delete(ABOLUTE_PATH);
				}
			} catch (JSONException e) {
				// Unparsable text is only printed, and the response is still logged below.
				e.printStackTrace();
			}
			
			LogUtils.d("upload log response", content);
			
		}
	};

	

}
