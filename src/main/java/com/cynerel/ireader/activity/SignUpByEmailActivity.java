/*
 * Lets a user create an account from an email and a password typed twice. The input is checked
 * locally, then sent to the register endpoint as an asynchronous request. The JSON reply is
 * reduced to one of three result codes, which handleRegisterResult acts on. The create button and
 * the keyboard's Done action on the second password field both lead to clickRegister, which checks
 * the network before calling register. On success the login name, id, token and login flag are
 * saved to GlobalSettings, the result is set to RESULT_OK and the screen closes. initViews must
 * run before register, since it looks up the fields that register reads.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.JsonResponseHandler;
import com.cynerel.ireader.http.RequestParamsHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.view.CleanEditText;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpByEmailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Result codes passed to handleRegisterResult. SIGNUP_EXIST is chosen when a failed reply
     * carries code 3, and SIGNUP_FAIL covers every other failure, including parse and network
     * errors.
     */
    private final static int SIGNUP_SUCCESS = 0;

    private final static int SIGNUP_FAIL = 1;

    private final static int SIGNUP_EXIST = 3;

    private CleanEditText emailEdit;
    private CleanEditText passwordEdit;
    private CleanEditText passwordAgainEdit;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_register_by_email);
        setTitleBarGone();
    }

    @Override
    protected void initViews() {
        emailEdit = (CleanEditText) findViewById(R.id.et_email);
        // The HideReturnsTransformationMethod keeps the email shown as typed, while both password
        // fields use PasswordTransformationMethod and mask their text.
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEdit = (CleanEditText)findViewById(R.id.et_password);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordAgainEdit = (CleanEditText)findViewById(R.id.et_password_again);
        passwordAgainEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Done on the last field submits just as the create button does. Returning false leaves
        // the keyboard's default handling of the action in place.
        passwordAgainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    clickRegister();
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only these three view ids are handled; a click on any other view has no effect.
        switch(v.getId()){
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.btn_create_account:
                MobclickAgent.onEvent(this, "click_register");
                clickRegister();
                break;
            case R.id.tv_user_rule:
                MobclickAgent.onEvent(this, "click_user_rule");
                // Opens the user agreement in BrowserActivity, which receives the page address and
                // a localized title as "url" and "title" extras.
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", "http://www.reader-news.example/ireader_mobile_protocol.html");
                intent.putExtra("title", getString(R.string.user_rule));
                startActivity(intent);
                break;
        }
    }

    /**
     * Connectivity is checked first, so when offline no validation or request happens and only a
     * toast is shown.
     */
    private void clickRegister() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
        } else {
            register();
        }
    }

    private void register() {
        // The field text is read without trimming, so leading or trailing spaces count toward the
        // password length and are sent to the server.
        final String email = emailEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        String passwordAgain = passwordAgainEdit.getText().toString();
        if (!checkInput(email, password, passwordAgain)) {
            return;
        }
        // Only the email and the first password go into the request parameters; the repeated
        // password is used solely for the match check in checkInput.
        HttpRequestHelper.getInstance(this).getHttpRequestAsync(this,
                "https://www.reader-news.example/mobile/register",
                RequestParamsHelper.getRegistParams(email, password),
                new JsonResponseHandler(this, getString(R.string.tip_commiting)){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.d("signup success", "status=" + response.optBoolean("status"));
                        try{
                            // optBoolean yields false when "status" is absent, so a reply without
                            // it takes the failure branch.
                            boolean isSignUpSuccess = response.optBoolean("status");
                            if(isSignUpSuccess){
                                String loginName = response.optString("loginname");
                                String userId = response.optString("id");
                                String token = response.optString("token");
                                // The three values are joined with commas for handleRegisterResult
                                // to split again. For example, "bob,42,abc" splits back into
                                // "bob", "42" and "abc".
                                String msgString = loginName + "," + userId + "," + token;
                                // Unlike the opt calls, getString throws JSONException when
                                // "email" or "username" is missing. The catch below turns that
                                // into a generic failure before the login flag is saved.
                                GlobalSettings.saveEmail(SignUpByEmailActivity.this,
                                        response.getString("email"));
                                GlobalSettings.saveUserName(SignUpByEmailActivity.this,
                                        response.getString("username"));
                                handleRegisterResult(SIGNUP_SUCCESS, msgString);
                            }else{
                                int code = response.optInt("code");
                                if(code == 3){
                                    handleRegisterResult(SIGNUP_EXIST, response.optString("message"));
                                }else{
                                    handleRegisterResult(SIGNUP_FAIL, response.optString("message"));
                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            handleRegisterResult(SIGNUP_FAIL, null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Network and HTTP failures carry no server message, so null makes the
                        // toast fall back to the register_fail string.
                        handleRegisterResult(SIGNUP_FAIL, null);
                    }
                });
    }

    private void handleRegisterResult(int result, String data) {
        switch (result) {
            case SIGNUP_SUCCESS:
                try {
                    // Here data is the comma-joined string from onSuccess. String.split drops
                    // trailing empty parts, so an empty token gives "bob,42," just two parts.
                    // msgs[2] then throws, and the catch below absorbs it before anything is
                    // saved, leaving the screen open with no toast.
                    String[] msgs = data.split(",");
                    String loginName = msgs[0];
                    String userID = msgs[1];
                    String token = msgs[2];
                    GlobalSettings.saveLoginName(this, loginName);
                    GlobalSettings.saveUserID(this, userID);
                    GlobalSettings.saveUserToken(this, token);
                    GlobalSettings.saveLoginStatus(this, true);
                    Toast.makeText(this, R.string.tip_register_success, Toast.LENGTH_SHORT)
                            .show();
                    MobclickAgent.onEvent(this, "register", "success");
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SIGNUP_FAIL:
                // A null data value means the failure had no server message to show.
                if (data == null) {
                    data = getString(R.string.register_fail);
                }
                Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(this, "register", "failed");
                break;
            case SIGNUP_EXIST:
                if (data == null) {
                    data = getString(R.string.register_fail);
                }
                // Always shows the fixed email-exists tip; the server message in data is not
                // displayed.
                ToastUtils.showShort(this, R.string.tip_email_exist_please_login);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when every check passes. Checks run in order and the first failure shows
     * its toast. Both passwords must be 8 to 16 characters and equal. For example, a 7-character
     * pair stops at the length check before the match check is reached.
     */
    private boolean checkInput(String email, String password, String passwordAgain) {
        if (TextUtils.isEmpty(email)) {
            // 邮箱为空
            ToastUtils.showShort(this, R.string.tip_email_can_not_be_empty);
        } else if (!RegexUtils.checkEmail(email)) {
            // 邮箱格式不正确
            ToastUtils.showShort(this, R.string.tip_email_regex_not_right);
        } else if (password.length() < 8 || password.length() > 16
                   || passwordAgain.length() < 8 || passwordAgain.length() > 16
                   || TextUtils.isEmpty(passwordAgain) || TextUtils.isEmpty(password)) {
            // 密码需为8~16位
            ToastUtils.showShort(this, R.string.tip_please_input_6_32_password);
        } else if (!password.equals(passwordAgain)){
            // 密码不一致
            ToastUtils.showShort(this, R.string.tip_password_not_match);
        }else{
            return true;
        }
        return false;
    }
}
