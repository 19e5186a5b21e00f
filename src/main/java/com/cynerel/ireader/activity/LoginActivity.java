/*
 * Runs the sign-in screen, which has two routes that both end in loginSuccess. The account route
 * goes through clickLogin, checkInput and getSalt. getSalt fetches and stores a salt for the
 * account and hands it to executeLogin, whose reply is saved by parseResponeAndSaveInfo and routed
 * by handelLoginResult on a numeric code. The third-party route goes through loginThirdPlatform
 * for OAuth, then getUserInfo(platform) for the profile, then a server lookup whose
 * GetUserBySnsResponse stores the returned user. Callbacks write shared fields such as uid, sns
 * and isBindingPhone, and onActivityResult finishes the registration, phone-binding and SSO flows
 * that child screens return to.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.event.LoginSuccess;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetUserInfoAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.JsonResponseHandler;
import com.cynerel.ireader.http.RequestParamsHelper;
import com.cynerel.ireader.util.KeyboardUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ShareUtils;
import com.cynerel.ireader.util.SpUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.CleanEditText;
import com.cynerel.ireader.view.SeleteGetPasswordWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity
 * 
 * @ClassName: LoginActivity
 */
public class LoginActivity extends TitleBarActivity implements View.OnClickListener {

	/**
	 * Log tag for the password-login response and the OAuth callbacks.
	 */
	private static final String TAG = "loginActivity";

	/** 邮箱和用户名登录时EditText */
	private CleanEditText accountEdit;
	/** 密码登录时EditText */
	private CleanEditText passwordEdit;

	/** Third login param */
	private String accessToken;
	/**
	 * Written by the OAuth onComplete callback, together with accessToken and uid.
	 */
	private String expires_in;
	/**
	 * A non-empty uid is the condition for moving from OAuth to fetching the platform profile.
	 */
	private String uid;

	/**
	 * Platform name sent to the server lookup, set per platform in getUserInfo(platform) to
	 * "sina", "qzone" or "wxsession".
	 */
	private String sns;

	/**
	 * 请求码：跳转到注册页面
	 */
	public static final int REQUEST_CODE_TO_REGISTER = 1;
	/**
	 * 请求码：跳转到通过手机找回密码
	 */
	public static final int REQUEST_CODE_TO_FINDBACK_PWD_BY_PHONE = 2;
	/**
	 * 请求码：跳转到通过邮箱找回密码
	 */
	public static final int REQUEST_CODE_TO_FINDBACK_PWD_BY_EMAIL = 3;
	/**
	 * 请求码：离开此页面前，检测用户是否绑定手机
	 */
	public static final int REQUEST_CODE_TO_BINDING_PHONE = 4;

	/**
	 * Read from the launching intent, with -1 when no extra is present; onActivityResult uses its
	 * own parameter of the same name instead.
	 */
	private int requestCode;

