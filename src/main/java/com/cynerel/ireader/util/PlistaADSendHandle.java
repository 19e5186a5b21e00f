/*
 * Response handler for ad report requests that only logs the outcome.
 */
package com.cynerel.ireader.util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Plista 广告展示上报的结果，只记日志（tag 为类名，另两个上报类沿用）
 */
public class PlistaADSendHandle extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // getClass gives the runtime class, so subclasses such as NativeBridgeADSendHandle log
        // under their own simple name. The response body is ignored.
        LogUtils.d(getClass().getSimpleName(), "report ok " + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.e(getClass().getSimpleName(), "report failed " + statusCode);
    }
}
