/*
 * Checks liking an article on its detail screen, and holds helpers that other tests reuse.
 * openArticle starts the detail screen and shown waits for its content. text and waitText read
 * labels, and icon reads the resource behind an image. Reopening the article shows that the like
 * was kept. Liking while logged out opens the login screen, and a refused token leaves the count
 * and the icon unchanged.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LikeTest extends AppTestCase {

    /** Opens an article as the news list does and waits, as time passes, until it is shown. */
    static ArticleDetailActivity openArticle(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        intent.putExtra("ID", id);
        // linkId is the ID plus 20000 as a string, so article 1001 gets "21001".
        intent.putExtra("linkId", String.valueOf(id + 20000));
        return shown(start(ArticleDetailActivity.class, intent));
    }

    /** Waits, as time passes, until the screen's loading view gives way to the content. */
    static <T extends Activity> T shown(final T a) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each check advances the main looper by 50 ms, so work posted with a delay runs
                // while the wait goes on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return a.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        settle();
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(final Activity a, final int id, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, id).equals(text);
            }
        });
    }

    static int icon(Activity a, int id) {
        // Returns the resource ID the drawable was created from, which the tests compare with
        // R.mipmap constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeAndUnlikeAnArticle() {
        login("13800138000", "123456");
        ArticleDetailActivity a = openArticle(1001);
        assertEquals("12", text(a, R.id.tv_like_num));
        click(a, R.id.layout_like);
        // One like raises the count from 12 to 13.
        waitText(a, R.id.tv_like_num, "13");
        assertEquals(R.mipmap.ic_like_on, icon(a, R.id.iv_like));
        // the server keeps it
        a = openArticle(1001);
        waitText(a, R.id.tv_like_num, "13");
        assertEquals(R.mipmap.ic_like_on, icon(a, R.id.iv_like));
        click(a, R.id.layout_like);
        waitText(a, R.id.tv_like_num, "12");
        assertEquals(R.mipmap.ic_like_normal, icon(a, R.id.iv_like));
    }

    @Test
    public void likeNeedsLoginAndTheServersConsent() {
        ArticleDetailActivity a = openArticle(1001);
        click(a, R.id.layout_like);
        assertTrue(startNext() instanceof LoginActivity);

        login("13800138000", "123456");
        a = openArticle(1001);
        // Replacing the saved token with "expired" makes the like fail while the app still counts
        // as logged in.
        GlobalSettings.saveUserToken(a, "expired");
        click(a, R.id.layout_like);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "操作失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A failed like changes neither the count nor the icon.
        assertEquals("12", text(a, R.id.tv_like_num));
        assertEquals(R.mipmap.ic_like_normal, icon(a, R.id.iv_like));
    }
}
