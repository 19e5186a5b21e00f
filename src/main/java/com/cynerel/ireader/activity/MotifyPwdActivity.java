/*
 * Changes the signed-in user's password after checking the old password locally against the stored
 * MD5 hash, before the server is asked to update it. onClickRight is reached from the title bar's
 * right action or the Done key on the new-password field. It reads both fields, runs checkInput,
 * and hands the passwords to HttpRequestHelper with the shared responseHandler. When the server
 * reply carries a true "status", the handler rebuilds the login token from the stored login name
 * and salt plus the new password. It then saves that token and the new password's MD5 and closes
 * the screen.
 */
package com.cynerel.ireader.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.CleanEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码，这时登录过后修改密码
 */
public class MotifyPwdActivity extends TitleBarActivity {
    private CleanEditText oldPwdEdit, newPwdEdit;
    /**
     * One handler instance serves every submission; it reads newPwdEdit, which initViews must have
     * assigned before any request completes.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            ProgressDialogUtils.getInstance().show(MotifyPwdActivity.this, "正在修改...");
        }

        @Override
        public void onSuccess(int arg0, Header[] headers, byte[] response) {
            String result = new String(response);
            LogUtils.d("motifyPwd", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean status = jsonObject.optBoolean("status");
                if (status) {
                    MobclickAgent.onEvent(MotifyPwdActivity.this, "change_password_sucess");
                    // The new password is read from the field again here rather than taken from
                    // the request, so the saved token and hash match what was sent only while the
                    // field is unchanged.
                    String newPwd = newPwdEdit.getText().toString().trim();
                    // The token is derived from login name, password and stored salt, so it is
                    // rebuilt with the new password and replaces the saved token.
                    String token = Utils.getLoginToken(GlobalSettings.getLoginName(MotifyPwdActivity.this), newPwd,
                            GlobalSettings.getLoginSalt(MotifyPwdActivity.this));
                    GlobalSettings.saveUserToken(MotifyPwdActivity.this, token);
                    try {
                        // Storing the MD5 of the new password keeps checkInput's old-password
                        // comparison right for the next change; a hashing failure is only printed,
                        // and the token has already been saved by then.
                        GlobalSettings.saveUserPassword(MotifyPwdActivity.this, MD5Utils.getStringMD5(newPwd));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showShort(MotifyPwdActivity.this, "修改成功");
                    MotifyPwdActivity.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
            ProgressDialogUtils.getInstance().dismiss();
            ToastUtils.showShort(MotifyPwdActivity.this, "网络异常");
        }

        @Override
        public void onFinish() {
            ProgressDialogUtils.getInstance().dismiss();
        }
    };

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_motify_pwd);
        setBothTitleBar("修改密码", "确定");
    }

    @Override
    protected void initViews() {
        oldPwdEdit = (CleanEditText) getView(R.id.et_oldpwd);
        newPwdEdit = (CleanEditText) getView(R.id.et_newpwd);
        // NEXT moves focus from the old-password field to the following field instead of
        // submitting.
        oldPwdEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the new-password field submits the form the same way as the title bar's
                // right action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickRight();
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));

    }

    @Override
    public void onClickRight() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        if (checkInput(oldPwd, newPwd)) {
            HttpRequestHelper.getInstance(this).updateUserPassword(this, oldPwd, newPwd, responseHandler);
        }
    }

    /**
     * Returns true only when the old password is present, its MD5 equals the saved hash, and the
     * trimmed new password has 6 to 32 characters: "12345" is rejected and "123456" passes. Checks
     * run in that order and each failure shows one toast. An exception while hashing leaves the
     * result false, so no request is made.
     */
    public boolean checkInput(String oldPwd, String newPwd) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtils.showShort(this, "请输入旧密码");
            } else if (!MD5Utils.getStringMD5(oldPwd).equals(GlobalSettings.getUserPassword(this))) {
                ToastUtils.showShort(this, "旧密码错误");
            } else if (newPwd.length() < 6 || newPwd.length() > 32 || TextUtils.isEmpty(newPwd)) {
                ToastUtils.showShort(this, R.string.tip_please_input_6_32_password);
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void changeReadMode(boolean isNightMode) {
        if (isNightMode) {
            findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            oldPwdEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            newPwdEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            oldPwdEdit.setTextColor(getResources().getColor(R.color.night_list_article_title));
            newPwdEdit.setTextColor(getResources().getColor(R.color.night_list_article_title));
            getmTitleBar().setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            findViewById(R.id.line).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
            setBothRightTitleBar("修改密码", "确定");
        }
    }
}
