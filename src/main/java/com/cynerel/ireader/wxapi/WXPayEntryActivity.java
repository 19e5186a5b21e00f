/*
 * Receives the WeChat SDK's payment result: onCreate and onNewIntent each hand the current intent
 * to the API, which calls back onResp. The static money field is shared state and must be set
 * before payment starts, because onResp reads it as the amount to post.
 */
package com.cynerel.ireader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.PaySuccess;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat pay callback. errCode 0 posts PaySuccess (type 1) with the amount PlayActivity set in
 * money; anything else is reported as unpaid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String money;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in line with the intent just handled when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any non-zero errCode takes the failure path and posts nothing.
        if (resp.errCode == 0) {
            Toast.makeText(this, "打赏成功", Toast.LENGTH_SHORT).show();
            PaySuccess pay = new PaySuccess();
            pay.type = PaySuccess.TYPE_MONEY;
            pay.money = money;
            EventBus.getDefault().post(pay);
        } else {
            Toast.makeText(this, "打赏失败", Toast.LENGTH_SHORT).show();
        }
        // Finishes in both cases, so the screen shows only while the result is being handled.
        finish();
    }
}
