/*
 * Event wrapping one int code for a video playback milestone. The constants run from 1 to 9:
 * creative view, start, the quartiles, completion, error and impression. Receivers compare type
 * against them.
 */
package com.cynerel.ireader.event;

public class PlistaVedioEvent {


    //开始
    public static final int TYPE_CREATIVE_VIEW = 1;
    //开始播放
    public static final int TYPE_START = 2;
    public static final int TYPE_SECOND_SIX = 3;
    //第一四分之一点播放
    public static final int TYPE_FIRST_QUARTILE = 4;
    //中点播放
    public static final int TYPE_MIDPOINT = 5;
    //第三四分之一点播放
    public static final int TYPE_THIRD_QUARTILE = 6;
    //结束播放
    public static final int TYPE_COMPLETE = 7;
    //失败
    public static final int TYPE_ERROR = 8;
    public static final int TYPE_IMPRESSION = 9;

    public int type;

    public PlistaVedioEvent(int type) {

        this.type = type;
    }
}
