/*
 * Registers an account from a phone number, an SMS verification code and a password.
 * VerifyCodeManager, built in initData around the phone field and the send-code button, requests
 * the code. register posts the phone, the value Utils.getUserNameFormat derives from it, the
 * password and the code to the phone register endpoint. A failed reply's numeric code goes
 * straight to handleRegisterResult, which maps known codes to specific tips. Code 0 is the success
 * path, which stores login name, id, token, an MD5 of the password and the login flag. initData
 * also applies night colors when the stored reader-mode flag is set, which requires the views
 * found in initViews.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.JsonResponseHandler;
import com.cynerel.ireader.http.RequestParamsHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.util.VerifyCodeManager;
import com.cynerel.ireader.view.CleanEditText;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpByPhoneActivity extends TitleBarActivity implements View.OnClickListener{

    private CleanEditText phoneEdit;
    private CleanEditText passwordEdit;
    private CleanEditText verifyCodeEdit;

    /**
     * Send-code button, also handed to VerifyCodeManager together with the phone field.
     */
    private Button getVerifiCodeButton;

    /**
     * Created in initData, after initViews has found the phone field and the button it wraps.
     */
    private VerifyCodeManager codeManager;
    private Button createBtn;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_register_by_phone);
        setDefaultTitleBar("注册示例阅读");
    }

    @Override
    protected void initViews() {
        createBtn = (Button) findViewById(R.id.btn_create_account);
        phoneEdit = (CleanEditText) findViewById(R.id.et_phone);
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        verifyCodeEdit = (CleanEditText) findViewById(R.id.et_verifiCode);
        verifyCodeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEdit = (CleanEditText)findViewById(R.id.et_password);
        // Each setImeOptions call sets the whole option value, so the GO set next replaces this
        // DONE. The listener below accepts either action.
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO){
                    clickRegister();
                }
                // Returning false leaves the keyboard's default handling of the action in place.
                return false;
            }
        });
        getVerifiCodeButton = (Button) findViewById(R.id.btn_send_verifi_code);
        getVerifiCodeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Depends on phoneEdit and getVerifiCodeButton, which initViews assigns, so initViews must
        // have run first.
        codeManager = new VerifyCodeManager(this, phoneEdit,getVerifiCodeButton);
        // A stored true for "key_reader_mode" selects the night color scheme.
        changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_send_verifi_code:
                codeManager.getVerifyCode(1);
                break;
            case R.id.iv_cancel:
                // Reports RESULT_CANCELED to the caller, in contrast to the RESULT_OK set on
                // success.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_create_account:
                MobclickAgent.onEvent(this, "click_register");
                clickRegister();
                break;
            case R.id.tv_user_rule:
                MobclickAgent.onEvent(this, "click_user_rule");
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", "http://www.reader-news.example/ireader_mobile_protocol.html");
                intent.putExtra("title", getString(R.string.user_rule));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void clickRegister() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
        } else {
            register();
        }
    }

    private void register() {
        // Unlike the email screen, all three inputs are trimmed before validation and sending, so
        // surrounding spaces are dropped.
        final String phone = phoneEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (!checkInput(phone, password, verifyCode)) {
            return;
        }
        HttpRequestHelper.getInstance(this).getHttpRequestAsync(this,
                "https://www.reader-news.example/mobile/register_by_phone",
                RequestParamsHelper.getPhoneRegisterParams(Utils.getUserNameFormat(phone), phone, password, verifyCode),
                new JsonResponseHandler(this, getString(R.string.tip_commiting)) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.d("signup success", "status=" + response.optBoolean("status"));
                        try {
                            // A missing "status" reads as false and takes the failure branch.
                            boolean isSignUpSuccess = response.optBoolean("status");
                            if (isSignUpSuccess) {
                                String loginName = response.optString("loginname");
                                String userId = response.optString("id");
                                String token = response.optString("token");
                                // Joined with commas so handleRegisterResult can split them back
                                // into login name, id and token.
                                String msgString = loginName + "," + userId + "," + token;
                                // getString throws JSONException when "phone" or "username" is
                                // absent. The catch below only prints it, so no toast appears and
                                // the screen stays open.
                                GlobalSettings.savePhone(SignUpByPhoneActivity.this,
                                        response.getString("phone"));
                                GlobalSettings.saveUserName(SignUpByPhoneActivity.this,
                                        response.getString("username"));
                                handleRegisterResult(0, msgString);
                            } else {
                                int code = response.optInt("code");
                                // The server's code is passed on unchanged, and the switch in
                                // handleRegisterResult picks the matching tip.
                                handleRegisterResult(code, response.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    /**
     * Case 0 is success, with data being the comma-joined string from onSuccess. Codes 2008, 14
     * and 1005 each show a specific tip. 2007 and 1001 do nothing. Any other code shows the
     * generic failure toast and logs a failed analytics event.
     */
    private void handleRegisterResult(int result, String data) {
        switch (result) {
            case 0:
                try {
                    // Fewer than three comma-separated parts makes msgs[2] throw. The outer catch
                    // absorbs it before any value is saved, so no toast is shown and the screen
                    // stays open.
                    String[] msgs = data.split(",");
                    String loginName = msgs[0];
                    String userID = msgs[1];
                    String token = msgs[2];
                    GlobalSettings.saveLoginName(this, loginName);
                    GlobalSettings.saveUserID(this, userID);
                    GlobalSettings.saveUserToken(this, token);
                    GlobalSettings.saveLoginStatus(this, true);
                    try {
                        // Stores an MD5 of the password field's current text rather than the value
                        // that was sent. A hashing failure is caught here, so the success toast,
                        // result and finish still run.
                        GlobalSettings.saveUserPassword(this, MD5Utils.getStringMD5(passwordEdit.getText().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, R.string.tip_register_success, Toast.LENGTH_SHORT)
                            .show();
                    MobclickAgent.onEvent(this, "register", "success");
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2008:
                //用户不存在
                ToastUtils.showShort(this,R.string.tip_phone_not_exist);
                break;
            // These two codes produce neither a toast nor an analytics event.
            case 2007:
            case 1001:
                break;
            case 14:
                //手机号已经注册
                ToastUtils.showShort(this, R.string.tip_phone_exist_please_login);
                break;
            case 1005:
                //验证码不正确
                ToastUtils.showShort(this, R.string.tip_verifycode_not_right);
                break;
            default:
                ToastUtils.showShort(this, getString(R.string.register_fail));
                MobclickAgent.onEvent(this, "register", "failed");
                break;
        }
    }

    /**
     * Checks run in order: phone empty, phone format, code present, then password length of 6 to
     * 32. The first failure shows its toast and returns false. For example, a 5-character password
     * with a valid phone and code fails only the last check. The verification code is checked for
     * presence only.
     */
    private boolean checkInput(String phone, String password, String verifyCode) {
        if (TextUtils.isEmpty(phone)) {
            // 手机号为空
            ToastUtils.showShort(this, R.string.tip_phone_can_not_be_empty);
        } else if (!RegexUtils.checkMobile(phone)) {
            // 手机号格式不正确
            ToastUtils.showShort(this, R.string.tip_phone_regex_not_right);
        } else if (TextUtils.isEmpty(verifyCode)) {
            //验证码为空
            ToastUtils.showShort(this, R.string.tip_please_input_code);
        } else if (password.length() < 6 || password.length() > 32
                || TextUtils.isEmpty(password)) {
            //密码需为6~32位
            ToastUtils.showShort(this, R.string.tip_please_input_6_32_password);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Only applies night colors; when isNightMode is false nothing is changed and the layout's own
     * colors remain.
     */
    private void changeReadMode(boolean isNightMode) {
        if (isNightMode) {
            findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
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

            createBtn.setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.tv_user_rule)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.white));
            // In night mode the separator line is removed from layout entirely, and the phone row
            // gets the same night background as the edit fields.
            findViewById(R.id.line).setVisibility(View.GONE);
            findViewById(R.id.layout_phone).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
        }
    }
}
