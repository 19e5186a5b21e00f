/*
 * Checks favourites across the article screen and the my-favourites list. favourite opens an
 * article, taps the star, and waits for the on icon and the success toast; meTab opens the home
 * screen's me tab, from which the list is reached. The list's adapter counts a leading header row,
 * so a count of 3 means two favourites, and titles are read from position 1 on. The tests also
 * check that the list first shows the stored favourites and then follows the server's answer. Both
 * the star and the list entry send a logged-out user to the login screen.
 */
package com.cynerel.ireader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.model.Content;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.CommentTest.waitShown;
import static com.cynerel.ireader.activity.LikeTest.icon;
import static com.cynerel.ireader.activity.LikeTest.openArticle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends AppTestCase {

    /** The home screen on its "me" tab, once its start's requests (the update check's dialog among them) have landed. */
    static HomeActivity meTab() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.layout_me);
        settle();
        return home;
    }

    static void favourite(int id) {
        final ArticleDetailActivity a = openArticle(id);
        click(a, R.id.layout_fav);
        // The icon is compared by the resource it was created from, so the wait ends only once the
        // screen has switched to the on icon.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return icon(a, R.id.iv_fav) == R.mipmap.ic_nav_collect_on;
            }
        });
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteThenSeeDeleteAndOpenMyFavourites() {
        login("13800138000", "123456");
        favourite(1001);
        favourite(1002);
        click(meTab(), R.id.rl_myfav);
        // Two favourites plus the header row give the count of 3 awaited below.
        final ListView list = favourites((MyFavoriteActivity) startNext());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        // Idling the main looper lets the list lay out its rows, so getChildAt can return them.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest favourite comes first: 1002, favourited last, sits at position 1 and 1001 at
        // position 2.
        assertEquals("夜市经济带动小店回暖", title(list, 1));
        assertEquals("城市地铁新线今日开通", title(list, 2));

        // long press, "删除"
        assertTrue(list.getChildAt(1).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        waitShown("操作成功");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // After the delete, the favourite that was at position 2 moves up to position 1.
        assertEquals("城市地铁新线今日开通", title(list, 1));

        // the stored favourites show at once, before the server answers
        final ListView again = favourites(start(MyFavoriteActivity.class));
        // A fresh screen already holds two rows, the header and the remaining favourite, before
        // any wait for the server.
        assertEquals(2, again.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        again.performItemClick(again.getChildAt(1), 1, 1);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        // The remaining row is article 1001, so the click opens its detail screen with that ID.
        assertEquals(1001, open.getIntExtra("ID", 0));

        // the last one deleted, its row goes too
        assertTrue(again.getChildAt(1).performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Once the last favourite is deleted, only the header row is counted.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return again.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void favouritesNeedLoginAndToggleBack() {
        // Without login, the star opens the login screen instead of favouriting.
        ArticleDetailActivity a = openArticle(1001);
        click(a, R.id.layout_fav);
        assertTrue(startNext() instanceof LoginActivity);
        click(meTab(), R.id.rl_myfav);
        assertTrue(startNext() instanceof LoginActivity);

        login("13800138000", "123456");
        favourite(1001);
        // my favourites store it as a favourite
        final ListView synced = favourites(start(MyFavoriteActivity.class));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Count 2 means the header plus the single favourite 1001.
                return synced.getAdapter().getCount() == 2;
            }
        });
        final ArticleDetailActivity again = openArticle(1001);
        waitUntil(new Callable<Boolean>() {
            // A new detail screen for 1001 picks the favourite state up again on its own.
            public Boolean call() {
                return icon(again, R.id.iv_fav) == R.mipmap.ic_nav_collect_on;
            }
        });
        // Tapping the star of a favourited article turns it off, with the cancel toast and the
        // normal icon.
        click(again, R.id.layout_fav);
        waitShown("已取消收藏");
        assertEquals(R.mipmap.ic_nav_collect_normal, icon(again, R.id.iv_fav));
        // my favourites, listing it from the stored row, drop it once the server's list comes
        final ListView list = favourites(start(MyFavoriteActivity.class));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
    }

    static ListView favourites(MyFavoriteActivity fav) {
        return ((PullToRefreshListView) fav.findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Takes a ListView position, so the header row counts and position 1 is the first favourite.
     */
    static String title(ListView list, int position) {
        return ((Content) list.getItemAtPosition(position)).short_subject;
    }
}
