/*
 * Splash-ad event; type is AD_ACTIVITY or AD_ATICLE, with url and articleId as its payload.
 */
package com.cynerel.ireader.event;

/**
 * 开屏广告事件
 */
public class SplashAD {

    public static final  int AD_ACTIVITY = 1;
    public static final int AD_ATICLE = 2;

    public int type ;

    public String url;
    public int articleId;

}
