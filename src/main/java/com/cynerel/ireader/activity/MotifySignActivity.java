/*
 * Lets the user edit a signature passed in as the "sign" intent extra, shows how many of 30
 * characters remain, and saves the signature to the server through motifyIntro. The title bar's
 * right action and the keyboard's Done key both go through onClickRight, which trims the text and
 * sends it. A JSON reply with a true "status" finishes the screen with RESULT_OK and the sent text
 * in the "sign" extra; the left action finishes with RESULT_CANCELED.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MotifySignActivity extends TitleBarActivity {
    private EditText signEdit;
    private TextView wordCountText;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_motify_sign);
        setBothTitleBar("签名", "完成");
    }

    @Override
    protected void initViews() {
        signEdit = (EditText) getView(R.id.et_sign);
        wordCountText = (TextView) getView(R.id.tv_wordcount);
        signEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        signEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickRight();
                }
                return false;
            }
        });
        // The watcher is added before initData sets the incoming text, so that setText also
        // updates the counter.
        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 30 minus the current untrimmed length, so spaces count; for example, a
                // 12-character signature shows "18".
                wordCountText.setText(String.valueOf(30 - s.length()));
            }
        });

    }

    @Override
    protected void initData() {
        // Relies on initViews having assigned signEdit and its watcher; the cursor goes to the end
        // of the loaded text.
        signEdit.setText(getIntent().getStringExtra("sign"));
        signEdit.setSelection(signEdit.getText().length());
        // Night colors are applied only when the stored reader-mode flag is true.
        changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
    }

    private void changeReadMode(boolean isNightMode) {
        if (isNightMode) {
            getmTitleBar().setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            signEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            signEdit.setTextColor(getResources().getColor(R.color.night_list_article_title));
            findViewById(R.id.line).setVisibility(View.GONE);
            setBothRightTitleBar("签名", "完成");
        }
    }

    @Override
    public void onClickLeft() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // This path performs no check, so an empty or all-space entry becomes an empty string and
        // is still sent.
        String sign = signEdit.getText().toString().trim();
        motifySign(sign);
    }

    private void motifySign(final String sign) {
        HttpRequestHelper.getInstance(this).motifyIntro(this, sign, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                ProgressDialogUtils.getInstance().show(MotifySignActivity.this, "正在修改...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("userInfo", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean gives false when "status" is missing, which leads to the failure
                    // toast; a body that is not JSON is only printed, with no toast, and the
                    // screen stays open.
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        MobclickAgent.onEvent(MotifySignActivity.this, "change_signature_sucess");
                        Intent intent = new Intent();
                        intent.putExtra("sign", sign);
                        MotifySignActivity.this.setResult(RESULT_OK, intent);
                        MotifySignActivity.this.finish();
                    } else {
                        ToastUtils.showShort(MotifySignActivity.this, "操作失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, closing the dialog opened in onStart.
                ProgressDialogUtils.getInstance().dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(MotifySignActivity.this, R.string.tip_network_error);
                ProgressDialogUtils.getInstance().dismiss();
            }
        });
    }
}
