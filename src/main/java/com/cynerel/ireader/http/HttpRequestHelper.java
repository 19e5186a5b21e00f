/*
 * Central gateway to the app's HTTP API. One lazily created singleton owns a single
 * AsyncHttpClient with a 15-second timeout. Each public method packs its arguments into
 * RequestParams and sends a GET or POST to a URLHelper endpoint, handing the caller's handler
 * through for the response. Private helpers build the shared parts: auth adds the stored user and
 * token, page adds list paging, base64 encodes passwords and putFile attaches uploads.
 */
package com.cynerel.ireader.http;

import android.content.Context;
import android.util.Base64;

import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 所有接口请求，共用一个 AsyncHttpClient
 */
public class HttpRequestHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HttpRequestHelper mInstance;
    /**
     * Shared by every request, so client-level settings, such as the timeout set in the
     * constructor, apply to every call.
     */
    private final AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * Each request gets its own context over the client's shared one: HttpClient keeps the
         * request's connection in the context, and with one shared context a request running
         * alongside another could use (and find shut down) the other's connection.
         */
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext with a parent writes new attributes into itself but falls back to
            // the parent on reads, so client-wide attributes still reach each request.
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    private HttpRequestHelper() {
        // 15000 ms, which loopj uses for both the connect timeout and the read timeout.
        client.setTimeout(15000);
    }

    /**
     * synchronized so that two threads calling at once cannot build two clients; the context
     * argument plays no part in creating the instance.
     */
    public static synchronized HttpRequestHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpRequestHelper();
        }
        return mInstance;
    }

    // 登录用户参数
    private static RequestParams auth(Context context) {
        // Read from GlobalSettings on every call, so a login or logout takes effect on the next
        // request. When logged out, both values are empty strings rather than absent.
        RequestParams params = new RequestParams();
        params.put("user", GlobalSettings.getLoginName(context));
        params.put("token", GlobalSettings.getUserToken(context));
        return params;
    }

    // 列表分页参数
    private static RequestParams page(String key, String value, int start, int count, String hash) {
        // Shared by the list endpoints; e.g. page("tag", "x", 20, 10, h) sends tag=x, start=20,
        // count=10 and hash=h.
        RequestParams params = new RequestParams();
        params.put(key, value);
        params.put("start", start);
        params.put("count", count);
        params.put("hash", hash);
        return params;
    }

    // 密码同注册一样 Base64 传输
    private static String base64(String password) {
        // Uses the platform default charset, and Base64.DEFAULT wraps lines, so the result ends in
        // a newline: "abc" becomes "YWJj\n". A null password throws a NullPointerException.
        return Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
    }

    private static void putFile(RequestParams params, File file) {
        try {
            // If the file is missing, the exception is printed and the request goes out without a
            // file part.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void getHttpRequestAsync(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // loopj appends GET params to the URL as a query string.
        client.get(url, params, handler);
    }

    public void getHttpRequestAsync(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }

    public void postHttpRequestAsync(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // POST params go in the body, either URL-encoded or, once a file is attached, as
        // multipart.
        client.post(url, params, handler);
    }

    public void getPublicSaltAsync(Context context, AsyncHttpResponseHandler handler) {
        client.get(URLHelper.GET_SALT, handler);
    }

    public void getChannelListAsync(Context context, String catId, int start, int count, String hash, boolean firstLoad, AsyncHttpResponseHandler handler) {
        RequestParams params = page("cat_id", catId, start, count, hash);
        // The boolean is sent as 1 or 0.
        params.put("first_load", firstLoad ? 1 : 0);
        client.get(URLHelper.GET_LIST_BY_CATID, params, handler);
    }

    public void getSourceListAsync(Context context, String sourceId, int start, int count, String hash, AsyncHttpResponseHandler handler) {
        client.get(URLHelper.GET_LIST_BY_SOURCE, page("source_id", sourceId, start, count, hash), handler);
    }

    public void getKeywordListAsync(Context context, String keyword, int start, int count, String hash, AsyncHttpResponseHandler handler) {
        client.get(URLHelper.GET_KEYWORD_LIST, page("keyword", keyword, start, count, hash), handler);
    }

    public void getTagListAsync(Context context, String tag, int start, int count, String hash, AsyncHttpResponseHandler handler) {
        client.get(URLHelper.GET_TAG_LIST, page("tag", tag, start, count, hash), handler);
    }

    public void getListBySub(Context context, int start, int count, AsyncHttpResponseHandler handler) {
        // Unlike the page-based lists, this one sends the login pair and no hash.
        RequestParams params = auth(context);
        params.put("start", start);
        params.put("count", count);
        client.get(URLHelper.GET_LIST_BY_SUB, params, handler);
    }

    public void getContentByIdAsync(Context context, String contentId, String hash, AsyncHttpResponseHandler handler) {
        // The login pair goes along with the article id and hash; a logged-out call sends both
        // values empty.
        RequestParams params = auth(context);
        params.put("id", contentId);
        params.put("hash", hash);
        client.get(URLHelper.GET_CONTENT_BASE, params, handler);
    }

    public void getSourceList(Context context, String hash, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("hash", hash);
        client.get(URLHelper.GET_SOURCE_LIST, params, handler);
    }

    public void getCategoriesList(AsyncHttpResponseHandler handler) {
        client.get(URLHelper.GET_CATEGORIES_LIST, handler);
    }

    public void getCommentAsync(Context context, String linkId, int start, int count, AsyncHttpResponseHandler handler) {
        // Comment list for one link id, with paging and the login pair.
        RequestParams params = auth(context);
        params.put("link_id", linkId);
        params.put("start", start);
        params.put("count", count);
        client.get(URLHelper.GET_COMMENT_BASE, params, handler);
    }

    public void getUserComments(Context context, int start, int count, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        params.put("start", start);
        params.put("count", count);
        client.get(URLHelper.GET_USER_COMMENT, params, handler);
    }

    public void praiseComment(Context context, String commentId, int flag, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        params.put("comment_id", commentId);
        params.put("flag", flag);
        // Like the other write actions, this goes by POST with the login pair.
        client.post(URLHelper.PRAISE_COMMENT, params, handler);
    }

    public void reportComment(Context context, String commentId, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        params.put("comment_id", commentId);
        client.post(URLHelper.REPORT_COMMENT, params, handler);
    }

    public void changeDiggStatus(Context context, String linkId, int incr, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        params.put("link_id", linkId);
        params.put("flag", incr);
        client.post(URLHelper.POST_DIGG, params, handler);
    }

    public void setCollectionsStatus(Context context, String linkId, boolean fav, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        params.put("link_id", linkId);
        // true is sent as status=1 and false as status=0.
        params.put("status", fav ? 1 : 0);
        client.post(URLHelper.SET_COLLECTIONS, params, handler);
    }

    public void getCollectionsList(Context context, int start, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        // Only start is sent, with no count.
        params.put("start", start);
        client.get(URLHelper.GET_COLLECTIONS, params, handler);
    }

    public void getArticleRewardsMessage(Context context, String linkId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("link_id", linkId);
        client.get(URLHelper.GET_REWARDS, params, handler);
    }

    public void getAppConfig(Context context, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Sends the URLHelper platform constant and the installed version name, without the login
        // pair.
        params.put("platform", URLHelper.PLATFORM);
        params.put("version", Utils.getAppVersionName(context));
        client.get(URLHelper.GET_APP_CONFIG, params, handler);
    }

    public void getSignPointMessage(Context context, AsyncHttpResponseHandler handler) {
        client.get(URLHelper.SIGN_POINT_MESSAGE, auth(context), handler);
    }

    public void signIn(Context context, AsyncHttpResponseHandler handler) {
        // Posts only the login pair; getSignPointMessage sends the same pair by GET.
        client.post(URLHelper.SIGN_IN, auth(context), handler);
    }

    public void payPumpkins(Context context, String linkId, int count, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        params.put("link_id", linkId);
        params.put("count", count);
        client.post(URLHelper.PAY_PUMPKIN, params, handler);
    }

    public void getBridgeMessage(Context context, int slotId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("slot_id", slotId);
        // The ip value comes from Utils.getOutIP at the time of the call.
        params.put("ip", Utils.getOutIP(context));
        client.get(URLHelper.GET_BRIDGE_NATIVE, params, handler);
    }

    public void checkAD(RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(URLHelper.GET_AD_CONFIG, params, handler);
    }

    public RequestHandle checkUpdate(RequestParams params, AsyncHttpResponseHandler handler) {
        // Only this method returns the RequestHandle, which lets the caller cancel the request or
        // check on it; the other methods drop theirs.
        return client.get(URLHelper.CHECK_UPDATE, params, handler);
    }

    public void uploadLog(Context context, File file, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // putFile runs first; if the file is absent, the platform and version are still posted.
        putFile(params, file);
        params.put("platform", URLHelper.PLATFORM);
        params.put("version", Utils.getAppVersionName(context));
        client.post(URLHelper.UPLOAD_LOG, params, handler);
    }

    public void getFeedback(Context context, String contact, String message, String deviceInfo, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // No login pair is added.
        params.put("contact", contact);
        params.put("content", message);
        params.put("device_info", deviceInfo);
        client.post(URLHelper.FEEDBACK, params, handler);
    }

    public void getUserProperties(Context context, AsyncHttpResponseHandler handler) {
        client.get(URLHelper.GET_USER_PROPERTIES, auth(context), handler);
    }

    public void getUserBySns(Context context, String sns, String snsId, String snsAvatar, String snsLoginName, AsyncHttpResponseHandler handler) {
        // No auth params: this call identifies the user by the sns pair instead.
        RequestParams params = new RequestParams();
        params.put("sns", sns);
        params.put("sns_id", snsId);
        params.put("sns_avatar", snsAvatar);
        params.put("sns_loginname", snsLoginName);
        client.post(URLHelper.THIRD_LOGIN, params, handler);
    }

    public void bindPhone(Context context, String code, String phone, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        params.put("phone", phone);
        params.put("code", code);
        client.post(URLHelper.BIND_PHONE, params, handler);
    }

    public void changeAvatar(Context context, String filePath, AsyncHttpResponseHandler handler) {
        // Auth plus the image, sent as the multipart part "file"; a missing path still posts the
        // auth fields on their own.
        RequestParams params = auth(context);
        putFile(params, new File(filePath));
        client.post(URLHelper.CHANGE_AVATAR, params, handler);
    }

    // 修改个人资料：一次一项，键名同 get_user_properties 返回的字段
    public void motifyUser(Context context, String key, Object value, AsyncHttpResponseHandler handler) {
        // e.g. motifySex(ctx, 1, h) posts user, token and sex=1 to DOMAIN +
        // "mobile/set_user_properties", a URL built here rather than taken from a URLHelper
        // constant.
        RequestParams params = auth(context);
        params.put(key, value);
        client.post(URLHelper.DOMAIN + "mobile/set_user_properties", params, handler);
    }

    public void motifyNickname(Context context, String nickname, AsyncHttpResponseHandler handler) {
        motifyUser(context, "username", nickname, handler);
    }

    public void motifySex(Context context, int sex, AsyncHttpResponseHandler handler) {
        motifyUser(context, "sex", sex, handler);
    }

    public void motifyLocation(Context context, String location, AsyncHttpResponseHandler handler) {
        motifyUser(context, "location", location, handler);
    }

    public void motifyIntro(Context context, String intro, AsyncHttpResponseHandler handler) {
        motifyUser(context, "intro", intro, handler);
    }

    public void motifyHabbit(Context context, String habit, AsyncHttpResponseHandler handler) {
        motifyUser(context, "habit", habit, handler);
    }

    public void updateUserPassword(Context context, String oldPwd, String newPwd, AsyncHttpResponseHandler handler) {
        RequestParams params = auth(context);
        // Both passwords go through base64, so each value carries the trailing newline described
        // there.
        params.put("old_password", base64(oldPwd));
        params.put("new_password", base64(newPwd));
        client.post(URLHelper.UPDATE_USER_PWD, params, handler);
    }

    public void postResetPasswordAsync(Context context, String url, String email, AsyncHttpResponseHandler handler) {
        // The caller passes the endpoint URL; only the email is sent, without the login pair.
        RequestParams params = new RequestParams();
        params.put("email", email);
        client.post(url, params, handler);
    }

    public void postResetPasswordByPhoneAsync(Context context, String url, String phone, String password, String code, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // The new password is base64-encoded, as in updateUserPassword; phone and code are sent as
        // given.
        params.put("password", base64(password));
        params.put("code", code);
        client.post(url, params, handler);
    }

    private void order(String url, String linkId, String userId, int amount, AsyncHttpResponseHandler handler) {
        // Shared by both payment providers. It sends no auth pair; the user id is passed in
        // explicitly instead.
        RequestParams params = new RequestParams();
        params.put("link_id", linkId);
        params.put("user_id", userId);
        params.put("amount", amount);
        client.post(url, params, handler);
    }

    public void getWeixinOrderInfo(Context context, String linkId, String userId, int amount, AsyncHttpResponseHandler handler) {
        // Differs from getZhifubaoOrderInfo only in its endpoint.
        order(URLHelper.GET_WEIXIN_ORDERINFOR, linkId, userId, amount, handler);
    }

    public void getZhifubaoOrderInfo(Context context, String linkId, String userId, int amount, AsyncHttpResponseHandler handler) {
        order(URLHelper.GET_ZHIFUBAO_ORDERINFOR, linkId, userId, amount, handler);
    }

    public void updateSnsShareCount(Context context, String linkId, String hash, String channel, AsyncHttpResponseHandler handler) {
        // Login pair plus the article id, the hash and the share channel name.
        RequestParams params = auth(context);
        params.put("link_id", linkId);
        params.put("hash", hash);
        params.put("channel", channel);
        client.post(URLHelper.UPDATE_SNS_SHARE, params, handler);
    }
}
