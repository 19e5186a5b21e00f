/*
 * Immutable video block from Html.blocks. url is the source address with no size suffix, and cover
 * is the poster address with one. Missing or invalid dimensions default to 660 by 440.
 */
package com.cynerel.ireader.layoutengine.domain;

/**
 * 视频块：播放地址、封面图和尺寸
 */
public class VideoContent extends BaseContent {
    private String url;
    private String cover;
    private int width;
    private int height;

    public VideoContent(String url, String cover, int width, int height) {
        this.url = url;
        this.cover = cover;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
