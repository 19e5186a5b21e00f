/*
 * Resets a forgotten password by phone: the user requests a verification code, fills in phone,
 * code and new password, and submits from the title bar's right button or the keyboard action on
 * the password field. commit trims the three fields and passes them to checkInput; only if that
 * passes does it post them asynchronously. GetPasswordResponse hands the JSON reply to
 * handleFindPwdResponse, which either stores the new password's MD5 and closes the screen or maps
 * the server code to a toast. initData builds on the views bound in initViews, so it must run
 * after them.
 */
package com.cynerel.ireader.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.JsonResponseHandler;
import com.cynerel.ireader.util.KeyboardUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.VerifyCodeManager;
import com.cynerel.ireader.view.CleanEditText;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindbackPwdByPhoneActivity extends TitleBarActivity implements View.OnClickListener {

	private Button getVerifiCodeButton;
	/**
	 * Built in initData around the phone field and send button, so it can only be used after
	 * initViews has bound them.
	 */
	private VerifyCodeManager codeManager;
	private CleanEditText phoneEdit, verifyCodeEdit, passwordEdit;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_findback_pwd_by_phone);
		setBothTitleBar(getString(R.string.find_back_password), getString(R.string.commit));
	}

	@Override
	protected void initViews() {
		getVerifiCodeButton = (Button) getView(R.id.btn_send_verifi_code);
		getVerifiCodeButton.setOnClickListener(this);

		phoneEdit = (CleanEditText) getView(R.id.et_phone);
		phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		verifyCodeEdit = (CleanEditText) getView(R.id.et_verifiCode);
		verifyCodeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		passwordEdit = (CleanEditText) getView(R.id.et_password);
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// This call replaces the IME_ACTION_DONE set just above, so the keyboard offers GO; the
		// listener still accepts both actions.
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
					commit();
				}
				// Returning false leaves the event unconsumed, so the system's default handling of
				// the action still runs after commit.
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		codeManager = new VerifyCodeManager(this, phoneEdit, getVerifiCodeButton);
		// Night styling is applied only when the stored flag is true; otherwise the layout's own
		// colours stay.
		changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
	}

	@Override
	public void onClickLeft() {
		// The keyboard is hidden before finishing so it does not stay open over the previous
		// screen.
		KeyboardUtils.hideSoftKeyboard(this, phoneEdit);
		setResult(RESULT_CANCELED);
		finish();
		
	}
	@Override
	public void onClickRight() {
		commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_verifi_code:
			codeManager.getVerifyCode(2);
			break;
		default:
			break;
		}
	}

	private void commit(){
		String phoneNumber = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String verifyCode = verifyCodeEdit.getText().toString().trim();

		// Nothing is sent when validation fails; checkInput has already shown the reason.
		if (checkInput(phoneNumber, password, verifyCode)) {
			HttpRequestHelper.getInstance(this).postResetPasswordByPhoneAsync(this, "https://www.newsreader.example/mobile/repwd_by_phone", phoneNumber, password, verifyCode, new GetPasswordResponse(this, getString(R.string.tip_commiting)));
		}

	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: with both phone and code
	 * empty, only the empty-phone toast appears. Passwords are measured after trimming, so "12345"
	 * (5 chars) is rejected while "123456" passes, up to 32 chars.
	 */
	private boolean checkInput(String phoneNumber, String password, String verifyCode) {
		boolean checkResult = true;

		if (TextUtils.isEmpty(phoneNumber)) {
			checkResult = false;
			ToastUtils.showShort(this, R.string.tip_phone_can_not_be_empty);
		} else if (!RegexUtils.checkMobile(phoneNumber)) {
			checkResult = false;
			ToastUtils.showShort(this, R.string.tip_phone_regex_not_right);
		} else if (TextUtils.isEmpty(verifyCode)) {
			checkResult = false;
			ToastUtils.showShort(this, R.string.tip_please_input_code);
		} else if (password.length() < 6 || password.length() > 32 || TextUtils.isEmpty(password)) {
			checkResult = false;
			ToastUtils.showShort(this, R.string.tip_please_input_6_32_password);
		}

		return checkResult;
	}

	/**
	 * Adapts the HTTP callback to this screen; the committing tip text is handed to
	 * JsonResponseHandler along with the context.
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
				// A parse error is only printed, so the user gets no toast and the screen stays
				// open.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// The base handler's failure handling runs first; the raw body is then logged only
			// when the server sent one.
			super.onFailure(statusCode, headers, responseString, throwable);
			if (responseString != null) {
				LogUtils.d("info", responseString);
			}
		}

	}

	private void handleFindPwdResponse(JSONObject response) throws JSONException {

		// optBoolean and optInt fall back to false and 0, so a reply missing "status" takes the
		// failure branch, and one missing "code" shows the generic failure toast.
		boolean status = response.optBoolean("status");
		int code = response.optInt("code");

		if (status) {
			ToastUtils.showShort(this, getString(R.string.tip_reset_pwd_success));
			// The hash is stored locally before finishing, so the saved credential matches the
			// password just reset.
			GlobalSettings.saveUserPassword(this, MD5Utils.getStringMD5(passwordEdit.getText().toString()));
			finish();
		} else {
			switch (code) {
			case 2007:
				ToastUtils.showShort(this, R.string.tip_reset_pwd_fail);
				break;
			case 14:
				ToastUtils.showShort(this, R.string.tip_phone_exist_please_login);
				break;
			case 6:
				ToastUtils.showShort(this, R.string.tip_phone_not_exist);
				break;
			// 验证码错误
			case 1005:
				ToastUtils.showShort(this, R.string.tip_verifycode_not_right);
				break;
			// 客户端验证失败
			case 1001:
				ToastUtils.showShort(this, R.string.client_verify_error);
				break;
			// 用户未注册
			case 2003:
				ToastUtils.showShort(this, R.string.tip_phone_not_exist);
				break;
			default:
				ToastUtils.showShort(this, getString(R.string.tip_findback_password_fail));
				break;
			}

		}
	}

	/**
	 * Only switches to night colours; passing false changes nothing and does not restore day
	 * colours.
	 */
	public void changeReadMode(boolean isNightMode) {
		if(isNightMode){
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			getmTitleBar().setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			
			phoneEdit.setHintTextColor(getResources().getColor(R.color.white));
			passwordEdit.setHintTextColor(getResources().getColor(R.color.white));
			verifyCodeEdit.setHintTextColor(getResources().getColor(R.color.white));
			
			phoneEdit.setTextColor(getResources().getColor(R.color.white));
			passwordEdit.setTextColor(getResources().getColor(R.color.white));
			verifyCodeEdit.setTextColor(getResources().getColor(R.color.white));
			
			phoneEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			passwordEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			verifyCodeEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			
			
			getVerifiCodeButton.setTextColor(getResources().getColor(R.color.white));
			getVerifiCodeButton.setBackgroundColor(getResources().getColor(R.color.text_808080));
			findViewById(R.id.layout_phone).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			
			// The title bar is set up again with setBothRightTitleBar, using the same title and
			// commit texts as setActivityContentView.
			setBothRightTitleBar(getString(R.string.find_back_password), getString(R.string.commit));
			
		}
	}

}
