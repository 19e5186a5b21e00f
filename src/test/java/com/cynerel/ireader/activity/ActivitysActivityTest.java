/*
 * Checks the campaign screen end to end. A logged-in user opens it from the me tab once the app
 * config has loaded, and the test then plays the page's script by calling the JSBinder object the
 * activity registered on its WebView.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivitysActivityTest extends AppTestCase {

    /**
     * The campaign list address the page is expected to load; the share callback reports this same
     * address.
     */
    static final String LIST = "http://www.newsreader.example/activity/list.html";

    @Test
    public void campaignPageLoadsTheConfigUrlAndAnswersItsScript() {
        login("13800138000", "123456");
        HomeActivity home = PumpkinTest.meTab("100个");
        // Waiting for the stored config first means the opened page's URL is the one from the
        // config.
        waitUntil(() -> !GlobalSettings.getString(home, "key_app_config").isEmpty());
        click(home, R.id.rl_activities);
        Activity page = startNext();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(LIST, web.getLastLoadedUrl());
        assertTrue(GlobalSettings.getBoolean(page, "key_refresh_point"));

        // the page's script calls
        ActivitysActivity.JSBinder js = (ActivitysActivity.JSBinder) web.getJavascriptInterface("JSBinder");
        assertEquals("13800138000", js.getUsername());
        assertEquals(GlobalSettings.getUserToken(page), js.getToken());
        assertFalse(js.getHash().isEmpty());
        // The hash handed to the page is the stored public salt, and it is not empty.
        assertEquals(GlobalSettings.getPublicSalt(page), js.getHash());

        // it offers itself for sharing; the share (no client installed here) is reported back to it
        assertEquals("true", js.activityDetails("夏日阅读季", "赢南瓜", "", "http://www.newsreader.example/activity/summer.html"));
        click(page, R.id.fl_title_right);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.layout_r_sina).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // The failure reaches the page as a JSafterShare call with 'error' and the list address.
        assertEquals("javascript: JSafterShare('error','" + LIST + "')", web.getLastLoadedUrl());

        js.gotoLogin();
        assertTrue(startNext() instanceof LoginActivity);
        // gotoLogin opens the login screen and closes the campaign page.
        assertTrue(page.isFinishing());
    }
}
