/*
 * Edits the user's preference text: the current value comes in as the "enjoy" intent extra, the
 * right title button or the keyboard's Done action sends the trimmed text to the server, and a
 * successful reply finishes the screen with RESULT_OK and the new value under "enjoy". The left
 * button returns RESULT_CANCELED. A label counts down from 30 as the user types.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MotifyEnjoyActivity extends TitleBarActivity {
	private EditText enjoyEdit;
	private TextView wordCountText;
	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_motify_enjoy);
		setBothTitleBar("偏好","完成");
	}

	@Override
	protected void initViews() {
		enjoyEdit = (EditText) getView(R.id.et_enjoy);
		wordCountText = (TextView) getView(R.id.tv_wordcount);
		// Done on the keyboard is routed to onClickRight, so it saves exactly like the title-bar
		// button.
		enjoyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE); 	
		enjoyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if (actionId == EditorInfo.IME_ACTION_DONE) {
					 onClickRight();
		            }
		            // Returning false lets the system go on with its own handling of the action
		            // after the save starts.
		            return false;
			}
		});
		enjoyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left out of 30; for example, 12 characters typed shows
				// "18".
				wordCountText.setText(String.valueOf(30-s.length()));
			}

		});
	}

	@Override
	protected void initData() {
		enjoyEdit.setText(getIntent().getStringExtra("enjoy"));
		// Puts the cursor at the end of the existing text; when the extra is absent the field is
		// empty and the cursor goes to 0.
		enjoyEdit.setSelection(enjoyEdit.getText().length());
		changeReadMode(GlobalSettings.getBoolean(MotifyEnjoyActivity.this, "key_reader_mode"));
	}

	private void changeReadMode(boolean isNightMode){
        // Only the night branch changes anything; in day mode the layout's own colours stay.
        if (isNightMode ) {
            getmTitleBar().setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            enjoyEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            enjoyEdit.setTextColor(getResources().getColor(R.color.night_list_article_title));
            findViewById(R.id.line).setVisibility(View.GONE);
            // The title bar is set again after its background changes so its right-hand button
            // matches night mode.
            setBothRightTitleBar("偏好","完成");
        }
    }
	@Override
	public void onClickLeft() {
		// The caller gets no data back and keeps its old preference.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClickRight() {
		super.onClickRight();
		final String enjoy = enjoyEdit.getText().toString().trim();
		motifyEnjoy(enjoy);
	}

	private void motifyEnjoy(final String enjoy){
		HttpRequestHelper.getInstance(this).motifyHabbit(this,enjoy, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtils.getInstance().show(MotifyEnjoyActivity.this, "正在修改...");
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String responseString = new String(arg2);
				LogUtils.d("userInfo", responseString);
				try{
					JSONObject jsonObj = new JSONObject(responseString);
					// optBoolean gives false when "status" is missing, so such a reply counts as a
					// failure and shows the toast.
					boolean status = jsonObj.optBoolean("status");
					if(status){
						MobclickAgent.onEvent(MotifyEnjoyActivity.this, "change_preference_sucess");
						Intent intent = new Intent();
						// The sent text, already trimmed, is returned so the caller can show it
						// without another request.
						intent.putExtra("enjoy", enjoy);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						ToastUtils.showShort(MotifyEnjoyActivity.this,"操作失败");
					}

				}catch (JSONException e){
					// A reply that is not JSON is only logged; the progress dialog is still closed
					// in onFinish.
					e.printStackTrace();
				}

			}
			@Override
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtils.getInstance().dismiss();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.showShort(MotifyEnjoyActivity.this, R.string.tip_network_error);
				ProgressDialogUtils.getInstance().dismiss();
			}
		});
	}
}
