// Stand-in for the WeChat SDK: WeChat's answer; errCode 0 ok, -1 error, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /**
     * This is the only field kept; the SDK's response also has errStr, transaction and openId.
     */
    public int errCode;
}
