/*
 * Tests home's channel tabs and provides helpers that other tests import. home() waits for the
 * startup data and for the update check to finish. titles and waitForRows read a list's article
 * adapter, and row and tap find a row by title and click it. tabs and cells read the tab strip and
 * the editor grids, press simulates a held finger and a drag, and windows lists the window
 * manager's views. The tests cover first load, paging, pull refresh and the ten-minute reload
 * window. They also cover merging saved tabs with the server's list, renewing the salt, the tab
 * editor, the video and paper tabs, and read mode.
 */
package com.cynerel.ireader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.cynerel.ireader.activity.HomeActivity;
import com.cynerel.ireader.activity.SpecialTopicActivity;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.SimplifyContent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImportantFragmentTest extends AppTestCase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Home once the app's start has stored the public salt and the server's channel list (E1), and
     * once home's update check has ended (its progress shown and closed, the new version's dialog up
     * unless the check failed), so that no window comes or goes during the test's own steps.
     */
    static HomeActivity home() {
        // The server's channel list and the public salt are both fetched at start; tabs and
        // requests depend on them.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getString(app(), "key_server_indicators").contains("5281")
                        && GlobalSettings.getPublicSalt(app()).length() > 0;
            }
        });
        HomeActivity h = start(HomeActivity.class);
        // The update check shows a ProgressDialog. The wait ends only when one has been shown and
        // none is still showing, so a check that has not started yet keeps it waiting.
        waitUntil(() -> {
            boolean checked = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) return false;
                checked |= d instanceof ProgressDialog;
            }
            return checked;
        });
        return h;
    }

    /** The article titles a list shows, in order. */
    public static List<String> titles(ListView lv) {
        List<String> l = new ArrayList<>();
        // The list adapter is a HeaderViewListAdapter; counting the wrapped adapter leaves out
        // header and footer rows and yields only the articles.
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
            l.add(((SimplifyContent) a.getWrappedAdapter().getItem(i)).short_subject);
        }
        return l;
    }

    public static void waitForRows(final ListView lv, final int rows) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The count must equal rows exactly, so the wait holds until the list settles on
                // that many articles.
                return titles(lv).size() == rows;
            }
        });
    }

    /**
     * Lets a shown tab's background check of its last load (an AsyncTask) finish, then the time
     * pass after which that check starts its refresh.
     */
    static void lastLoadChecked() {
        // A one-element array lets the anonymous task set a flag that the wait can read.
        final boolean[] done = {false};
        // execute() runs on AsyncTask's serial executor, so this empty task finishes only after
        // tasks queued before it, including the tab's check of its last load.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }

            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        // Two seconds of looper time lets the refresh that the check schedules come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String tabs(Activity a) {
        // The tab strip is the indicator's first child, with one TextView per tab; the result
        // joins their titles with commas.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_indicator)).getChildAt(0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            b.append(i == 0 ? "" : ",").append(((TextView) strip.getChildAt(i)).getText());
        }
        return b.toString();
    }

    /** The shown title of the list's row that shows this article, scrolled into view. */
    public static TextView row(ListView lv, String title) {
        // Up to five rounds: each round scans the visible rows, then drags from y 700 to 400 to
        // scroll 300 px further; after five it fails.
        for (int tries = 0; tries < 5; tries++) {
            for (int i = 0; i < lv.getChildCount(); i++) {
                TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tv_title);
                if (t != null && t.getText().toString().equals(title)) return t;
            }
            drag(lv, 700, 400);
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row that shows this title, as the list reports a tap. */
    public static void tap(ListView lv, String title) {
        View v = row(lv, title);
        while (v.getParent() != lv) v = (View) v.getParent();
        // getPositionForView returns the adapter position, header rows included, which matches
        // what a real tap reports.
        lv.performItemClick(v, lv.getPositionForView(v), 0);
    }

    static List<View> windows() {
        // Robolectric's window manager shadow returns each added window's root view in the order
        // the windows were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static ListView listOfPage(HomeActivity h, int page) {
        ViewPager pager = (ViewPager) h.findViewById(R.id.viewpage);
        // Reads the page's fragment view from the pager adapter, then the ListView inside its
        // pull-to-refresh wrapper.
        View v = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
        return ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
    }

    @Test
    public void channelTabsLoadPagesRefreshAndOpenTappedItems() {
        // A load stored just now: the tab's first showing starts no ten-minute refresh of its own.
        GlobalSettings.putLong(app(), "key_refresh_catid_time5282", System.currentTimeMillis());
        HomeActivity h = home();
        // The seeded tabs, checked against the server's list: its titles replace the saved ones,
        // its new channels go to "more", the ones it no longer has leave.
        assertEquals("要闻,推荐,经济,文化", tabs(h));
        // New server channels go to the "more" list, and a channel the server dropped is missing
        // from it too.
        String more = GlobalSettings.getString(app(), "key_more_indicators");
        assertTrue(more.contains("视频") && more.contains("评论") && !more.contains("科技"));

        PullToRefreshListView pull = (PullToRefreshListView) h.findViewById(R.id.listview);
        ListView lv = pull.getRefreshableView();
        // The first page holds 10 articles.
        waitForRows(lv, 10);
        assertEquals("城市地铁新线今日开通", titles(lv).get(0));
        // The next tab, which shares three articles with this one, has stored its first page.
        waitUntil(() -> titles(listOfPage(h, 1)).contains("夜市经济带动小店回暖"));
        // Scrolled until the list counts its last row as shown, where it loads page two, once.
        int shown = lv.getCount() - 2;
        // getCount includes wrapper rows, so count − 2 is taken as the last article row, for
        // example position 10 when 12 rows are counted; once that row shows, page two loads.
        while (lv.getLastVisiblePosition() < shown) {
            // Each drag, from y 900 to 100, scrolls the list down by 800 px.
            drag(lv, 900, 100);
        }
        // Page two adds two articles, for 12 in total.
        waitForRows(lv, 12);
        assertEquals("快讯八", titles(lv).get(11));
        click(h, R.id.iv_backtop);
        // Back at the top, a pull from y 100 to 900 refreshes and cuts the list back to page one,
        // and the database then also holds 10 rows for channel 5282.
        drag(pull, 100, 900);
        waitForRows(lv, 10);
        assertEquals(10, ContentHelper.getContentList("5282", 0, 20, DBHelper.getHelper(app())).size());

        tap(lv, "暴雨过后：城市排水考题");
        // peek leaves the intent queued, so startNext below still receives it.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1004, detail.getIntExtra("ID", 0));
        // The tapped article's id is stored as read, as a string.
        assertEquals("1004", GlobalSettings.getString(app(), "key_article_list_isread"));
        startNext();
        final ListView list = lv;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // After the detail screen the row is redrawn in the read-title colour.
                return row(list, "暴雨过后：城市排水考题").getCurrentTextColor() == app().getResources().getColor(R.color.day_list_article_title_read);
            }
        });

        tap(lv, "专题：城市更新进行时");
        // getNext takes the topic intent off the queue without starting the activity.
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1009, topic.getIntExtra("ID", 0));

        // Started again within ten minutes of the last load, the tab shows page one from the
        // database only; over ten minutes after it, the tab also fetches page one again.
        final long loaded = GlobalSettings.getLong(app(), "key_refresh_catid_time5282");
        // A new home instance fills the tab from the database and shows the same titles in the
        // same order.
        ListView again = ((PullToRefreshListView) start(HomeActivity.class).findViewById(R.id.listview)).getRefreshableView();
        waitForRows(again, 10);
        assertEquals(titles(lv), titles(again));
        lastLoadChecked();
        // The stored load time is unchanged, which proves no new fetch ran within the ten-minute
        // window.
        assertEquals(loaded, GlobalSettings.getLong(app(), "key_refresh_catid_time5282"));
        // Moving the stored time 11 minutes back puts the last load outside the ten-minute window.
        GlobalSettings.putLong(app(), "key_refresh_catid_time5282", loaded - 11 * 60 * 1000);
        start(HomeActivity.class);
        lastLoadChecked();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The refetch stores the current time, which is at least the earlier load time.
                return GlobalSettings.getLong(app(), "key_refresh_catid_time5282") >= loaded;
            }
        });
    }

    @Test
    public void savedTabsFollowTheServersChannelList() {
        // Saved tabs hold 5272, which the server no longer lists, and 5268 under a saved title.
        // Afterwards 5268 shows the server's title 推荐 and 5272 is removed from the saved list.
        GlobalSettings.putString(app(), "key_default_indicators", "[{\"cid\":5282,\"title\":\"要闻\",\"fixed\":true},"
                + "{\"cid\":5272,\"title\":\"科技\",\"fixed\":false},{\"cid\":5268,\"title\":\"时政\",\"fixed\":false}]");
        assertEquals("要闻,推荐", tabs(home()));
        assertFalse(GlobalSettings.getString(app(), "key_default_indicators").contains("5272"));
    }

    @Test
    public void aStaleSaltIsRenewedAndThePageFetchedAgain() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getPublicSalt(app()).length() > 0;
            }
        });
        // The stored salt is overwritten with a fixed value; loading the page must fetch a new
        // salt and retry so that 10 rows still arrive.
        GlobalSettings.savePublicSalt(app(), "0123456789abcdef0123456789abcdef");
        ListView lv = ((PullToRefreshListView) home().findViewById(R.id.listview)).getRefreshableView();
        waitForRows(lv, 10);
        assertNotEquals("0123456789abcdef0123456789abcdef", GlobalSettings.getPublicSalt(app()));
    }

    @Test
    public void arrangedTabsAreSavedWithTheFixedChannelFirstAndRebuilt() {
        HomeActivity h = home();
        // layout_add opens the tab editor in its own window, which is found by scanning the
        // windows for its grid.
        click(h, R.id.layout_add);
        View popup = null;
        // the tab editor's window
        for (View w : windows()) if (w.findViewById(R.id.exsit_gridview) != null) popup = w;
        GridView shown = (GridView) popup.findViewById(R.id.exsit_gridview);
        GridView more = (GridView) popup.findViewById(R.id.addmore_gridview);
        // The shown grid leaves out the fixed channel 要闻.
        assertEquals("推荐,经济,文化", cells(shown, R.id.drag_item_tv));
        assertEquals("视频,评论", cells(more, R.id.add_more_item_tv));

        // Tapping 视频 in "more" appends it to the shown grid. A 700 ms hold on a shown cell then
        // reveals the delete marks, and deleting 经济 moves it to the end of "more".
        more.performItemClick(more.getChildAt(0), 0, 0);
        press(shown, shown.getChildAt(0), null, 700);
        View delete = shown.getChildAt(1).findViewById(R.id.drag_item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("推荐,文化,视频", cells(shown, R.id.drag_item_tv));
        assertEquals("评论,经济", cells(more, R.id.add_more_item_tv));
        // A 100 ms press that drags cell 0 onto cell 2 moves 推荐 to the end.
        press(shown, shown.getChildAt(0), shown.getChildAt(2), 100);
        assertEquals("文化,视频,推荐", cells(shown, R.id.drag_item_tv));

        // Closing the editor saves the fixed channel first and then the shown order, saves the
        // "more" list, and rebuilds the tab strip.
        popup.findViewById(R.id.layout_arrow_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"cid\":5282,\"title\":\"要闻\",\"fixed\":true},{\"cid\":5271,\"title\":\"文化\",\"fixed\":false},"
                        + "{\"cid\":5281,\"title\":\"视频\",\"fixed\":false},{\"cid\":5268,\"title\":\"推荐\",\"fixed\":false}]",
                GlobalSettings.getString(app(), "key_default_indicators"));
        assertEquals("[{\"cid\":4837,\"title\":\"评论\",\"fixed\":false},{\"cid\":5270,\"title\":\"经济\",\"fixed\":false}]",
                GlobalSettings.getString(app(), "key_more_indicators"));
        assertEquals("要闻,文化,视频,推荐", tabs(h));
        ViewGroup strip = (ViewGroup) ((ViewGroup) h.findViewById(R.id.tab_indicator)).getChildAt(0);
        // Strip child 2 is 视频; its page, index 2, loads the video channel.
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView video = listOfPage(h, 2);
        waitForRows(video, 2);
        assertEquals("视频：非遗匠人的一天", titles(video).get(1));
    }

    static String cells(GridView g, int text) {
        // Idling first lets pending adapter changes lay out the grid's cells.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            b.append(i == 0 ? "" : ",").append(((TextView) g.getChildAt(i).findViewById(text)).getText());
        }
        return b.toString();
    }

    /** Holds a finger on a cell for some ms, then moves it onto another cell (if any) and lifts it. */
    static void press(View grid, View from, View to, long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and hit 5 px inside the cell's top-left corner.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        // Holding for ms of looper time lets a long-press timeout fire when ms is long enough; 700
        // ms does so and 100 ms is meant to be a short press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        View end = to == null ? from : to;
        // The move and the up land on the target cell, or on the starting cell when to is null.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, end.getLeft() + 5, end.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, end.getLeft() + 5, end.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoTabListsTheVideoChannelAndPaperTabLoadsThePaperPage() {
        HomeActivity h = home();
        click(h, R.id.layout_video);
        ViewGroup content = (ViewGroup) h.findViewById(R.id.layout_content);
        // Child 1 of layout_content holds the video tab's view.
        ListView video = ((PullToRefreshListView) content.getChildAt(1).findViewById(R.id.listview)).getRefreshableView();
        waitForRows(video, 2);
        assertEquals("视频：跟着早班车看城市醒来", titles(video).get(0));
        tap(video, "视频：非遗匠人的一天");
        // The tapped video's id, 1006, arrives in the "ID" extra.
        assertEquals(1006, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("ID", 0));

        click(h, R.id.layout_paper);
        WebView web = (WebView) h.findViewById(R.id.webview);
        assertEquals("http://www.paper-app.example/app/app_category.php", shadowOf(web).getLastLoadedUrl());
        // Links on the paper's own host stay in the page; others open in a browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.paper-app.example/app/issue.php?id=1"));
        assertEquals("http://www.paper-app.example/app/issue.php?id=1", shadowOf(web).getLastLoadedUrl());
        // A link on the paper's host loads in the web view and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A link on another host starts a VIEW intent with that exact URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.newsreader.example/a.html");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.newsreader.example/a.html"), browser.getData());
    }

    @Test
    public void readModeFromTheMeTabIsSavedAndRecoloursHome() {
        HomeActivity h = home();
        ListView news = ((PullToRefreshListView) h.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(news, 10);
        // The window count before night mode is the baseline for the mask window.
        int before = windows().size();
        click(h, R.id.layout_me);
        click(h, R.id.rl_read_mode);
        assertTrue(GlobalSettings.getBoolean(app(), "key_reader_mode"));
        assertEquals("日间模式", ((TextView) h.findViewById(R.id.tv_read_mode)).getText());
        // Night mode adds exactly one window, the mask, which is the entry at index before.
        assertEquals(before + 1, windows().size());
        View mask = windows().get(before);
        assertEquals(app().getResources().getColor(R.color.night_mask), ((ColorDrawable) mask.getBackground()).getColor());
        View listRoot = news;
        // Climbs from the list to its layout_bg ancestor, whose background is recoloured.
        while (listRoot.getId() != R.id.layout_bg) {
            listRoot = (View) listRoot.getParent();
        }
        assertEquals(app().getResources().getColor(R.color.night_home_bottom_layout), ((ColorDrawable) listRoot.getBackground()).getColor());
        click(h, R.id.layout_important);
        // 100 ms of looper time lets the rows redraw in the night title colour after the tab
        // switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app().getResources().getColor(R.color.night_list_article_title), row(news, "暴雨过后：城市排水考题").getCurrentTextColor());

        click(h, R.id.layout_me);
        click(h, R.id.rl_read_mode);
        assertFalse(GlobalSettings.getBoolean(app(), "key_reader_mode"));
        // Switching back removes the mask window, and the rows return to the day title colour.
        assertEquals(before, windows().size());
        click(h, R.id.layout_important);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app().getResources().getColor(R.color.day_list_article_title), row(news, "暴雨过后：城市排水考题").getCurrentTextColor());
    }
}
