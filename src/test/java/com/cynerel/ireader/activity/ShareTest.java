/*
 * Tests the share window on article and topic screens. share() opens the window from the bottom
 * bar, taps one choice and checks that the window closes. For an article, each choice gives its
 * own outcome: a toast, a clipboard link, or a chooser intent whose text joins the title and the
 * link. Reopening the article then shows the server's share count raised by the reported shares. A
 * topic shares a link of the same form, built from its own ID.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.LikeTest.openArticle;
import static com.cynerel.ireader.activity.LikeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestCase {

    /** Opens the share window from the bottom bar and taps one of its choices. */
    static void share(Activity a, int choice) {
        click(a, R.id.layout_share);
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The window must be showing before the tap and closed after it.
        assertTrue(w.isShowing());
        w.getContentView().findViewById(choice).performClick();
        assertFalse(w.isShowing());
    }

    @Test
    public void shareArticleThroughEachChoiceAndReportIt() {
        ArticleDetailActivity a = openArticle(1001);
        // The article starts with 5 shares.
        assertEquals("5", text(a, R.id.tv_share_num));

        share(a, R.id.layout_r_chat);
        // The WeChat choice answers at once with a not-installed toast.
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        share(a, R.id.layout_r_sina);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        share(a, R.id.layout_r_copy);
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the content page named by the article's ID.
        assertEquals("http://www.newsreader.example/content/1001.html", cm.getPrimaryClip().getItemAt(0).getText());
        share(a, R.id.layout_r_more);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The more choice opens a system chooser that wraps a SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title in 【】 brackets followed directly by the link.
        assertEquals("【城市地铁新线今日开通】http://www.newsreader.example/content/1001.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // sina, link and other were reported; WeChat, not installed, was not
        final ArticleDetailActivity again = openArticle(1001);
        // Three reported shares raise the count from 5 to 8; the test polls because the count
        // comes from the server.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(again, R.id.tv_share_num).equals("8");
            }
        });
    }

    @Test
    public void shareTopicCopiesItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicActivity.class);
        intent.putExtra("ID", 1009);
        SpecialTopicActivity t = LikeTest.shown(start(SpecialTopicActivity.class, intent));
        share(t, R.id.layout_r_copy);
        ClipboardManager cm = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
        // The topic's link follows the same pattern, with its own ID.
        assertEquals("http://www.newsreader.example/content/1009.html", cm.getPrimaryClip().getItemAt(0).getText());
    }
}
