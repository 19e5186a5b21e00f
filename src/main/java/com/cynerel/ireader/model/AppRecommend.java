/*
 * Mutable bean for one recommended app: a name, description text, an image address and a link
 * address. It has no logic or validation, and each getter returns whatever was last set, or null
 * before that.
 */
package com.cynerel.ireader.model;

/**
 * 推荐应用.
 */
public class AppRecommend {
    private String appName;
    private String appDescription;
    private String imgUrl;
    private String linkUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
