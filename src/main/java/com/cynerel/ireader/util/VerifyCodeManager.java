/*
 * Ties a phone field and a send button to the verification-code request. getVerifyCode validates
 * the number and the network, then disables the button and starts the 60-second countdown before
 * the request goes out. The timer relabels the button each second and restores it at the end. Any
 * failed reply ends the countdown early through sendFailed.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.cynerel.ireader.R;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.URLHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码：校验手机号，请求 send_sms，按钮倒计时 60 秒后才能再次发送
 */
public class VerifyCodeManager {

    private Context mContext;
    private EditText phoneEdit;
    private Button sendButton;
    /**
     * The original label is captured in the constructor and restored when the countdown ends.
     */
    private CharSequence sendText;
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, so 59 480 ms shows "59s".
            sendButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            sendButton.setText(sendText);
            sendButton.setEnabled(true);
        }
    };

    public VerifyCodeManager(Context context, EditText phoneEdit, Button sendButton) {
        this.mContext = context;
        this.phoneEdit = phoneEdit;
        this.sendButton = sendButton;
        this.sendText = sendButton.getText();
    }

    /**
     * @param type 1 注册，2 找回密码，3 绑定手机
     */
    public void getVerifyCode(int type) {
        // Checks run in the order empty, mobile format, network. Each failure shows its own toast
        // and sends nothing.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(mContext, R.string.tip_phone_can_not_be_empty);
            return;
        }
        if (!RegexUtils.checkMobile(phone)) {
            ToastUtils.showShort(mContext, R.string.tip_phone_regex_not_right);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort(mContext, R.string.tip_network_not_avaliable);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("type", type);
        params.put("format", URLHelper.FORMAT_JSON);
        params.put("platform", URLHelper.PLATFORM);
        // Disabling before the request blocks repeat taps while it is in flight and during the
        // countdown.
        sendButton.setEnabled(false);
        timer.start();
        HttpRequestHelper.getInstance(mContext).postHttpRequestAsync(URLHelper.GET_VERIFY_CODE,
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // A true status keeps the countdown running. A false or missing
                            // status, or a body that is not JSON, falls through to sendFailed.
                            if (new JSONObject(new String(responseBody)).optBoolean("status")) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        sendFailed();
                    }
                });
    }

    private void sendFailed() {
        ToastUtils.showShort(mContext, R.string.tip_send_fail);
        timer.cancel();
        // cancel does not invoke onFinish, so it is called directly to restore the label and
        // enable the button.
        timer.onFinish();
    }
}
