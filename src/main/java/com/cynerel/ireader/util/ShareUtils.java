/*
 * Runs social sharing through one static Umeng UMSocialService controller. Platform handlers are
 * registered first. Per-platform content is then built from a ShareDomain. Last, either a share
 * board is opened or one platform is posted to directly. Completion comes back through
 * SnsPostListener callbacks, which do several things: log MobclickAgent events, show toasts, award
 * share points, report counts to the server through HttpRequestHelper, or post a ShareActivity
 * event on EventBus. Every direct-share method stores its context in the static mContext, and the
 * callbacks read it later, so it must be set before a post completes.
 */
package com.cynerel.ireader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.ShareActivity;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.ShareDomain;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class ShareUtils {

    /**
     * The one controller all methods share. Content loaded by setShareContent and listeners
     * registered by the board methods stay on it until a later call replaces them.
     */
    private static UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    /**
     * Context of the most recent direct share or count update. mShareListener,
     * ActivitiesShareListener and shareArticleAddPoint's fallback toast all read it.
     */
    public static Context mContext;

    /**
     * Call this before any board or direct post so the platform handlers exist. The context must
     * be an Activity, because the QQ and QZone handlers are built from a cast to Activity.
     */
    public static void configPlatforms(Context context) {
        // Sina is handled by SSO, and its callback URL is set on the same shared config.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSinaCallbackUrl(
                "http://sns.whalecloud.com/sina2/callback");

        // 配置需要分享的相关平台
        addQQQZonePlatform(context);
        addWXPlatform(context);
    }

    // 添加微信平台分享
    private static void addWXPlatform(Context context) {
        // Both WeChat handlers below are built from this one id and secret pair.
        String appId = "WEIXIN_APP_ID_PLACEHOLDER";
        String appSecret = "WEIXIN_APP_SECRET_PLACEHOLDER";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * QQ and QZone are registered with one shared id and key. The context must be an Activity.
     */
    private static void addQQQZonePlatform(Context context) {
        String appId = "QQ_APP_ID_PLACEHOLDER";
        String appKey = "QQ_APP_KEY_PLACEHOLDER";
        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
                appId, appKey);
        // This is only a default link. setShareContent registers another QQ handler that carries
        // the article's own target URL.
        qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                (Activity) context, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Builds one body text, title, link and image from the ShareDomain and loads a copy into each
     * platform's content object, plus a plain-text fallback on the controller. Call it before
     * showShareBoard or any share* method, since those only post what was loaded here. The context
     * must be an Activity.
     */
    public static void setShareContent(Context context, ShareDomain shareDomain) {
        String articleIntro = shareDomain.getShareContent();
        String targetUrl = shareDomain.getTargetUrl();
        String articleTitle = shareDomain.getShareTitle();
        // This suffix is the target URL plus the localized source tag. It always ends the body,
        // even after truncation.
        String temp = targetUrl
                + context.getString(R.string.come_from_nfzm);
        Bitmap bitmap = shareDomain.getBitmap();
        articleIntro = articleIntro + temp;
        // 分享内容达到140个字时截断
        if (articleIntro.length() >= 140) {
            // Worked example: with a 40-character suffix and a 200-character combined text, the
            // first 136 - 40 = 96 characters are kept, then "..." and the suffix, for 139
            // characters in all. Math.max keeps the substring end from going negative when the
            // suffix is longer than 136.
            articleIntro = articleIntro.substring(0, Math.max(0, 136 - temp.length()))
                    + "..." + temp;
        }
        // 配置SSO
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
                "QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
        // QQ shares must point at this article's own URL rather than the default set in
        // configPlatforms.
        qqSsoHandler.setTargetUrl(targetUrl);
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                (Activity) context, "QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
        qZoneSsoHandler.addToSocialSDK();

        // 配置SSO结束
        mController
                .setShareContent(articleIntro);
        UMImage urlImage;
        // The remote image URL is preferred. A null or empty imgUrl falls back to the in-memory
        // bitmap from the ShareDomain.
        if (shareDomain.getImgUrl() == null || "".equals(shareDomain.getImgUrl())) {
            urlImage = new UMImage(context, bitmap);
        } else {
            urlImage = new UMImage(context, shareDomain.getImgUrl());
        }
        // Every platform gets its own content object, and each carries the same truncated body,
        // title, target URL and image.
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(articleIntro);
        weixinContent.setTitle(articleTitle);
        weixinContent.setTargetUrl(targetUrl);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(articleIntro);
        circleMedia.setTitle(articleTitle);
        circleMedia.setShareImage(urlImage);
        circleMedia.setTargetUrl(targetUrl);
        mController.setShareMedia(circleMedia);

        QQShareContent qq = new QQShareContent();
        qq.setShareContent(articleIntro);
        qq.setTargetUrl(targetUrl);
        qq.setTitle(articleTitle);
        qq.setShareImage(urlImage);
        mController.setShareMedia(qq);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(articleIntro);
        qzone.setTargetUrl(targetUrl);
        qzone.setTitle(articleTitle);
        qzone.setShareImage(urlImage);
        mController.setShareMedia(qzone);

        // Sina content has no title field set, so the title is put in 【】 brackets ahead of the
        // body text.
        StringBuffer sb = new StringBuffer();
        sb.append("【").append(articleTitle).append("】").append(articleIntro);
        SinaShareContent sinaContent = new SinaShareContent(urlImage);
        sinaContent.setShareContent(sb.toString());
        mController.setShareMedia(sinaContent);
    }

    /**
     * The board offers Sina, QZone, WeChat moments and WeChat. QQ is not listed. registerCallback
     * swaps in a listener that only shows a toast.
     */
    public static void showShareBoard(Context context) {
        mController.getConfig().setPlatforms(SHARE_MEDIA.SINA,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN);
        registerCallback(context);
        mController.openShare((Activity) context, false);
    }

    /**
     * Opens the same board, but its listener also turns the chosen platform into a channel name
     * and reports the share to the server when link_id is non-null.
     */
    public static void showShareBoard(final Context context,
            final String link_id, final String hash) {
        mController.getConfig().setPlatforms(SHARE_MEDIA.SINA,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN);
        // Because the controller is shared, listeners from earlier board openings are cleared
        // first so only this one fires.
        mController.getConfig().cleanListeners();
        mController.getConfig().registerListener(
                new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int stCode,
                            SocializeEntity entity) {

                        // Only status 200 counts as success. Any other code ends the callback
                        // without a message.
                        if (stCode == 200) {
                            if (link_id != null) {
                                // A platform that matches none of the branches below leaves oauth
                                // empty, and the count is still reported with that empty channel.
                                String oauth = "";
                                if (platform == SHARE_MEDIA.WEIXIN) {
                                    oauth = "wechat";
                                    MobclickAgent.onEvent(context,
                                            "weixin_share", "success");
                                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                    oauth = "wechat_moments";
                                    MobclickAgent.onEvent(context,
                                            "weixin_share", "success");
                                } else if (platform == SHARE_MEDIA.SINA) {
                                    oauth = "sina";
                                    MobclickAgent.onEvent(context,
                                            "sina_share", "success");
                                } else if (platform == SHARE_MEDIA.QZONE
                                        || platform == SHARE_MEDIA.QQ) {
                                    // In this path QQ and QZone both report under "qzone", while
                                    // shareQQ reports under "qq".
                                    oauth = "qzone";
                                    MobclickAgent.onEvent(context, "qq_share",
                                            "success");
                                }
                                HttpRequestHelper httpRequestHelper = HttpRequestHelper
                                        .getInstance(context);
                                httpRequestHelper.updateSnsShareCount(context,
                                        link_id, hash, oauth,
                                        new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(
                                                    int statusCode,
                                                    Header[] headers,
                                                    byte[] responseBody) {
                                                // The success toast waits for the count request to
                                                // succeed, so nothing is shown when it fails. A
                                                // duration of 0 is Toast.LENGTH_SHORT.
                                                Toast.makeText(context, "分享成功", 0).show();
                                            }

                                            @Override
                                            public void onFailure(
                                                    int statusCode,
                                                    Header[] headers,
                                                    byte[] responseBody,
                                                    Throwable error) {

                                            }
                                        });
                            }
                        }
                    }
                });
        mController.openShare((Activity) context, false);
    }

    /**
     * Replaces whatever listener the shared controller holds with one that only shows a short
     * success toast on status 200.
     */
    public static void registerCallback(final Context context) {
        mController.getConfig().cleanListeners();
        mController.getConfig().registerListener(
                new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int stCode,
                            SocializeEntity entity) {

                        if (stCode == 200) {
                            Toast.makeText(context, "分享成功", 0).show();
                        }
                    }
                });
    }

    /**
     * This one listener is reused by every direct article share. On 200 it logs a per-platform
     * success event and then runs shareArticleAddPoint. On any other code it shows a failure
     * toast.
     */
    static SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                SocializeEntity entity) {
            if (stCode == 200) {

                if (platform == SHARE_MEDIA.WEIXIN) {
                    MobclickAgent.onEvent(mContext, "weixin_share", "success");
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    MobclickAgent.onEvent(mContext, "weixin_share", "success");
                } else if (platform == SHARE_MEDIA.SINA) {
                    MobclickAgent.onEvent(mContext, "sina_share", "success");
                } else if (platform == SHARE_MEDIA.QZONE
                        || platform == SHARE_MEDIA.QQ) {
                    MobclickAgent.onEvent(mContext, "qq_share", "success");
                }
                shareArticleAddPoint(mContext);
            } else {
                ToastUtils.showShort(mContext, "分享失败");
            }
        }
    };

    /**
     * All direct article shares follow one order: store the context, post to one platform with
     * mShareListener, log the click, then report the count. The count request goes out straight
     * away, before the post completes, so it is sent whatever the share result.
     */
    public static void shareWechat(final Context context, String link_id,
            String hash) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.WEIXIN, mShareListener);
        MobclickAgent.onEvent(mContext, "click_share", "weixin");
        UpdateShareCount(context, link_id, hash, "wechat");
    }

    public static void shareWCircle(final Context context, String link_id,
            String hash) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
        MobclickAgent.onEvent(mContext, "click_share", "weixin");
        UpdateShareCount(context, link_id, hash, "wechat_moments");
    }

    public static void shareQzone(final Context context, String link_id,
            String hash) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.QZONE, mShareListener);
        MobclickAgent.onEvent(mContext, "click_share", "qq");
        UpdateShareCount(context, link_id, hash, "qzone");
    }

    public static void shareSina(final Context context, String link_id,
            String hash) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.SINA, mShareListener);
        MobclickAgent.onEvent(mContext, "click_share", "sina");
        UpdateShareCount(context, link_id, hash, "sina");
    }

    public static void shareQQ(final Context context, String link_id,
            String hash) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.QQ, mShareListener);
        MobclickAgent.onEvent(mContext, "click_share", "qq");
        // The channel here is "qq", unlike the board path, where QQ is counted under "qzone".
        UpdateShareCount(context, link_id, hash, "qq");
    }

    /**
     * Sends the count request asynchronously and only logs the result, so a failed request never
     * reaches the user. It also overwrites mContext.
     */
    public static void UpdateShareCount(final Context context, String link_id,
            String hash, String channel) {
        mContext = context;
        HttpRequestHelper httpRequestHelper = HttpRequestHelper
                .getInstance(mContext);
        httpRequestHelper.updateSnsShareCount(mContext, link_id, hash, channel,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        LogUtils.d("update share count", "onSuccess");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        LogUtils.d("update share count", "onFailure");

                    }
                });
    }

    /**
     * Activity-page shares differ from article shares in two ways. They send no count update, and
     * each post gets a fresh ActivitiesShareListener that remembers which page url was shared.
     */
    public static void activityShareWechat(final Context context, String url) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.WEIXIN,
                new ActivitiesShareListener(url));
        MobclickAgent.onEvent(mContext, "click_share", "weixin");
    }

    public static void activityShareWCircle(final Context context, String url) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE,
                new ActivitiesShareListener(url));
        MobclickAgent.onEvent(mContext, "click_share", "weixin");
    }

    public static void activityshareQzone(final Context context, String url) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.QZONE, new ActivitiesShareListener(url));
        MobclickAgent.onEvent(mContext, "click_share", "qq");
    }
    
    public static void activityshareQQ(final Context context, String url) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.QQ, new ActivitiesShareListener(url));
        MobclickAgent.onEvent(mContext, "click_share", "qq");
    }

    public static void activityshareSina(final Context context, String url) {
        mContext = context;
        mController.postShare(context, SHARE_MEDIA.SINA, new ActivitiesShareListener(url));
        MobclickAgent.onEvent(mContext, "click_share", "sina");
    }

    /**
     * The stored counter goes up on every call. The +2 point toast appears only while counter * 2
     * < 10 and the user is logged in. For example, a counter of 4 gives 8 < 10 and awards points,
     * while a counter of 5 gives 10 and shows the plain success toast. key_refresh_point flags
     * that the point total changed.
     */
    public static void shareArticleAddPoint(Context context) {
        int shareArticleNumber = GlobalSettings.getInteger(context,
                "key_share_article_point");
        if (shareArticleNumber * 2 < 10 && GlobalSettings.getLoginStatus(context)) {
            ToastUtils.makePumpkinToast("分享文章南瓜", "+2",
                    context);
            GlobalSettings.putBoolean(context, "key_refresh_point",
                    true);
        } else {
            // This uses mContext rather than the parameter. The two are the same object when the
            // call comes from mShareListener.
            ToastUtils.showShort(mContext, "分享成功");
        }
        GlobalSettings.putInteger(context, "key_share_article_point",
                shareArticleNumber + 1);
    }
    
     /**
      * Listener for activity-page shares. On either outcome it shows a toast and posts a
      * ShareActivity event with status "success" or "error" and the remembered url. EventBus
      * subscribers can then tell which page's share finished.
      */
     static class ActivitiesShareListener implements SocializeListeners.SnsPostListener {

        private String url;

        public ActivitiesShareListener(String url) {
            this.url = url;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                SocializeEntity socializeEntity) {
            if (stCode == 200) {
                if (platform == SHARE_MEDIA.WEIXIN) {
                    MobclickAgent.onEvent(mContext, "weixin_share", "success");
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    MobclickAgent.onEvent(mContext, "weixin_share", "success");
                } else if (platform == SHARE_MEDIA.SINA) {
                    MobclickAgent.onEvent(mContext, "sina_share", "success");
                } else if (platform == SHARE_MEDIA.QZONE
                        || platform == SHARE_MEDIA.QQ) {
                    MobclickAgent.onEvent(mContext, "qq_share", "success");
                }
                ToastUtils.showShort(mContext, "分享成功");
                ShareActivity shareActivity = new ShareActivity();
                shareActivity.status = "success";
                shareActivity.url = url;
                // 分享成功回调
                EventBus.getDefault().post(shareActivity);
            } else {
                // 分享失败回调
                ToastUtils.showShort(mContext, "分享失败");
                ShareActivity shareActivity = new ShareActivity();
                shareActivity.status = "error";
                shareActivity.url = url;
                EventBus.getDefault().post(shareActivity);
            }

        }
    }

}
