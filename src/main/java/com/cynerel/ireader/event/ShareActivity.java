/*
 * Event holding a status string and a url from a share result.
 */
package com.cynerel.ireader.event;

/**
 * 分享到微信朋友圈的返回事件
 */
public class ShareActivity {

    public String status;
    public String url;
}
