/*
 * Static builders for the RequestParams of the salt, login, registration and comment requests,
 * each adding the shared format and platform values from URLHelper. Login and registration tokens
 * are MD5 digests made with MD5Utils, and registration passwords are sent Base64-encoded.
 */
package com.cynerel.ireader.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.ireader.util.Utils;
import com.loopj.android.http.RequestParams;

/**
 * 构造请求参数
 */
public class RequestParamsHelper {
	
	public static RequestParams getSaltParams(String userName){
		RequestParams params = new RequestParams();
		params.put("user", userName);
		params.put("format", URLHelper.FORMAT_JSON);
		params.put("platform", URLHelper.PLATFORM);
		return params;
	}
	
	/**
	 * 登录请求参数
	 * @param context
	 * @param username
	 * @param password
	 * @param salt
	 */
	public static RequestParams getLoginParams(Context context, String username, String password, String salt){
		RequestParams params = new RequestParams();
		try {
			
			params.put("user", username);
			params.put("format", URLHelper.FORMAT_JSON);
			params.put("token", getLoginToken(username, password, salt));
			// If the package lookup throws, this put and the platform put after it are skipped, so
			// the params come back without version and platform.
			params.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			params.put("platform", URLHelper.PLATFORM);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	public static String getLoginToken(String username, String password, String salt) {
		
		String token = null;
		try {
			// The password is hashed on its own first, then placed between username and salt and
			// hashed again. For user "bob", password "pw" and salt "s", the token is MD5 of "bob"
			// + MD5("pw") + "s". A thrown exception leaves the token null.
			token = MD5Utils.getStringMD5(username + MD5Utils.getStringMD5(password) + salt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	/**
	 * 注册请求参数
	 * @param email
	 * @param password
	 * @return
	 */
	public static RequestParams getRegistParams(String email, String password){
		final String SECONDKEY = "YOUR_SECOND_KEY";
		RequestParams params = new RequestParams();
		String basePass;
		try {
			// Base64.DEFAULT wraps long output and ends it with a newline, and that text is what
			// goes out as password.
			basePass = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
			params.put("email", email);
			params.put("format", URLHelper.FORMAT_JSON);
			params.put("platform", URLHelper.PLATFORM);
			// The token uses the plain password, not the encoded one, with SECONDKEY appended.
			params.put("token", MD5Utils.getStringMD5(email + password + SECONDKEY));
			params.put("password", basePass);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}
	
	/**
	 * 手机号注册请求参数
	 * @param userName
	 * @param phoneNumber
	 * @param password
	 * @param verifyCode
	 * @return
	 */
	public static RequestParams getPhoneRegisterParams(String userName, String phoneNumber, String password, String verifyCode){
		final String SECONDKEY = "YOUR_SECOND_KEY";
		RequestParams params = new RequestParams();
		String basePass;
		try {
			basePass = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
			params.put("phone", phoneNumber);
			params.put("format", URLHelper.FORMAT_JSON);
			params.put("username", userName);
			params.put("platform", URLHelper.PLATFORM);
			// Built like the email registration token, with the phone number in place of the
			// email.
			params.put("token", MD5Utils.getStringMD5(phoneNumber + password + SECONDKEY));
			params.put("code", verifyCode);
			params.put("password", basePass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("phoneRegister", URLHelper.SINGUP_BY_PHONE);
		return params;
	}
	
	/**
	 * 评论数据请求参数
	 * @param context
	 * @param link_id
	 * @param contentId
	 * @param commentId
	 * @param comment
	 * @return
	 */
	public static RequestParams getCommentParams(Context context,String link_id, String contentId, String commentId, String comment){
		RequestParams params = new RequestParams();
		params.put("user", GlobalSettings.getLoginName(context));
		params.put("token", GlobalSettings.getUserToken(context));
		params.put("link_id", link_id);
		params.put("content_id", contentId);
		params.put("comment_content", comment);
		params.put("platform", URLHelper.PLATFORM);
		params.put("format", URLHelper.FORMAT_JSON);
		// A null or empty commentId leaves parent_id out of the request.
		if (!TextUtils.isEmpty(commentId)) {
			params.put("parent_id", commentId);
		}
		params.put("version", Utils.getAppVersionName(context));
		return params;
	}

}
