/*
 * Lets a user ask the server to reset a forgotten password by entering an email address. The title
 * bar's right button and the keyboard's Go or Done action both lead to commit, which checks the
 * address locally and only then posts it asynchronously. The reply comes back through the inner
 * GetPasswordResponse handler, which passes the JSON to handleFindPwdResponse to show the outcome
 * as a toast. changeReadMode restyles emailEdit, so it relies on initViews having bound that field
 * before initData runs.
 */
package com.cynerel.ireader.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.JsonResponseHandler;
import com.cynerel.ireader.util.KeyboardUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindbackPwdByEmailActivity extends TitleBarActivity implements View.OnClickListener {

	/**
	 * Bound in initViews, read by commit, cleared on success and recoloured by changeReadMode.
	 */
	private EditText emailEdit;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_forget_pwd);
		// The right-hand title button carries the commit label; tapping it reaches onClickRight.
		setBothTitleBar(getString(R.string.find_back_password), getString(R.string.commit));
	}

	@Override
	protected void initViews() {
		emailEdit = (EditText) getView(R.id.et_email);
		// The Go action set here is one of the two actions the listener below matches, so pressing
		// Go on the keyboard submits the form.
		emailEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
		emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
					commit();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after commit.
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// Reads the stored reader-mode flag; true switches this screen to the night colours.
		changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onClickLeft() {
		// The keyboard is hidden before the screen closes, and the canceled result tells the
		// caller that no reset was sent.
		KeyboardUtils.hideSoftKeyboard(this, emailEdit);
		setResult(RESULT_CANCELED);
		finish();
		
	}
	@Override
	public void onClickRight() {
		// The base class's right-click handling runs first, then the form is submitted.
		super.onClickRight();
		commit();
	}
	
	private void commit(){
		emailEdit.setFocusable(true);
		emailEdit.requestFocus();
		String email = emailEdit.getText().toString();

		// Checks run in order: empty input gets its own tip, then the RegexUtils pattern check.
		// Only an address that passes both is sent.
		if (TextUtils.isEmpty(email)) {
			ToastUtils.showShort(this, R.string.tip_email_can_not_be_empty);
		} else if (RegexUtils.checkEmail(email)) {

			// The handler receives the committing message at construction, and the request
			// finishes later on that handler rather than here.
			HttpRequestHelper.getInstance(this).postResetPasswordAsync(this, "https://www.newsreader.example/mobile/reset_password", email, new GetPasswordResponse(this, getString(R.string.tip_commiting)));

		} else {
			ToastUtils.showShort(this, R.string.tip_email_regex_not_right);
		}
	}

	/**
	 * Carries the asynchronous reply back to the activity. A JSON body goes to
	 * handleFindPwdResponse; on failure the parent handler runs first, then any raw body text is
	 * logged.
	 */
	private class GetPasswordResponse extends JsonResponseHandler {

		public GetPasswordResponse(Context mContext, String mMessage) {
			super(mContext, mMessage);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				handleFindPwdResponse(response);
			} catch (JSONException e) {
				// A JSONException is only printed, so in that case the user sees no toast.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			if (responseString != null) {
				LogUtils.d("info", responseString);
			}
		}

	}

	/**
	 * status and code are read with opt getters, so missing keys yield false and 0. A reply
	 * without status therefore counts as a failure and, with code 0, gets the generic failure tip.
	 * On success the field is cleared and the screen closes.
	 */
	private void handleFindPwdResponse(JSONObject response) throws JSONException {

		boolean status = response.optBoolean("status");
		int code = response.optInt("code");

		if (status) {
			emailEdit.setText("");
			ToastUtils.showShort(this, getString(R.string.tip_findback_password_success));
			finish();
		} else {
			switch (code) {
			// 未找到匹配的邮箱
			case 1:
				ToastUtils.showShort(this, R.string.tip_email_not_exist);
				break;
			default:
				ToastUtils.showShort(this, getString(R.string.tip_findback_password_fail));
				break;
			}

		}
	}

	/**
	 * Acts only when isNightMode is true; nothing is changed for false. It hides the divider line,
	 * darkens the root, title bar and field, whitens the text and hint, and sets the title labels
	 * again through setBothRightTitleBar.
	 */
	public void changeReadMode( boolean isNightMode) {
		if(isNightMode){
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			getmTitleBar().setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			emailEdit.setHintTextColor(getResources().getColor(R.color.white));
			emailEdit.setTextColor(getResources().getColor(R.color.white));
			emailEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			setBothRightTitleBar(getString(R.string.find_back_password), getString(R.string.commit));
		}
	}
}
