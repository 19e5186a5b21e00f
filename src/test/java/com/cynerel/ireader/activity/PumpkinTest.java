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
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PumpkinTest extends AppTestCase {

    static Callable<Boolean> textIs(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.contentEquals(((TextView) a.findViewById(id)).getText());
            }
        };
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Home opened on the Me tab, with the points fetched at its start. */
    static HomeActivity meTab() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.layout_me);
        waitUntil(textIs(home, R.id.tv_pumpkin_number, "100个"));
        return home;
    }

    @Test
    public void signInFromTheMeTabShowsStreakAndBalance() {
        login("13800138000", "123456");
        HomeActivity home = meTab();
        assertEquals("签到", text(home, R.id.btn_sign));
        click(home, R.id.btn_sign);
        waitUntil(textIs(home, R.id.btn_sign, "1天"));
        assertEquals("+1", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.number)).getText().toString());
        click(home, R.id.layout_important);
        click(home, R.id.layout_me);
        assertEquals("101个", text(home, R.id.tv_pumpkin_number));
    }

    @Test
    public void signingTwiceInADayGetsTheAlreadySignedReply() {
        login("13800138000", "123456");
        HomeActivity home = meTab();
        // the same account signs in on another device meanwhile
        final boolean[] done = {false};
        HttpRequestHelper.getInstance(home).signIn(home, new AsyncHttpResponseHandler() {
            public void onSuccess(int s, Header[] h, byte[] b) {
                done[0] = true;
            }

            public void onFailure(int s, Header[] h, byte[] b, Throwable e) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        click(home, R.id.btn_sign);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "你已签到".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(text(home, R.id.btn_sign).endsWith("天"));
    }

    @Test
    public void signDetailsSignsInAndFillsTheGrid() {
        login("13800138000", "123456");
        click(meTab(), R.id.rl_myPumpkin);
        Activity pumpkin = startNext();
        assertEquals("未签到", text(pumpkin, R.id.tv_sign_statu));
        click(pumpkin, R.id.layout_sign);
        SignDetailsActivity details = (SignDetailsActivity) startNext();
        assertEquals("签到", text(details, R.id.tv_sign));
        click(details, R.id.tv_sign);
        waitUntil(textIs(details, R.id.tv_sign, "已签到"));
        assertEquals("101", text(details, R.id.tv_allpumpkin_number));
        assertEquals("累计签到1天了，你今天已领取到该任务奖励的1个南瓜啦", text(details, R.id.tv_explain));
    }

    @Test
    public void myPumpkinsShowTheDayCountersAndGoReturnsToTheNewsTab() {
        login("13800138000", "123456");
        final Activity article = start(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("ID", 1001));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getInteger(article, "key_read_article_point") == 1;
            }
        });
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        click(home, R.id.layout_me);
        waitUntil(textIs(home, R.id.tv_pumpkin_number, "101个"));
        click(home, R.id.rl_myPumpkin);
        Activity pumpkin = startNext();
        assertEquals("1", text(pumpkin, R.id.tv_today_pumpkin_number));
        assertEquals("101", text(pumpkin, R.id.tv_allpumpkin_number));
        assertEquals("1/3", text(pumpkin, R.id.tv_reader_pumpkin));
        assertEquals("0/5", text(pumpkin, R.id.tv_comment_pumpkin));
        assertEquals("0/10", text(pumpkin, R.id.tv_share_pumpkin));
        click(pumpkin, R.id.layout_read);
        Activity details = startNext();
        assertEquals("阅读文章", text(details, R.id.tv_work_title));
        assertEquals("你今天已领取到该任务奖励的1个南瓜啦", text(details, R.id.tv_work_statu));
        click(details, R.id.btn_go);
        Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), go.getComponent().getClassName());
        controller.newIntent(go);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_top).getVisibility());
        assertFalse(home.findViewById(R.id.tv_pumpkin_number).isShown());
        assertTrue(home.findViewById(R.id.listview).isShown());
    }
}
