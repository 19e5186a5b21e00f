/*
 * Lets the user bind a mobile phone number by requesting a verification code and then sending the
 * phone number and code to the server. The views are looked up in initViews, and initData builds
 * the VerifyCodeManager from them and applies night-mode colours. Submitting can start from the
 * commit button or from the keyboard's Go/Done action on the code field. Both paths run the same
 * local checks and then make one bindPhone request. A successful response returns RESULT_OK and
 * closes the screen, and two known error codes each show a toast.
 */
package com.cynerel.ireader.activity;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.fragment.CancelBindingDialogFragment;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.VerifyCodeManager;
import com.cynerel.ireader.view.CleanEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindMobliePhoneActivity extends TitleBarActivity implements View.OnClickListener {

	private Button getVerifiCodeButton;
	private CleanEditText phoneEdit;
	private CleanEditText verifyCodeEdit;
	/**
	 * Built in initData from the phone field and the send-code button, so it depends on initViews
	 * having looked those up first.
	 */
	private VerifyCodeManager codeManager;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_bindmobilephone);
		setTitleBarBackgroundColor(getResources().getColor(R.color.white));
		setDefaultTitleBar(getString(R.string.binding_phone));
	}

	@Override
	protected void initViews() {
		getVerifiCodeButton = (Button)getView(R.id.btn_send_verifi_code);
		getVerifiCodeButton.setOnClickListener(this);
		phoneEdit = (CleanEditText)getView(R.id.et_phone);
		phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		verifyCodeEdit = (CleanEditText)getView(R.id.et_verifiCode);
		verifyCodeEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
		// Submits when the keyboard's Go or Done key is pressed on the code field, just like the
		// commit button. Returning false leaves the event unconsumed.
		verifyCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
					commit();
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// Must run after initViews, since phoneEdit and getVerifiCodeButton are passed in and
		// would still be null before it.
		codeManager = new VerifyCodeManager(this, phoneEdit, getVerifiCodeButton);
		changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
	}

	/**
	 * Only switches to night colours. When the flag is false, the layout's own colours stay as
	 * they are, and nothing switches them back later.
	 */
	private void changeReadMode(boolean isNightMode) {
		if(isNightMode) {
			findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			phoneEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			verifyCodeEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			phoneEdit.setHintTextColor(getResources().getColor(R.color.white));
			verifyCodeEdit.setHintTextColor(getResources().getColor(R.color.white));
			((TextView)findViewById(R.id.tip)).setTextColor(getResources().getColor(R.color.white));
			phoneEdit.setTextColor(getResources().getColor(R.color.white));
			verifyCodeEdit.setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_commit)).setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.line).setVisibility(View.GONE);
			getVerifiCodeButton.setTextColor(getResources().getColor(R.color.white));
			getVerifiCodeButton.setBackgroundColor(getResources().getColor(R.color.text_808080));
			findViewById(R.id.layout_phone).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
		}
	}

	@Override
	public void onClickLeft() {
		// The left title-bar button does not close the screen directly. It records an analytics
		// event and then asks for confirmation in a dialog.
		MobclickAgent.onEvent(this, "email_bind_phone_click_cancel");
		cancelBinding();
	}

	public void cancelBinding() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment newFragment = CancelBindingDialogFragment.newInstance();
		newFragment.show(getFragmentManager(), "logoutDialog");
		ft.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_send_verifi_code:
			// Sending the code is left to VerifyCodeManager, which is given the argument
			// unchanged.
			codeManager.getVerifyCode(3);
			break;
		case R.id.btn_commit:
			commit();
			break;
		case R.id.btn_confirm:
			// Closes the screen without setting a result.
			finish();
			break;
		}
	}
	
	private void commit() {
		// Trimmed so that surrounding spaces cannot fail the empty or pattern checks. For example,
		// " 123 " becomes "123".
		final String phone = phoneEdit.getText().toString().trim();
		final String code = verifyCodeEdit.getText().toString().trim();
		// checkInput has already shown a toast for the first problem it found, so this just stops
		// before any request is sent.
		if(!checkInput(phone, code))
			return;
		
		HttpRequestHelper.getInstance(this).bindPhone(BindMobliePhoneActivity.this, code, phone, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog opened here is dismissed in onFinish, and also in onFailure.
				ProgressDialogUtils.getInstance().show(BindMobliePhoneActivity.this, R.string.tip_binding);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded with the platform default charset before it is parsed as
					// JSON.
					String response = new String(responseBody);
					LogUtils.d("bindphone", response);
					JSONObject jsonObject = new JSONObject(response);
					// optBoolean gives false when "status" is missing, so such a response takes
					// the error branch.
					boolean status = jsonObject.optBoolean("status");
					if (status) {
						MobclickAgent.onEvent(BindMobliePhoneActivity.this, "email_bind_phone_sucess");
						// RESULT_OK tells the calling activity that the binding succeeded.
						setResult(RESULT_OK);
						finish();
					} else {
						// optInt gives 0 when "code" is absent, and any code other than 1005 or
						// 2015 shows no message at all.
						int errorCode = jsonObject.optInt("code");
						switch (errorCode) {
						case 1005:
							ToastUtils.showShort(BindMobliePhoneActivity.this, R.string.tip_verifycode_error);
							break;
						case 2015:
							ToastUtils.showShort(BindMobliePhoneActivity.this, R.string.tip_phone_has_binding);
							break;
						}
					}
				} catch (JSONException e) {
					// A malformed body is only logged here, and the user sees no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtils.getInstance().dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ProgressDialogUtils.getInstance().dismiss();
			}
		});
	}
	
	/**
	 * Checks run in order: empty phone, phone pattern via RegexUtils.checkMobile, then empty code.
	 * The first failure shows one toast and returns false. The code's content is only checked for
	 * emptiness.
	 */
	private boolean checkInput(String phone, String code) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShort(BindMobliePhoneActivity.this, R.string.tip_phone_can_not_be_empty);
			return false;
		}
		if (!RegexUtils.checkMobile(phone)) {
			ToastUtils.showShort(BindMobliePhoneActivity.this, R.string.tip_phone_regex_not_right);
			return false;
		}

		if (TextUtils.isEmpty(code)) {
			ToastUtils.showShort(BindMobliePhoneActivity.this, R.string.tip_please_input_code);
			return false;
		}
		return true;
		
	}
}
