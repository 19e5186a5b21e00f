// Stand-in for Umeng social: hands out the one share/sign-in service.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    private static final UMSocialService SERVICE = new UMSocialService();

    public static UMSocialService getUMSocialService(String descriptor) {
        return SERVICE;
    }
}
