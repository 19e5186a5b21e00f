package com.cynerel.ireader.util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Plista 视频广告事件上报的结果，只记日志
 */
public class PlistaVedioADSendHandle extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LogUtils.d("PlistaVedioADSendHandle", "report ok " + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.e("PlistaVedioADSendHandle", "report failed " + statusCode);
    }
}
