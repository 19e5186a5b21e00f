/*
 * Shows a non-cancelable spinner dialog with the given message while a JSON request runs. onStart
 * builds and shows the dialog and onFinish dismisses it, so onStart must have run before onFinish.
 */
package com.cynerel.ireader.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

public class JsonResponseHandler extends JsonHttpResponseHandler{
	
	private Context mContext;
	private String mMessage;
	private ProgressDialog mProgressDialog = null;

	public JsonResponseHandler(Context context, String message) {
		mContext = context;
		mMessage = message;
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		mProgressDialog.dismiss();
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Created once and reused if the same handler starts again.
        if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext, 0);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mMessage);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
    }

}
