/*
 * Mutable bean for one recommendation entry. Private fields go through accessors, and type has
 * only a setter. imptrackerUrl and the isImptrackerCallback flag are public fields read and
 * written directly, and the flag starts false.
 */
package com.cynerel.ireader.model;

/**
 * Plista 推荐条目. objectid 为空表示外部广告.
 */
public class Plista {
    private String objectid;
    private String type;
    private String text;
    private String url;
    private String img;
    private String title;
    public String imptrackerUrl;
    // 曝光只上报一次
    public boolean isImptrackerCallback;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
