/*
 * Static accessors over one private SharedPreferences file. Generic typed get/put helpers do the
 * reading and writing, and the named methods map each app setting to a fixed key. Every write
 * commits synchronously on the calling thread. logoutUser clears the account-related keys in a
 * single commit.
 */
package com.cynerel.ireader.global;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用设置，保存在 SharedPreferences 文件 "com.nfzm.reader" 中（HomeActivity 也直接读该文件）。
 */
public class GlobalSettings {

    private static final String FILE_NAME = "com.nfzm.reader";

    /**
     * Looked up on every call; Android caches SharedPreferences per file name, so each lookup
     * returns the same object.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as false here, 0 for ints and longs and "" for strings, so callers can't
     * tell an unset key from a stored default.
     */
    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit() writes to disk before returning and blocks the calling thread; its success flag
        // is not passed back to callers.
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static int getInteger(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInteger(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    // 启动页广告
    public static boolean getAdFirstTimeShow(Context context) {
        // Defaults to true rather than false, so the ad counts as first-time until
        // saveAdFirstTimeShow(false) has been stored.
        return sp(context).getBoolean("key_ad_first_time_show", true);
    }

    public static void saveAdFirstTimeShow(Context context, boolean value) {
        putBoolean(context, "key_ad_first_time_show", value);
    }

    // 用户信息
    public static boolean getLoginStatus(Context context) {
        return getBoolean(context, "key_login_status");
    }

    public static void saveLoginStatus(Context context, boolean value) {
        putBoolean(context, "key_login_status", value);
    }

    public static String getLoginName(Context context) {
        // Returns "" when nobody has logged in, and again after logoutUser.
        return getString(context, "key_login_name");
    }

    public static void saveLoginName(Context context, String value) {
        putString(context, "key_login_name", value);
    }

    public static String getLoginSalt(Context context) {
        return getString(context, "key_login_salt");
    }

    public static void saveLoginSalt(Context context, String value) {
        putString(context, "key_login_salt", value);
    }

    public static String getUserID(Context context) {
        return getString(context, "key_user_id");
    }

    public static void saveUserID(Context context, String value) {
        putString(context, "key_user_id", value);
    }

    public static String getUserName(Context context) {
        return getString(context, "key_user_name");
    }

    public static void saveUserName(Context context, String value) {
        putString(context, "key_user_name", value);
    }

    public static String getUserToken(Context context) {
        return getString(context, "key_user_token");
    }

    public static void saveUserToken(Context context, String value) {
        putString(context, "key_user_token", value);
    }

    public static String getUserPassword(Context context) {
        return getString(context, "key_user_password");
    }

    public static void saveUserPassword(Context context, String value) {
        putString(context, "key_user_password", value);
    }

    public static String getAvatar(Context context) {
        return getString(context, "key_avatar");
    }

    public static void saveAvatar(Context context, String value) {
        putString(context, "key_avatar", value);
    }

    public static String getPhone(Context context) {
        return getString(context, "key_phone");
    }

    public static void savePhone(Context context, String value) {
        putString(context, "key_phone", value);
    }

    public static void saveEmail(Context context, String value) {
        putString(context, "key_email", value);
    }

    public static void saveUserInfo(Context context, String value) {
        putString(context, "key_user_info", value);
    }

    /**
     * Cleared by logoutUser, so it reads false after logout.
     */
    public static boolean getIsThirdPlatformLogin(Context context) {
        return getBoolean(context, "key_third_platform_login");
    }

    public static void saveIsThirdPlatformLogin(Context context, boolean value) {
        putBoolean(context, "key_third_platform_login", value);
    }

    /**
     * Also cleared on logout, so custom channels count as absent until this is saved again.
     */
    public static boolean getIsHasCustomChannel(Context context) {
        return getBoolean(context, "key_has_custom_channel");
    }

    public static void saveIsHasCustomChannel(Context context, boolean value) {
        putBoolean(context, "key_has_custom_channel", value);
    }

    /** 退出登录：清除账号信息 */
    public static void logoutUser(Context context) {
        // One editor and one commit, so all these keys disappear together. It also drops
        // key_all_point, key_last_sign and key_sign_keep, which no method here writes. The public
        // salt, source list, settings and version info survive logout.
        sp(context).edit().remove("key_login_name").remove("key_login_salt").remove("key_user_id")
                .remove("key_user_name").remove("key_user_token").remove("key_user_password")
                .remove("key_avatar").remove("key_phone").remove("key_email").remove("key_user_info")
                .remove("key_third_platform_login").remove("key_has_custom_channel")
                .remove("key_all_point").remove("key_last_sign").remove("key_sign_keep").commit();
    }

    /**
     * Stored separately from key_login_salt and kept across logoutUser.
     */
    public static String getPublicSalt(Context context) {
        return getString(context, "key_public_salt");
    }

    public static void savePublicSalt(Context context, String value) {
        putString(context, "key_public_salt", value);
    }

    /**
     * Kept across logout; reads "" until saveSourceList has run.
     */
    public static String getSourceList(Context context) {
        return getString(context, "key_source_list");
    }

    public static void saveSourceList(Context context, String value) {
        putString(context, "key_source_list", value);
    }

    public static String getCategoryList(Context context) {
        return getString(context, "key_category_list");
    }

    // 设置
    public static boolean isPushNotify(Context context) {
        // Push notifications count as on until explicitly saved as false.
        return sp(context).getBoolean("key_push_notify", true);
    }

    public static void savePushNotifyStatus(Context context, boolean value) {
        putBoolean(context, "key_push_notify", value);
    }

    public static boolean isAutoUpdate(Context context) {
        // Also defaults to true when never saved.
        return sp(context).getBoolean("key_auto_update", true);
    }

    /**
     * The caller chooses the key, so several font sizes can be kept side by side; getInteger with
     * the same key reads a size back, giving 0 if it is unset.
     */
    public static void saveFontSize(Context context, String key, int size) {
        putInteger(context, key, size);
    }

    // 版本更新与日志上传
    public static Map<String, Object> getNewVersionInfo(Context context) {
        // Builds a fresh map on each call. With nothing saved, it holds three empty strings and
        // updatable = false, boxed as a Boolean.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("version", getString(context, "key_new_version"));
        map.put("version_url", getString(context, "key_new_version_url"));
        map.put("features", getString(context, "key_new_version_features"));
        map.put("updatable", getBoolean(context, "key_new_version_updatable"));
        return map;
    }

    public static void saveNewVersionInfo(Context context, String version, String url,
            String features, boolean updatable) {
        // All four values go into one commit, so a reader never sees a version paired with another
        // version's URL.
        sp(context).edit().putString("key_new_version", version).putString("key_new_version_url", url)
                .putString("key_new_version_features", features)
                .putBoolean("key_new_version_updatable", updatable).commit();
    }

    public static boolean getIsFinishDownload(Context context) {
        return getBoolean(context, "key_finish_download");
    }

    public static void saveIsFinishDownload(Context context, boolean value) {
        putBoolean(context, "key_finish_download", value);
    }

    public static int getFrequency(Context context) {
        // 0 when no frequency has been saved.
        return getInteger(context, "key_frequency");
    }

    public static void saveFrequency(Context context, int value) {
        putInteger(context, "key_frequency", value);
    }

    public static int getSendLogStatus(Context context) {
        // 0 when no status has been saved.
        return getInteger(context, "key_send_log_status");
    }

    public static void saveSendLogStatus(Context context, int value) {
        putInteger(context, "key_send_log_status", value);
    }

    public static long getLastSendLogTime(Context context) {
        // 0 when no send time has been saved.
        return getLong(context, "key_last_send_log_time");
    }

    public static void saveLastSendLogTime(Context context, long value) {
        putLong(context, "key_last_send_log_time", value);
    }

    public static void saveSendLogSuccess(Context context, boolean value) {
        putBoolean(context, "key_send_log_success", value);
    }
}
