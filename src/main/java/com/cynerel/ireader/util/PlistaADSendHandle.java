package com.cynerel.ireader.util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Plista 广告展示上报的结果，只记日志
 */
public class PlistaADSendHandle extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LogUtils.d("PlistaADSendHandle", "report ok " + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.e("PlistaADSendHandle", "report failed " + statusCode);
    }
}
