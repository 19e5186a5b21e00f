/*
 * Checks where a tap on an ad leads. splashWithAd prepares a later run with the ad images already
 * cached and waits until the splash has its ad. tap dispatches a touch and runs the looper, and
 * find looks for a view by type. One test taps the splash ad and expects HomeActivity followed by
 * the campaign page loaded in a WebView. The other test clicks an ad row in the home list to open
 * its article, then taps the article's top ADView and expects a browser view intent.
 */
package com.cynerel.ireader.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ActivitysActivity;
import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.cynerel.ireader.activity.HomeActivity;
import com.cynerel.ireader.activity.SplashActivity;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.view.ADView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.cynerel.ireader.activity.SearchTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdActionUtilTest extends AppTestCase {

    /** The splash of a later run, with its ad fetched and the ad pictures cached by earlier runs. */
    static SplashActivity splashWithAd() {
        Application app = RuntimeEnvironment.getApplication();
        // The key includes the current version code, so it marks the app as already opened for
        // this version only.
        SpUtils.putBoolean(app, "first_open" + Utils.getAppVersionCode(app), true);
        // Stores 100 zero bytes under each ad image URL, so the images are found in the file
        // cache.
        ImageFileCache.saveFileStream(new byte[100], "http://images.newsreader.example/ads/startpage.jpg");
        ImageFileCache.saveFileStream(new byte[100], "http://images.newsreader.example/ads/detail_top1.jpg");
        SplashActivity splash = start(SplashActivity.class);
        // iAD is a private field of the splash, so it is read by reflection.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(splash, "iAD"));
        return splash;
    }

    static void tap(View v) {
        assertEquals(View.VISIBLE, v.getVisibility());
        // Dispatches a single ACTION_DOWN at (5, 5) with no ACTION_UP, so the view has to react to
        // the down event itself.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in pre-order, root included, and returns the first match or null when
     * no view of that type exists.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void splashAdOfTypeActivityOpensTheCampaignPage() {
        SplashActivity splash = splashWithAd();
        // Advances the looper clock by two seconds, so the ad view is visible when tap checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(splash.findViewById(R.id.start_web));
        // HomeActivity is started before the campaign page, so it is taken from the queue first.
        assertTrue(startNext() instanceof HomeActivity);
        Activity page = startNext();
        assertTrue(page instanceof ActivitysActivity);
        assertEquals("http://www.newsreader.example/activity/summer.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void listAdOpensItsArticleAndTheArticleTopAdABrowser() {
        splashWithAd();
        HomeActivity home = start(HomeActivity.class);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the list has loaded and the row at position 5 is an ad item, whose click
        // must open article 1009.
        waitUntil(() -> list.getCount() > 5 && ((SimplifyContent) list.getItemAtPosition(5)).isAd == 1);
        // The item view is passed as null; only the position and id 0 are given.
        list.performItemClick(null, 5, 0);
        Intent article = next();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1009, article.getIntExtra("ID", 0));

        // Row 1 is an ordinary article, with ID 1001.
        list.performItemClick(null, 1, 0);
        Activity detail = startNext();
        assertEquals(1001, detail.getIntent().getIntExtra("ID", 0));
        // The whole decor view is searched, and the check repeats inside waitUntil, so the ADView
        // may be added after the activity has started.
        waitUntil(() -> find(detail.getWindow().getDecorView(), ADView.class) != null);
        tap(find(detail.getWindow().getDecorView(), ADView.class));
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The ad's link opens in an external browser as an ACTION_VIEW intent.
        assertEquals("http://www.newsreader.example/apps/map.html", browser.getDataString());
    }
}
