/*
 * Lets the user edit a nickname passed in as the "nickname" intent extra, saves it to the server,
 * and returns the new value to the caller. initData fills the text field. The title bar's right
 * action and the keyboard's Done key both go through onClickRight, which trims and checks the text
 * before motifyNickname sends it. The response handler shows a progress dialog while the request
 * runs. When the JSON reply has a true "status", it finishes with RESULT_OK and the sent nickname
 * in the "nickname" extra; the left action finishes with RESULT_CANCELED.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.view.CleanEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MotifyNickNameActivity extends TitleBarActivity {
    private CleanEditText nicknameEdit;
    /**
     * Holds the incoming extra at first, then the trimmed text last submitted; the request uses
     * the value passed as a parameter, not this field.
     */
    private String nickname;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_motify_nickname);
        setBothTitleBar("昵称", "完成");
    }

    @Override
    protected void initViews() {
        nicknameEdit = (CleanEditText) getView(R.id.et_nickname);
        nicknameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickRight();
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // Done handling still runs after the save starts.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Relies on initViews having already assigned nicknameEdit; the cursor is then moved to
        // the end of the loaded name.
        nickname=getIntent().getStringExtra("nickname");
        nicknameEdit.setText(nickname);
        nicknameEdit.setSelection(nicknameEdit.getText().length());
        // Night colors are applied only when the stored reader-mode flag is true; otherwise the
        // layout's own colors stay.
        changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
    }

    private void changeReadMode(boolean isNightMode) {
        if (isNightMode) {
            getmTitleBar().setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            nicknameEdit.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            nicknameEdit.setTextColor(getResources().getColor(R.color.night_list_article_title));
            findViewById(R.id.line).setVisibility(View.GONE);
            setBothRightTitleBar("昵称", "完成");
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
        // Trimming first means "  ab " is both checked and sent as "ab".
        nickname = nicknameEdit.getText().toString().trim();
        if (checkInput(nickname)) {
            motifyNickname(nickname);
        }
    }

    /**
     * Returns true only for a nickname at least two characters long: "a" gets the too-short tip
     * and "ab" passes. A failing check shows one toast and sends nothing.
     */
    public boolean checkInput(String nickname) {
        boolean result = false;
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showShort(this, R.string.tip_nickname_empty);
        } else if (nickname.length() < 2) {
            ToastUtils.showShort(this, R.string.tip_nickname_must_morethan_2_charater);
        } else {
            result = true;
        }
        return result;
    }

    private void motifyNickname(final String nickname) {
        HttpRequestHelper.getInstance(this).motifyNickname(this, nickname, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                ProgressDialogUtils.getInstance().show(MotifyNickNameActivity.this, "正在修改...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("userInfo", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean yields false when "status" is missing or not a boolean, so such a
                    // reply takes the failure toast, as does a body that is not JSON.
                    boolean status=jsonObject.optBoolean("status");
                    if (status) {
                        MobclickAgent.onEvent(MotifyNickNameActivity.this, "change_nickname_sucess");
                        Intent intent = new Intent();
                        // The extra carries the exact trimmed string that was sent, so the caller
                        // can show it without reloading user data.
                        intent.putExtra("nickname", nickname);
                        MotifyNickNameActivity.this.setResult(RESULT_OK, intent);
                        MotifyNickNameActivity.this.finish();
                    } else {
                        ToastUtils.showShort(MotifyNickNameActivity.this, "操作失败");
                    }
                } catch (JSONException e) {
                    ToastUtils.showShort(MotifyNickNameActivity.this, "操作失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so the dialog opened in onStart
                // is closed on every completed request.
                ProgressDialogUtils.getInstance().dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showShort(MotifyNickNameActivity.this, R.string.tip_network_error);
                ProgressDialogUtils.getInstance().dismiss();
            }
        });
    }
}
