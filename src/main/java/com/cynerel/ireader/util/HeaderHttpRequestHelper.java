/*
 * Lazily created singleton wrapping one static AsyncHttpClient with a 15-second timeout, which
 * sends GET requests for recommendation and video feeds. Each feed method builds RequestParams and
 * adds User-Agent and JSON headers to the shared client. It then calls getHttpRequestAsync, which
 * drops the request without calling the handler when no network is available. The User-Agent is
 * read from GlobalSettings through the context stored when the instance was first created.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynerel.ireader.global.GlobalSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HeaderHttpRequestHelper {

    private static HeaderHttpRequestHelper mInstance;
    private static AsyncHttpClient client = null;
    private Context mContext;

    /**
     * Context and client are set only on first construction. The client is static, so its timeout
     * and headers carry over to every later request.
     */
    private HeaderHttpRequestHelper(Context mContext) {
        if (null == client) {
            this.mContext = mContext;
            client = new AsyncHttpClient();
            client.setTimeout(15000);
        }
    }

    /**
     * Double-checked creation. Only the first call's context is stored, and contexts passed to
     * later calls are ignored here.
     */
    public static HeaderHttpRequestHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HeaderHttpRequestHelper.class) {
                if (mInstance == null) {
                    mInstance = new HeaderHttpRequestHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The passed context is used only for the network check. When that check fails nothing is sent
     * and mHandler gets no callback.
     */
    public void getHttpRequestAsync(Context mContext, String url,
                                    RequestParams params, AsyncHttpResponseHandler mHandler) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            client.get(url, params, mHandler);
        }
    }

    /**
     * objectid is added only for a non-empty articleid. The image size is fixed at 218 by 150, and
     * count and adcount pass through unchanged.
     */
    public void getPlistaMessage(Context context, String widget, int count, int adcount, String articleid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("publickey", "YOUR_PLISTA_RECOMMENDATION_PUBLIC_KEY");
        params.put("widgetname", widget);
        params.put("image[width]", 218);
        params.put("image[height]", 150);
        params.put("count", count);
        params.put("adcount", adcount);
        params.put("imptrackers", true);
        params.put("ifa", UUIDUtils.getPlistaClientId(context));
        if(!TextUtils.isEmpty(articleid)){
            params.put("objectid", articleid);
        }
        String ua = GlobalSettings.getString(mContext, "key_ua_message");
        // addHeader acts on the shared client, so these headers also go with any later request
        // made through it.
        client.addHeader("User-Agent", ua);
        client.addHeader("Accept", "application/json");
        client.addHeader("Content-Type", "application/json");
        getHttpRequestAsync(context, "http://farm-cn.plista.com/recommendation/", params, handler);
        LogUtils.e("", "http://farm-cn.plista.com/recommendation/?" + params.toString());
    }

    /**
     * Widget name, VAST version and test flags are fixed; only clientid comes from UUIDUtils.
     */
    public void getPlistaVedioMessage(Context context, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("publickey", "YOUR_PLISTA_VIDEO_PUBLIC_KEY");
        params.put("widgetname", "infeed_test");
        params.put("vastver", "3.0");
        params.put("infeed", "");
        params.put("test", "1");
        params.put("clientid", UUIDUtils.getPlistaClientId(context));
        String ua = GlobalSettings.getString(mContext, "key_ua_message");
        client.addHeader("User-Agent", ua);
        client.addHeader("Accept", "application/json");
        client.addHeader("Content-Type", "application/json");
        getHttpRequestAsync(context, "http://farm-cn.plista.com/video/vast/", params, handler);
        LogUtils.e("", "http://farm-cn.plista.com/video/vast/?" + params.toString());
    }
}
