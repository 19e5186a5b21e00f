// Stand-in for Umeng social: the share content of one platform (never sent anywhere).
package com.umeng.socialize.media;

public class BaseShareContent {
    public void setShareContent(String content) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String url) {
    }

    public void setShareImage(UMImage image) {
    }

    public void setShareMedia(UMImage image) {
    }
}
