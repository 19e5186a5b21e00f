package com.cynerel.ireader.util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * NativeBridge 广告展示/点击上报的结果，只记日志
 */
public class NativeBridgeADSendHandle extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LogUtils.d("NativeBridgeADSendHandle", "report ok " + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.e("NativeBridgeADSendHandle", "report failed " + statusCode);
    }
}
