/*
 * Exercises ArticleDetailActivity under Robolectric, from opening an article by its int ID extra
 * to rendering, rewards, pumpkin toasts, offline and error fallbacks, outgoing links, pictures,
 * video posters, font size and night mode. The static helpers at the bottom do most of the work:
 * open starts the activity and waits until body finds a LayoutEngine with children, while all and
 * text walk the view tree recursively so assertions go by visible text. Tests lean on persistent
 * state shared across steps, such as GlobalSettings counters, the stored salt and the article
 * database. Steps inside a test must therefore keep their written order.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.layoutengine.LayoutEngine;
import com.cynerel.ireader.util.SpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ArticleDetailTest extends AppTestCase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void readsAnArticleWithRewardsAndPumpkin() throws Exception {
        // Logging in first is what lets this read earn the pumpkin toast checked below.
        login("13800138000", "123456");
        ArticleDetailActivity a = open(1001);
        LayoutEngine body = body(a);
        assertNotNull(text(body, "运营方提醒乘客注意"));
        // The styled sentence is a single TextView whose Spanned text carries exactly one
        // StyleSpan and one ForegroundColorSpan, so inline markup must become spans, not separate
        // views.
        Spanned styled = (Spanned) text(body, "全程只需48分钟").getText();
        assertEquals(1, styled.getSpans(0, styled.length(), StyleSpan.class).length);
        assertEquals(1, styled.getSpans(0, styled.length(), ForegroundColorSpan.class).length);
        assertEquals(2, all(body, ImageView.class).size());
        // Opening the article also stores its full text in the local database, which is what later
        // lets an article open offline.
        assertTrue(ContentHelper.getContentFromDatabaseById(1001, DBHelper.getHelper(app())).fulltext.contains("全程只需48分钟"));
        assertEquals("阅读文章南瓜", pumpkinToast());
        final TextView rewarders = (TextView) a.findViewById(R.id.tv_play_mancount_sub);
        // The reward count comes from a separate request, so it is polled instead of read at once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rewarders.getText().toString().equals("2人打赏");
            }
        });

        // from a list, with its link id; one connection at a time, so the article lands before its rewards
        Field client = HttpRequestHelper.class.getDeclaredField("client");
        // setAccessible is needed because the field is private. The single-thread pool is set on
        // the instance that getInstance returns, so later requests in this test share it.
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(HttpRequestHelper.getInstance(app()))).setThreadPool(Executors.newSingleThreadExecutor());
        ArticleDetailActivity fromList = start(ArticleDetailActivity.class, intent(1001).putExtra("linkId", "21001"));
        // settle lets both queued requests finish. The reward count is then read after a read-mode
        // toggle, so it must survive that redraw.
        settle();
        click(fromList, R.id.layout_read_mode);
        assertEquals("2人打赏", ((TextView) fromList.findViewById(R.id.tv_play_mancount_sub)).getText().toString());
    }

    @Test
    public void readPumpkinOnlyForTheFirstThreeReadsWhenLoggedIn() {
        // The logged-out read moves the counter to 1 without a toast. After login the counter is
        // seeded to 2, so the next read is the third and earns the toast, and the fourth does not.
        read(1, false);
        login("13800138000", "123456");
        GlobalSettings.putInteger(app(), "key_read_article_point", 2);
        read(3, true);
        // pumpkinToast scans every toast shown so far, so without this reset the third read's
        // toast would still be found during the fourth.
        ShadowToast.reset();
        read(4, false);
    }

    /** Reads an article; the app counts each read it fetches, with the pumpkin toast or not. */
    static void read(final int count, boolean toast) {
        open(1002);
        // open only waits for the body; the read counter is written asynchronously, so it is
        // polled until it equals the expected count.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getInteger(app(), "key_read_article_point") == count;
            }
        });
        // false expects no toast with the pumpkin layout at all, since pumpkinToast returns null
        // in that case.
        assertEquals(toast ? "阅读文章南瓜" : null, pumpkinToast());
    }

    @Test
    public void offlineShowsTheCachedArticleOrRetry() {
        // Going offline before start makes the first load find no network; with nothing stored
        // yet, the retry layout is shown.
        setOnline(false);
        final ArticleDetailActivity a = start(ArticleDetailActivity.class, intent(1002));
        View noData = a.findViewById(R.id.no_data_layout);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("点击屏幕重新加载", ((TextView) a.findViewById(R.id.tv_no_data_tip)).getText().toString());
        // with no article loaded, the share window's copy has no link to copy
        ShareTest.share(a, R.id.layout_r_copy);
        assertFalse(((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        setOnline(true);
        // Tapping the no-data layout retries the load once the network is back.
        noData.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return body(a) != null;
            }
        });
        assertEquals(View.GONE, noData.getVisibility());

        setOnline(false);
        // This second start is not waited on: the body must be there at once, taken from the copy
        // stored by the successful load above.
        ArticleDetailActivity cached = start(ArticleDetailActivity.class, intent(1002));
        assertNotNull(text(body(cached), "周末客流"));
        assertEquals(View.GONE, cached.findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void staleSaltOrServerErrorShowsRetry() {
        // With a salt the server rejects, the first load fails to the retry layout while the app
        // fetches a fresh salt. The wait needs both, so the retry tap below goes out with the new
        // salt.
        staleSalt();
        final ArticleDetailActivity a = start(ArticleDetailActivity.class, intent(1002));
        final View noData = a.findViewById(R.id.no_data_layout);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE && !"stale".equals(GlobalSettings.getPublicSalt(app()));
            }
        });
        noData.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return body(a) != null;
            }
        });

        // An id with no article behind it ends in the same retry layout, plus the
        // network-unavailable toast.
        final ArticleDetailActivity missing = start(ArticleDetailActivity.class, intent(9999));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return missing.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app().getString(R.string.tip_network_not_avaliable), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the salt the app fetches at start, then makes it one the server no longer takes. */
    static void staleSalt() {
        // The salt fetched at start would overwrite a value written too early, hence the wait
        // until some salt is stored before replacing it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getPublicSalt(app()).length() > 0;
            }
        });
        GlobalSettings.savePublicSalt(app(), "stale");
    }

    @Test
    public void relatedReadingOpensRelatedArticleTagListAndSource() {
        ArticleDetailActivity a = open(1001);
        // The related-article entry asks for another ArticleDetailActivity for 1002; the intent is
        // only inspected, never started.
        a.findViewById(R.id.layout_article).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getIntExtra("ID", 0));

        // startNext returns a running activity for the tag list, unlike the inspected intent
        // above, so its rows can be waited on.
        text((ViewGroup) a.findViewById(R.id.flow_layout), "交通").performClick();
        final Activity tags = startNext();
        assertEquals("交通", tags.getIntent().getStringExtra("keyword"));
        assertListShows(tags, "视频：跟着早班车看城市醒来");

        // The source name opens ArticleListActivity filtered by the article's category id, passed
        // as the cat_id string.
        a.findViewById(R.id.tv_source).performClick();
        final Activity source = startNext();
        assertTrue(source instanceof ArticleListActivity);
        assertEquals("1", source.getIntent().getStringExtra("cat_id"));
        assertListShows(source, "专题：城市更新进行时");
    }

    @Test
    public void tappedPictureOpensFullScreenAtItsIndex() {
        ArticleDetailActivity a = open(1001);
        // Tapping the second of the two body images opens ImagePagerActivity with both image URLs,
        // positioned at index 1.
        all(body(a), ImageView.class).get(1).performClick();
        Activity pager = startNext();
        assertTrue(pager instanceof ImagePagerActivity);
        assertEquals(2, pager.getIntent().getStringArrayListExtra("image_urls").size());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void videoPostersStartTheVideoPlayer() {
        ArticleDetailActivity a = open(1004);
        ((View) all(body(a), ImageView.class).get(0).getParent()).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals("http://images.cynerel.com/medias/2025/06/v1004.mp4", play.getDataString());

        // 视频文章（content_type 3）正文上方的封面
        a = open(1005);
        // The cover is found by position: the third child of the first view inside detail_content.
        // Reordering those children would break this lookup.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.detail_content)).getChildAt(0);
        page.getChildAt(2).performClick();
        play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals("http://images.cynerel.com/medias/2025/06/v1005.mp4", play.getDataString());
    }

    @Test
    public void fontSizeIsSavedAndTheArticleRerendered() {
        ArticleDetailActivity a = open(1002);
        // At the starting style the paragraph is 32 px and BfontSize holds 44. Choosing the large
        // option stores style 3 and re-renders the open page at 36 px.
        assertEquals(32f, text(body(a), "周末客流").getTextSize(), 0.1f);
        assertEquals(44, GlobalSettings.getInteger(app(), "BfontSize"));
        click(a, R.id.layout_font);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.font_large).performClick();
        assertEquals(3, SpUtils.getInt(app(), "font_size_style"));
        assertEquals(36f, text(body(a), "周末客流").getTextSize(), 0.1f);

        // A different article opened afterwards also renders at 36 px, so the choice is read back
        // from storage rather than applied only to the open page.
        assertEquals(36f, text(body(open(1007)), "首次超过一半").getTextSize(), 0.1f);
    }

    @Test
    public void nightModeIsSavedAndTheArticleRecoloured() {
        ArticleDetailActivity a = open(1002);
        int night = a.getResources().getColor(R.color.night_details);
        // Night mode sets key_reader_mode, shows the night_layer overlay and recolours both the
        // body text and the content background. Toggling again undoes the flag, the overlay and
        // the text colour.
        click(a, R.id.layout_read_mode);
        assertTrue(GlobalSettings.getBoolean(app(), "key_reader_mode"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.night_layer).getVisibility());
        assertEquals(night, text(body(a), "周末客流").getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.night_home_bottom_layout),
                ((ColorDrawable) a.findViewById(R.id.detail_content).getBackground()).getColor());
        click(a, R.id.layout_read_mode);
        assertFalse(GlobalSettings.getBoolean(app(), "key_reader_mode"));
        assertEquals(View.GONE, a.findViewById(R.id.night_layer).getVisibility());
        assertNotEquals(night, text(body(a), "周末客流").getCurrentTextColor());
    }

    static Intent intent(int id) {
        return new Intent(app(), ArticleDetailActivity.class).putExtra("ID", id);
    }

    /** Opens an article as a list tap does and waits until it is shown. */
    static ArticleDetailActivity open(int id) {
        final ArticleDetailActivity a = start(ArticleDetailActivity.class, intent(id));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return body(a) != null;
            }
        });
        return a;
    }

    static void setOnline(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a Wi-Fi NetworkInfo that is always marked available,
        // with its state and connected flag both following on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /** The title of the pumpkin toast shown, if any. */
    static String pumpkinToast() {
        // Only the custom pumpkin toast has a view with the number id, so plain text toasts are
        // skipped. The first match among all toasts shown wins, and its title text is returned.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View v = t.getView() == null ? null : t.getView().findViewById(R.id.number);
            if (v != null) return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
        }
        return null;
    }

    static void assertListShows(final Activity list, final String title) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Matches by substring anywhere in the inner ListView, so the wait ends as soon as
                // a laid-out row contains the title.
                return text((ViewGroup) ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView(), title) != null;
            }
        });
    }

    static LayoutEngine body(Activity a) {
        List<LayoutEngine> l = all(a.findViewById(R.id.detail_content), LayoutEngine.class);
        // Only the first LayoutEngine counts. null is returned both when none exists yet and when
        // it has no children, so an empty engine means not loaded.
        return l.isEmpty() || ((ViewGroup) l.get(0)).getChildCount() == 0 ? null : l.get(0);
    }

    static TextView text(ViewGroup g, String part) {
        // Returns the first TextView in depth-first order whose text contains part, or null when
        // none does.
        for (TextView t : all(g, TextView.class)) {
            if (t.getText().toString().contains(part)) return t;
        }
        return null;
    }

    static <T> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The view itself comes before its children, and children are visited in index order, so
        // the list follows layout order.
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }
}
