// Stand-in for Umeng social: no platform client is installed, so shares report failure
// (status not 200) and sign-in reports an error, as the SDK does then.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
    private static final int NO_CLIENT = 40000;
    private final SocializeConfig mConfig = new SocializeConfig();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
    }

    public void setShareMedia(BaseShareContent content) {
    }

    /** The share board would list no installed platform: nothing to show. */
    public void openShare(Activity activity, boolean isDirectShare) {
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, NO_CLIENT, null);
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException(platform + " client is not installed"), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onComplete(NO_CLIENT, null);
    }
}