	/**
	 * 是否绑定手机
	 */
	private boolean isBindingPhone;
	/**
	 * Recoloured by changeReadMode along with the edit texts and divider lines.
	 */
	private Button btnLogin;
	private SeleteGetPasswordWindow forgetWindow;// 忘记密码时，有邮箱还是手机的选择的popwindow
	/**
	 * One controller per activity, so the OAuth request and the SSO handler lookup in
	 * onActivityResult go through the same instance.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private RelativeLayout layoutRoot;
	private View line1;
	private View line2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_login);
		setDefaultTitleBar("登录南方周末");
	}

	@Override
	protected void initViews() {
		// Kept as a field so changeReadMode can recolour the screen background.
		layoutRoot = (RelativeLayout) findViewById(R.id.layout_root);

		btnLogin = (Button) findViewById(R.id.btn_login);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		accountEdit = (CleanEditText) findViewById(R.id.et_email_phone);
		{
			accountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		// Shows the account text as typed, unlike the masked password field below.
		accountEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		passwordEdit = (CleanEditText) findViewById(R.id.et_password);
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		{
			// This call replaces the DONE option set just above, so the keyboard shows GO; the
			// listener still treats DONE the same way.
			passwordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
		}
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both GO and DONE start the same login path as the button, including the network
				// check.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// 在键盘上显示"前往"按钮,并且点击后的逻辑
					clickLogin();
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 在键盘上显示"完成"按钮,并且点击后的逻辑
					clickLogin();
				}
				// Returning false leaves the action unconsumed, so the framework still runs its
				// default handling after clickLogin has started.
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// Platforms are configured here, before any third-party button can be tapped.
		ShareUtils.configPlatforms(this);
		requestCode = getIntent().getIntExtra("requestCode", -1);
		// changeReadMode uses views assigned in initViews, so it relies on initViews having
		// already run.
		changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Also receives clicks from forgetWindow's buttons, because the window is built with this
		// activity as its listener.
		switch (v.getId()) {
		case R.id.iv_cancel:
			finish();
			break;
		case R.id.btn_login:
			MobclickAgent.onEvent(this, "click_login");
			clickLogin();
			break;
		case R.id.iv_wechat:
			MobclickAgent.onEvent(this, "click_third_login", "weixin");
			// The WEIXIN route only starts when the client app is installed; otherwise a toast is
			// shown and nothing else happens.
			if (!Utils.isWeixinAvilible(this)) {
				ToastUtils.showShort(this, getString(R.string.no_install_wechat));
			} else {
				loginThirdPlatform(SHARE_MEDIA.WEIXIN);
			}
			break;
		case R.id.iv_qq:
			MobclickAgent.onEvent(this, "click_third_login", "qq");
			if (!Utils.isQQClientAvailable(this)) {
				ToastUtils.showShort(this, getString(R.string.no_install_qq));
			} else {
				// The QQ button authorises through the QZONE constant, which getUserInfo(platform)
				// maps to "qzone".
				loginThirdPlatform(SHARE_MEDIA.QZONE);
			}
			break;
		case R.id.iv_sina:
			MobclickAgent.onEvent(this, "click_third_login", "sina");
			// SINA goes straight to OAuth with no installed-client check.
			loginThirdPlatform(SHARE_MEDIA.SINA);
			break;
		case R.id.tv_create_account:
			MobclickAgent.onEvent(this, "click_register");
			enterRegister();
			break;
		case R.id.tv_forget_password:
			MobclickAgent.onEvent(this, "click_forget_pwd");
			clickForgetPassword();
			break;
		case R.id.btn_by_phone:
			MobclickAgent.onEvent(this, "click_forget_pwd_phone");
			// The chooser is dismissed before the recovery screen opens, so it does not stay over
			// the login page.
			forgetWindow.dismiss();
			Intent intent = new Intent(LoginActivity.this, FindbackPwdByPhoneActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TO_FINDBACK_PWD_BY_PHONE);
			break;
		case R.id.btn_by_email:
			MobclickAgent.onEvent(this, "click_forget_pwd_mail");
			forgetWindow.dismiss();
			Intent intent2 = new Intent(LoginActivity.this, FindbackPwdByEmailActivity.class);
			startActivityForResult(intent2, REQUEST_CODE_TO_FINDBACK_PWD_BY_EMAIL);
			break;
		default:
			break;
		}
	}

	private void clickForgetPassword() {
		// Built once on first use and reused for later taps.
		if (forgetWindow == null) {
			forgetWindow = new SeleteGetPasswordWindow(this, this);
		}
		// Shown anchored to the bottom centre of the root layout.
		forgetWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void clickLogin() {
		// The network check comes before validation, so with no network even empty fields produce
		// only the network toast.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
		} else {
			login();
		}
	}

	/**
	 * 使用邮箱或电话号码登录
	 */
	private void login() {
		String account = accountEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// The salt request only goes out when checkInput accepts both values.
		if (checkInput(account, password)) {
			getSalt(account, password);

		}
	}

