/*
 * Collects a feedback message and, when the user has no stored login phone, a contact account,
 * then submits them with a device summary. sendFeedback validates the input and calls uploadLog,
 * which appends the feedback to a local log file and uploads it when log sending is enabled, then
 * feedback, which posts the message and reports the result with toasts and a progress dialog.
 * initViews hides the account field for a logged-in user with a phone, and sendFeedback branches
 * on that visibility. changeReadMode recolours accountEdit and feedbackContent, so those fields
 * must be set by initViews before initData runs.
 */
package com.cynerel.ireader.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.UploadLogAsync;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于用户反馈的界面
 */
public class FeedbackActivity extends TitleBarActivity implements View.OnClickListener {
	/**
	 * Hidden when the user is logged in with a stored phone; its visibility decides which branch
	 * sendFeedback takes.
	 */
	private EditText accountEdit = null;
	private EditText feedbackContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 发送反馈意见
	 */
	public void sendFeedback() {
		String feedbackMsg = feedbackContent.getText().toString();

		// Checks run in order: account non-blank, account matching a phone or email pattern, then
		// message non-blank; the first failure shows a toast and nothing is sent.
		if (accountEdit.getVisibility() == View.VISIBLE) {
			String account = accountEdit.getText().toString();

			if (account == null || account.trim().equals("")) {

				Toast.makeText(this, R.string.tip_account_empty, Toast.LENGTH_LONG).show();
			} else if (!RegexUtils.checkPhone(account) && !RegexUtils.checkEmail(account)) {

				Toast.makeText(this, R.string.tip_account_regex_not_right, Toast.LENGTH_LONG).show();
			} else if (feedbackMsg == null || feedbackMsg.trim().equals("")) {

				Toast.makeText(this, R.string.tip_wirte_more_words, Toast.LENGTH_LONG).show();
			} else {
				String deviceInfos = getDeviceInfo();
				LogUtils.d("deviceInfo", deviceInfos);
				uploadLog(feedbackMsg, account);
				feedback(account, feedbackMsg, deviceInfos);
			}
		} else if (feedbackMsg == null || feedbackMsg.trim().equals("")) {

			Toast.makeText(this, R.string.tip_wirte_more_words, Toast.LENGTH_LONG).show();
		} else {
			// With the account field hidden, the stored phone is sent as the contact.
			String deviceInfos = getDeviceInfo();
			String phone = GlobalSettings.getPhone(this);
			LogUtils.d("deviceInfo", deviceInfos);
			uploadLog(feedbackMsg, phone);
			feedback(phone, feedbackMsg, deviceInfos);
		}
	}

