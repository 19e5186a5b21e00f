// Stand-in for Umeng social: the service's configuration. Nothing is kept, since no platform
// client is ever started.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void setSinaCallbackUrl(String url) {
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public void cleanListeners() {
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
    }

    /** No sign-in activity is ever started, so no request code belongs to a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