	/**
	 * 根据用户输入的邮箱或者手机号获得SALT值，然后用此SALT验证登录
	 * 
	 */
	private void getSalt(final String account, final String password) {
		// 获取SALT
		HttpRequestHelper.getInstance(this).getHttpRequestAsync(this, "http://www.weekly-reader.example/mobile/get_salt",
				RequestParamsHelper.getSaltParams(account), new JsonResponseHandler(this, getString(R.string.tip_loging)) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Calls the base handler first so its own success handling runs before the
						// salt is read.
						super.onSuccess(statusCode, headers, response);
						// optString gives "" when the reply has no salt key, and that empty value
						// is still passed on.
						String salt = response.optString("salt");
						// The salt is stored before the login request so it persists whether or
						// not the login succeeds.
						GlobalSettings.saveLoginSalt(LoginActivity.this, salt);
						// executeLogin is reached only from this success callback, so a failed
						// salt fetch never sends a login request.
						executeLogin(account, password, salt);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Failure handling is left entirely to JsonResponseHandler, and no login
						// request is made.
						super.onFailure(statusCode, headers, responseString, throwable);
					}
				});
	}

	/**
	 * 检察输入合法性<br/>
	 * 1,判断邮箱地址是否有效:用户输入邮箱或者电话
	 * 
	 * @param account
	 *            用户邮箱地址
	 * @param password
	 *            用户密码
	 * @return 输入是否合法
	 */
	public boolean checkInput(String account, String password) {
		// The account is checked first, so an empty account wins over an empty password;
		// whitespace-only counts as empty.
		if (account == null || account.trim().equals("")) {
			Toast.makeText(LoginActivity.this, R.string.tip_account_empty, Toast.LENGTH_LONG).show();
			return false;
		}
		// The password is checked only once the account matches an email or mobile pattern. For
		// example, "abc" with any password gets the format toast, and a valid email with "  " gets
		// the empty-password toast.
		if (RegexUtils.checkEmail(account) || RegexUtils.checkMobile(account)) {
			if (password == null || password.trim().equals("")) {
				Toast.makeText(LoginActivity.this, R.string.tip_password_can_not_be_empty, Toast.LENGTH_LONG).show();
				return false;
			}
		} else {
			Toast.makeText(LoginActivity.this, R.string.tip_account_regex_not_right, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 执行登录操作
	 * 
	 * @param account
	 *            账户
	 * @param password
	 *            密码
	 */
	private void executeLogin(String account, String password, String salt) {
		LogUtils.d("login", "https://www.weekly-reader.example/mobile/login");
		// The helper builds the request parameters from account, password and the salt fetched
		// just before.
		HttpRequestHelper.getInstance(this).postHttpRequestAsync("https://www.weekly-reader.example/mobile/login", RequestParamsHelper.getLoginParams(LoginActivity.this, account, password, salt),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog is shown on start and dismissed in onFinish, so it
						// closes whichever outcome arrives.
						ProgressDialogUtils.getInstance().show(LoginActivity.this, R.string.tip_requesting);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						ProgressDialogUtils.getInstance().dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
						// The body is decoded with the platform default charset before JSON
						// parsing.
						String response = new String(binaryData);
						LogUtils.d(TAG, response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// "status" decides success; "code" is only used on the failure branch.
							boolean isLoginSuccess = jsonObject.optBoolean("status");
							int code = jsonObject.optInt("code");
							if (isLoginSuccess) {
								// Must run before handelLoginResult because it sets
								// isBindingPhone, which case 2000 reads. 2000 is a local success
								// code, not one read from the reply.
								String msgString = parseResponeAndSaveInfo(jsonObject);
								handelLoginResult(2000, msgString);
							} else {
								String msg = jsonObject.optString("message");
								// The server's code is passed through, and of these only 2002 gets
								// a toast. The message is passed but handelLoginResult does not
								// read it.
								handelLoginResult(code, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
						// Any transport failure is mapped to the local code 2003, which shows the
						// retry-network toast.
						handelLoginResult(2003, null);
						ProgressDialogUtils.getInstance().dismiss();
					}

				});
	}

	/**
	 * 处理登录返回结果
	 * 
	 * @param resultCode
	 * @param msg
	 */
	private void handelLoginResult(int resultCode, String msg) {
		// 2000 and 2003 come from executeLogin itself and 2002 comes from the server; other codes
		// fall to default and show nothing. msg is not used by any case.
		switch (resultCode) {
		case 2000:
			try {
				MobclickAgent.onEvent(this, "login_success", "success");
				{
					// A bound phone completes login at once; otherwise the bind screen opens, and
					// login completes later through REQUEST_CODE_TO_BINDING_PHONE in
					// onActivityResult.
					if (isBindingPhone) {// 判断是否已绑定手机
						loginSuccess();
					} else {// 弹出框提示绑定手机
						enterBindPhoneActivity();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2003:
			ToastUtils.showShort(this, R.string.tip_network_error_try_again);
			break;
		case 2002:
			ToastUtils.showShort(this, "账号或密码错误，或邮箱未激活");
			MobclickAgent.onEvent(this, "login_success", "failed");
			break;
		default:
			break;
		}

	}

	/**
	 * 进入绑定手机Activity
	 */
	private void enterBindPhoneActivity() {
		MobclickAgent.onEvent(this, "email_bind_phone_popup");
		Intent intent = new Intent(LoginActivity.this, BindMobliePhoneActivity.class);
		// Only RESULT_OK from this screen leads to loginSuccess; other results leave the user on
		// the login page.
		startActivityForResult(intent, LoginActivity.REQUEST_CODE_TO_BINDING_PHONE);
	}

	/**
	 * 登录成功
	 */
	private void loginSuccess() {
		// Starts the asynchronous profile fetch before the activity finishes.
		getUserInfo();
		Toast.makeText(LoginActivity.this, R.string.tip_login_success, Toast.LENGTH_SHORT).show();
		// The login status is saved and the result set before the event is posted and the activity
		// finishes.
		GlobalSettings.saveLoginStatus(LoginActivity.this, true);
		setResult(RESULT_OK);
		// Lets subscribers on the default bus react to the login, posted before finish.
		EventBus.getDefault().post(new LoginSuccess());
		finish();
	}

	/**
	 * 进入注册Activity
	 */
	private void enterRegister() {
		Intent intent = new Intent(LoginActivity.this, SignUpByPhoneActivity.class);
		// RESULT_OK from registration is handled under REQUEST_CODE_TO_REGISTER in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_TO_REGISTER);
	}

	/**
	 * 进入忘记密码界面
	 */
	private void enterForgetPassword() {
		// Opens email recovery without asking for a result, unlike the chooser buttons in onClick.
		Intent intent = new Intent(LoginActivity.this, FindbackPwdByEmailActivity.class);
		startActivity(intent);
	}

	/**
	 * 友盟第三方登录
	 * 
	 * @param platform
	 */
	private void loginThirdPlatform(final SHARE_MEDIA platform) {
		// The progress dialog passes through these callbacks. onStart shows it; error, cancel or a
		// missing uid dismiss it; on success it stays up for getUserInfo(platform) to replace.
		mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				LogUtils.i(TAG, "onStart------" + Thread.currentThread().getId());
				ProgressDialogUtils.getInstance().show(LoginActivity.this, getString(R.string.tip_begin_oauth));
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				LogUtils.i(TAG, "onError------" + Thread.currentThread().getId());
				ToastUtils.showShort(LoginActivity.this, getString(R.string.oauth_fail));
				ProgressDialogUtils.getInstance().dismiss();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				LogUtils.i(TAG, "onComplete------" + value.toString());
				// SINA returns its token under "access_key" while the other platforms use
				// "access_token".
				if (platform == SHARE_MEDIA.SINA) {
					accessToken = value.getString("access_key");
				} else {
					accessToken = value.getString("access_token");
				}
				expires_in = value.getString("expires_in");
				uid = value.getString("uid");
				// The profile is only fetched when the OAuth bundle carries a non-empty uid.
				if ((value != null) && !TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				} else {
					ProgressDialogUtils.getInstance().dismiss();
					ToastUtils.showShort(LoginActivity.this, getString(R.string.oauth_fail));
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				LogUtils.i(TAG, "onCancel------" + Thread.currentThread().getId());
				ToastUtils.showShort(LoginActivity.this, getString(R.string.oauth_cancle));
				ProgressDialogUtils.getInstance().dismiss();
			}
		});
	}

	private void getUserInfo(final SHARE_MEDIA platform) {
		mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
				LogUtils.i("getUserInfo", "onStart------");
				// Dismisses the OAuth dialog and shows a new one, so the message changes to
				// "requesting" without two dialogs stacking.
				ProgressDialogUtils.getInstance().dismiss();
				ProgressDialogUtils.getInstance().show(LoginActivity.this, R.string.tip_requesting);
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				try {
					String sns_id = "";
					String sns_avatar = "";
					String sns_loginname = "";
					// A null or empty profile map ends the flow with a toast and the dialog
					// closed.
					if ((info == null) || (info.size() == 0)) {
						ProgressDialogUtils.getInstance().dismiss();
						ToastUtils.showShort(LoginActivity.this, getString(R.string.tip_oauth_fail));
						return;
					}
					LogUtils.i("third login", info.toString());
					// For SINA every field is optional, and a missing key leaves that field as "".
					if (platform == SHARE_MEDIA.SINA) {
						sns = "sina";
						if (info.get("uid") != null) {
							sns_id = info.get("uid").toString();
						}
						if (info.get("profile_image_url") != null) {
							sns_avatar = info.get("profile_image_url").toString();
						}
						if (info.get("screen_name") != null) {
							sns_loginname = info.get("screen_name").toString();
						}
					} else if (platform == SHARE_MEDIA.QZONE) {
						sns = "qzone";
						// QZONE needs a uid and stops here with a toast when it is absent.
						if (info.get("uid") == null) {
							ToastUtils.showShort(LoginActivity.this, getString(R.string.tip_oauth_fail));
							return;
						} else {
							sns_id = info.get("uid").toString();
						}
						// The avatar and name are read only when their keys are present, so
						// sns_avatar or sns_loginname may stay "".
						if (info.containsKey("profile_image_url")) {
							sns_avatar = info.get("profile_image_url").toString();
						}
						if (info.containsKey("screen_name")) {
							sns_loginname = info.get("screen_name").toString();
						}
					} else if (platform == SHARE_MEDIA.WEIXIN) {
						sns = "wxsession";
						// WEIXIN identifies the user by "openid" and reads avatar and name from
						// "headimgurl" and "nickname".
						sns_id = info.get("openid").toString();
						sns_avatar = info.get("headimgurl").toString();
						sns_loginname = info.get("nickname").toString();
					}
					// The third-party flag is stored before the server lookup is sent.
					SpUtils.putBoolean(LoginActivity.this, "third_login", true);
					LogUtils.e("info", sns + "," + sns_id + "," + sns_loginname);
					// sns_loginname is passed to the handler so it can stand in for a username the
					// server does not return.
					HttpRequestHelper.getInstance(LoginActivity.this).getUserBySns(LoginActivity.this, sns, sns_id, sns_avatar, sns_loginname, new GetUserBySnsResponse(sns_loginname));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 处理第三方登录返回的用户数据，成功时缓存并完成登录
	 */
	private class GetUserBySnsResponse extends AsyncHttpResponseHandler {

		/**
		 * Platform display name kept for use as a fallback username.
		 */
		private String sns_loginname = "";

		private GetUserBySnsResponse(String sns_loginname) {
			this.sns_loginname = sns_loginname;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			ToastUtils.showShort(LoginActivity.this, R.string.tip_network_error);
			ProgressDialogUtils.getInstance().dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			// The dialog is closed first on every success, including a null body.
			ProgressDialogUtils.getInstance().dismiss();
			if (binaryData == null) {
				return;
			} else {
				String response = new String(binaryData);
				LogUtils.d("binding response", response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					String id = jsonObject.optString("id");
					String loginName = jsonObject.optString("loginname");
					String username = jsonObject.optString("username");
					String email = jsonObject.optString("email");
					boolean status = jsonObject.optBoolean("status");
					String token = jsonObject.optString("token");
					// "status" false shows the login-fail toast and stores nothing.
					if (status) {
						GlobalSettings.saveEmail(LoginActivity.this, email);
						// Falls back to the platform name. For example, username "" and
						// sns_loginname "Reader" stores "Reader".
						if (TextUtils.isEmpty(username)) {
							username = sns_loginname;
						}
						GlobalSettings.saveUserName(LoginActivity.this, username);
						GlobalSettings.saveLoginName(LoginActivity.this, loginName);
						GlobalSettings.saveUserID(LoginActivity.this, id);
						GlobalSettings.saveUserToken(LoginActivity.this, token);
						GlobalSettings.saveAvatar(LoginActivity.this, jsonObject.optString("avatar_url"));
						// Marks the session as third-party; parseResponeAndSaveInfo sets this to
						// false for password logins.
						GlobalSettings.saveIsThirdPlatformLogin(LoginActivity.this, true);
						// This route goes straight to loginSuccess, with no isBindingPhone check.
						loginSuccess();
					} else {
						ToastUtils.showShort(LoginActivity.this, getString(R.string.tip_login_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 第三方登录授权
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		// Each result is first offered to the SDK's SSO handler for its request code, so OAuth
		// listeners get their callbacks before this activity's own handling.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case REQUEST_CODE_TO_REGISTER:// 注册成功，直接关闭本页面
			// After registration, the profile fetch starts and the page closes with RESULT_OK, but
			// without the login status or event that loginSuccess sets.
			if (resultCode == RESULT_OK) {
				// 获取用户信息
				getUserInfo();
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_CODE_TO_BINDING_PHONE:// 绑定手机成功，登录成功
			if (resultCode == RESULT_OK) {
				// Phone binding succeeded, so login finishes the same way as an already-bound
				// account.
				loginSuccess();
			}
			break;
		default:
			break;
		}
		// Any cancelled child screen hides the keyboard after a 300 ms delay, whatever the request
		// code.
		if (resultCode == RESULT_CANCELED) {
			// 延迟执行,避免onActivityResult调用与向Activity attachToWindow重复执行
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					KeyboardUtils.hideSoftKeyboard(LoginActivity.this, accountEdit);
				}
			}, 300);
		}
	}

	/**
	 * 解析登录返回的数据,并缓存
	 * 
	 * @param jsonObject
	 * @return 登录名、用户ID和token，以逗号分隔
	 */
	private String parseResponeAndSaveInfo(JSONObject jsonObject) {
		// For example, loginname "alice", id "42" and token "t" give "alice,42,t". The value is
		// passed on as msg, which case 2000 does not read.
		String msgString = jsonObject.optString("loginname") + "," + jsonObject.optString("id") + "," + jsonObject.optString("token");
		String phone = jsonObject.optString("phone");
		// optString gives "" for a missing key and "null" for a JSON null, so both count as no
		// bound phone.
		if ((phone == null) || "".equals(phone) || "null".equals(phone)) {
			isBindingPhone = false;
		} else {
			isBindingPhone = true;
		}

		GlobalSettings.saveEmail(LoginActivity.this, jsonObject.optString("email"));
		// The raw phone value is stored even when it is "" or "null".
		GlobalSettings.savePhone(LoginActivity.this, jsonObject.optString("phone"));
		GlobalSettings.saveUserName(LoginActivity.this, jsonObject.optString("username"));
		GlobalSettings.saveLoginName(LoginActivity.this, jsonObject.optString("loginname"));
		GlobalSettings.saveUserID(LoginActivity.this, jsonObject.optString("id"));
		GlobalSettings.saveUserToken(LoginActivity.this, jsonObject.optString("token"));
		GlobalSettings.saveAvatar(LoginActivity.this, jsonObject.optString("avatar_url"));
		GlobalSettings.saveIsThirdPlatformLogin(LoginActivity.this, false);
		try {
			// Stores the MD5 of the password field's current text; a hashing failure is only
			// printed, and login continues.
			GlobalSettings.saveUserPassword(LoginActivity.this, MD5Utils.getStringMD5(passwordEdit.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgString;
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		// Passes a GetUserInfoAsync handler built with the database helper from
		// DBHelper.getHelper.
		HttpRequestHelper.getInstance(this)
				.getUserProperties(this, new GetUserInfoAsync(this, DBHelper.getHelper(this)));
	}

	private void changeReadMode(boolean isReadNightMode) {
		// true applies the dark background, white text and lines, and hides line and line3; false
		// restores the light colours and shows them again.
		if (isReadNightMode) {
			layoutRoot.setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
			accountEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			passwordEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			accountEdit.setHintTextColor(getResources().getColor(R.color.white));
			passwordEdit.setHintTextColor(getResources().getColor(R.color.white));
			accountEdit.setTextColor(getResources().getColor(R.color.white));
			passwordEdit.setTextColor(getResources().getColor(R.color.white));
			btnLogin.setTextColor(getResources().getColor(R.color.white));
			line1.setBackgroundColor(getResources().getColor(R.color.white));
			line2.setBackgroundColor(getResources().getColor(R.color.white));
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.line3).setVisibility(View.GONE);

		} else {
			layoutRoot.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));

			accountEdit.setBackgroundColor(getResources().getColor(R.color.white));
			passwordEdit.setBackgroundColor(getResources().getColor(R.color.white));
			accountEdit.setHintTextColor(getResources().getColor(R.color.text_969696));
			passwordEdit.setHintTextColor(getResources().getColor(R.color.text_969696));
			accountEdit.setTextColor(getResources().getColor(R.color.text_333333));
			passwordEdit.setTextColor(getResources().getColor(R.color.text_333333));
			btnLogin.setTextColor(getResources().getColor(R.color.text_5c5c5c));
			line1.setBackgroundColor(getResources().getColor(R.color.text_969696));
			line2.setBackgroundColor(getResources().getColor(R.color.text_969696));
			findViewById(R.id.line).setVisibility(View.VISIBLE);
			findViewById(R.id.line3).setVisibility(View.VISIBLE);
		}

	}
}
