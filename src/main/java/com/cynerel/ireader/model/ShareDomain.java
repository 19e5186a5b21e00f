/*
 * Mutable bean with what a share action needs: a title, text, an image address, the target link
 * and an optional in-memory Bitmap. Nothing is copied or validated. The Bitmap reference is kept
 * exactly as given, so its lifetime stays with the code that set it.
 */
package com.cynerel.ireader.model;

import android.graphics.Bitmap;

/**
 * 分享内容.
 */
public class ShareDomain {
    private String shareTitle;
    private String shareContent;
    private String imgUrl;
    private String targetUrl;
    private Bitmap bitmap;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
