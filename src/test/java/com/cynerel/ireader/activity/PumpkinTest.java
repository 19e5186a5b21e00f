/*
 * Tests the pumpkin points features. It covers daily sign-in from the Me tab (failure, retry and
 * success), the reply to a second sign-in on the same day, the logged-out Me tab, and the My
 * Pumpkins screen with its counters, sign-in page and task details. The static helpers read a
 * TextView's text and build Callables that waitUntil polls. meTab opens Home on the Me tab and
 * waits for the fetched balance; ProfileTest reuses it.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PumpkinTest extends AppTestCase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The View overload lets a toast's custom view be read the same way as an activity.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Callable<Boolean> textIs(Activity a, int id, String text) {
        // The text is read on every call, so each poll by waitUntil sees later changes.
        return () -> text.equals(text(a, id));
    }

    static Callable<Boolean> toastIs(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Home opened on the Me tab, with the points fetched at its start. */
    static HomeActivity meTab(String points) {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.layout_me);
        // The balance is shown as a count followed by 个, for example 100个; seeing it means the
        // fetch at Home's start has finished.
        waitUntil(textIs(home, R.id.tv_pumpkin_number, points));
        return home;
    }

    @Test
    public void signInFromTheMeTabShowsStreakAndBalance() {
        login("13800138000", "123456");
        HomeActivity home = meTab("100个");
        String token = GlobalSettings.getUserToken(home);
        // An invalid token makes the sign request fail with the network-error toast.
        GlobalSettings.saveUserToken(home, "expired");
        click(home, R.id.btn_sign);
        waitUntil(toastIs("网络异常"));
        // After the failure, the button still reads 签到.
        assertEquals("签到", text(home, R.id.btn_sign));
        // the button is free again for another try
        GlobalSettings.saveUserToken(home, token);
        click(home, R.id.btn_sign);
        // On success, the button shows the streak, which is 1天 for a first day.
        waitUntil(textIs(home, R.id.btn_sign, "1天"));
        // The toast carries a custom view with the points earned, +1.
        assertEquals("+1", text(ShadowToast.getLatestToast().getView(), R.id.number));
        click(home, R.id.layout_important);
        click(home, R.id.layout_me);
        // The balance is read with no wait after switching tabs away and back, so it already shows
        // 100 + 1 = 101.
        assertEquals("101个", text(home, R.id.tv_pumpkin_number));
    }

    @Test
    public void signingTwiceInADayGetsTheAlreadySignedReply() {
        login("13800138000", "123456");
        HomeActivity home = meTab("100个");
        // the same account signs in on another device meanwhile
        boolean[] done = {false};
        // This signs in directly through HttpRequestHelper, so the server holds today's sign-in
        // before the button is tapped.
        HttpRequestHelper.getInstance(home).signIn(home, new TextHttpResponseHandler() {
            public void onSuccess(int s, Header[] h, String body) {
                done[0] = true;
            }

            public void onFailure(int s, Header[] h, String body, Throwable e) {
            }
        });
        waitUntil(() -> done[0]);
        click(home, R.id.btn_sign);
        waitUntil(toastIs("你已签到"));
        // After the refusal, the button still shows a streak ending in 天.
        assertTrue(text(home, R.id.btn_sign).endsWith("天"));
    }

    @Test
    public void loggedOutMeTabHasNoSignInAndMyPumpkinsAsksForLogin() {
        HomeActivity home = meTab("0个");
        assertEquals(View.GONE, home.findViewById(R.id.btn_sign).getVisibility());
        click(home, R.id.rl_myPumpkin);
        // While logged out, My Pumpkins opens login instead of the points screen.
        assertTrue(startNext() instanceof LoginActivity);
    }

    @Test
    public void myPumpkinsShowTheCountersSignInAndTaskDetails() {
        login("13800138000", "123456");
        Activity article = start(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("ID", 1001));
        // Opening the article earns one read point; it is awaited before Home is built, so the Me
        // tab shows 100 + 1 = 101.
        waitUntil(() -> GlobalSettings.getInteger(article, "key_read_article_point") == 1);
        // Building Home through an ActivityController lets the test later deliver a new intent to
        // this same instance.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        click(home, R.id.layout_me);
        waitUntil(textIs(home, R.id.tv_pumpkin_number, "101个"));
        click(home, R.id.rl_myPumpkin);
        Activity pumpkin = startNext();
        assertEquals("1", text(pumpkin, R.id.tv_today_pumpkin_number));
        assertEquals("101", text(pumpkin, R.id.tv_allpumpkin_number));
        // Task progress reads as done over daily limit: reads 1 of 3, comments 0 of 5, shares 0 of
        // 10.
        assertEquals("1/3", text(pumpkin, R.id.tv_reader_pumpkin));
        assertEquals("0/5", text(pumpkin, R.id.tv_comment_pumpkin));
        assertEquals("0/10", text(pumpkin, R.id.tv_share_pumpkin));
        assertEquals("未签到", text(pumpkin, R.id.tv_sign_statu));
        click(pumpkin, R.id.layout_sign);
        Activity sign = startNext();
        assertEquals("签到", text(sign, R.id.tv_sign));
        click(sign, R.id.tv_sign);
        waitUntil(textIs(sign, R.id.tv_sign, "已签到"));
        // Signing in here adds one more point: 101 + 1 = 102.
        assertEquals("102", text(sign, R.id.tv_allpumpkin_number));
        assertEquals("累计签到1天了，你今天已领取到该任务奖励的1个南瓜啦", text(sign, R.id.tv_explain));
        // The pumpkin screen is still open beneath the sign screen, so it is clicked directly.
        click(pumpkin, R.id.layout_read);
        Activity details = startNext();
        assertEquals("阅读文章", text(details, R.id.tv_work_title));
        assertEquals("你今天已领取到该任务奖励的1个南瓜啦", text(details, R.id.tv_work_statu));
        click(details, R.id.btn_go);
        // The go button's intent is handed to the existing Home. The idle then lets Home switch to
        // the news list: the top bar shows, the balance hides and the list shows.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_top).getVisibility());
        assertFalse(home.findViewById(R.id.tv_pumpkin_number).isShown());
        assertTrue(home.findViewById(R.id.listview).isShown());
    }
}