	public void uploadLog(String feedbackMsg, String phone) {
		// Runs only when the send-log status is 1; if the log file does not exist yet it is just
		// created empty and nothing is uploaded this time.
		File dir = new File(UploadLogAsync.PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File log = new File(UploadLogAsync.ABOLUTE_PATH);

		if (log != null) {

			int status = GlobalSettings.getSendLogStatus(this);

			if (status == 1) {

				try {
					if (!log.exists()) {
						log.createNewFile();
					} else {
						// Opened in append mode, so each submission adds a block of phone,
						// message, device info and a blank line after the earlier entries before
						// the whole file is uploaded.
						PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(log, true)));
						pw.println("电话号码：" + phone);
						pw.println("反馈内容：");
						pw.println(feedbackMsg);
						pw.println(getDeviceInfo());
						pw.println();
						pw.close();
						HttpRequestHelper
								.getInstance(FeedbackActivity.this)
								.uploadLog(this, log,
										new UploadLogAsync(this));
					}

				} catch (Exception e) {
					Log.e("feedback", "dump crash info failed");
				}
			}

		}
	}

	/**
	 * 发送反馈消息
	 */
	public void feedback(String phone, String feedbackMsg, String deviceInfos) {

		// The progress dialog appears at request start and is dismissed on failure or on a success
		// with a non-null body.
		HttpRequestHelper.getInstance(this).getFeedback(this, phone, feedbackMsg, deviceInfos,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtils.getInstance().show(FeedbackActivity.this, getString(R.string.sending));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String responseString;
						if (responseBody != null) {
							responseString = new String(responseBody);
							JSONObject response;
							try {
								response = new JSONObject(responseString);

								// An rtcode of 1 clears both fields and reports success. A missing
								// "rtcode" or "source" key throws JSONException, so no toast is
								// shown but the dialog is still dismissed.
								int returnCode = response.getInt("rtcode");
								response.getString("source");
								if (returnCode == 1) {
									accountEdit.setText("");
									feedbackContent.setText("");
									Toast.makeText(FeedbackActivity.this, R.string.tip_feedback_success,
											Toast.LENGTH_LONG).show();
									MobclickAgent.onEvent(FeedbackActivity.this, "feed_back", "success");
								} else {
									Toast.makeText(FeedbackActivity.this, R.string.tip_send_fail, Toast.LENGTH_LONG)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ProgressDialogUtils.getInstance().dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(FeedbackActivity.this, R.string.tip_send_fail, Toast.LENGTH_LONG).show();
						ProgressDialogUtils.getInstance().dismiss();
					}

				});
	}

	/**
	 * get device information
	 */
	private String getDeviceInfo() {

		// Builds "Key:value; " pairs; an exception part way through stops further appending and
		// returns the text gathered so far.
		StringBuilder stringBuilder = new StringBuilder();

		try {
			String appVersion = (String) getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			stringBuilder.append("AppVersion:" + appVersion + "; ");

			String model = android.os.Build.MODEL;
			stringBuilder.append("Device:" + model + "; ");

			stringBuilder.append("ROM Release:" + android.os.Build.VERSION.RELEASE + "; ");

			stringBuilder.append("SDK:" + android.os.Build.VERSION.SDK_INT + "; ");

			stringBuilder.append("Manufacturer:" + android.os.Build.MANUFACTURER + "; ");

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			stringBuilder.append("NetworkOperator:" + tm.getNetworkOperatorName() + "; ");
			stringBuilder.append("NetworkType:" + tm.getNetworkOperatorName() + "; ");
			// Phone types other than GSM, CDMA and none add no PhoneType entry.
			switch (tm.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_GSM:
				stringBuilder.append("PhoneType:GSM; ");
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				stringBuilder.append("PhoneType:CDMA; ");
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				stringBuilder.append("PhoneType:Unknown; ");
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringBuilder.toString();

	}

	protected void setActivityContentView() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void initViews() {
		setBothTitleBar(getString(R.string.feedback), getString(R.string.commit));
		accountEdit = (EditText) getView(R.id.et_contact);
		feedbackContent = (EditText) getView(R.id.et_feedback);
		boolean isLogined = GlobalSettings.getLoginStatus(this);
		String phone = GlobalSettings.getPhone(this);
		// The account field is hidden only when both the login flag is set and a phone is stored.
		if (isLogined && !TextUtils.isEmpty(phone)) {
			accountEdit.setVisibility(View.GONE);
		}
		feedbackContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done on the keyboard submits; returning false still lets the default
				// editor action run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendFeedback();
				}
				return false;
			}
		});

	}

	@Override
	protected void initData() {
		// Night mode is read from the "key_reader_mode" preference; day mode keeps the layout's
		// own colours.
		boolean isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
		changeReadMode(isNightMode);
	}

	private void changeReadMode(boolean isNightMode) {
		if (isNightMode) {
			findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			accountEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			feedbackContent.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			accountEdit.setTextColor(getResources().getColor(R.color.night_list_article_title));
			feedbackContent.setTextColor(getResources().getColor(R.color.night_list_article_title));
			getmTitleBar().setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			findViewById(R.id.line).setVisibility(View.GONE);
			setBothRightTitleBar(getString(R.string.feedback), getString(R.string.commit));
		}
	}

	@Override
	public void onClickRight() {
		super.onClickRight();
		sendFeedback();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
