// Stand-in for Umeng social: share content for Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
    public SinaShareContent(UMImage image) {
    }
}
