/*
 * Drives the article list screens, ArticleListActivity and ArticleTwoItemListActivity, started by
 * an intent with the category or source id, its title and a flag saying the id is a source. It
 * covers the first page, paging by dragging to the end, pull-to-refresh back to page one, and taps
 * that open detail or topic screens. Row helpers come from ImportantFragmentTest. Paging fires
 * only when the list's last visible position reaches a given row, so each test drags in a loop
 * instead of a fixed number of times.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.ArticleListTwoItemAdapter;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.DBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.cynerel.ireader.fragment.ImportantFragmentTest.tap;
import static com.cynerel.ireader.fragment.ImportantFragmentTest.titles;
import static com.cynerel.ireader.fragment.ImportantFragmentTest.waitForRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ArticleListActivityTest extends AppTestCase {

    /**
     * With source true the id is read as a source's id, as sourceListShowsThatSourcesArticles
     * shows.
     */
    static <T extends Activity> T open(Class<T> type, String id, String title, boolean source) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        i.putExtra("cat_id", id);
        i.putExtra("source", title);
        i.putExtra("comeFromSource", source);
        return start(type, i);
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void categoryListPagesIsStoredAndOpensTappedItems() {
        ArticleListActivity a = open(ArticleListActivity.class, "5282", "要闻", false);
        ListView lv = list(a);
        waitForRows(lv, 10);
        assertEquals("城市地铁新线今日开通", titles(lv).get(0));
        // Page one's ten rows are also stored in the database under the category id.
        assertEquals(10, ContentHelper.getContentList("5282", 0, 20, DBHelper.getHelper(a)).size());
        // Scrolled until the list counts its last row as shown, where it asks for page two, once.
        int shown = lv.getCount() - 2;
        // The target is two positions below getCount. Dragging from y 900 up to 100 scrolls the
        // list content down.
        while (lv.getLastVisiblePosition() < shown) {
            drag(lv, 900, 100);
        }
        waitForRows(lv, 12);
        // The second page adds two rows, so the last one is index 11 of 12.
        assertEquals("快讯八", titles(lv).get(11));
        // One more drag past the end asks again, gets the no-more-content toast and adds no rows.
        drag(lv, 900, 100);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "没有更多内容了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(12, titles(lv).size());
        // Pulling down refreshes the list back to the ten-row first page.
        drag(a.findViewById(R.id.listview), 100, 900);
        drag(a.findViewById(R.id.listview), 100, 900);
        waitForRows(lv, 10);

        // Ordinary articles open ArticleDetailActivity and topic items open SpecialTopicActivity,
        // each with the item's id in the int ID extra.
        tap(lv, "暴雨过后：城市排水考题");
        Intent detail = next();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1004, detail.getIntExtra("ID", 0));
        tap(lv, "专题：城市更新进行时");
        Intent topic = next();
        assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1009, topic.getIntExtra("ID", 0));
    }

    @Test
    public void aListPagesItsOwnCategoryAfterAnotherListOpened() {
        // Opening another category's list in between checks that paging the first still asks for
        // its own category's page two.
        ListView lv = list(open(ArticleListActivity.class, "5282", "要闻", false));
        waitForRows(lv, 10);
        waitForRows(list(open(ArticleListActivity.class, "5281", "视频", false)), 2);
        int shown = lv.getCount() - 2;
        while (lv.getLastVisiblePosition() < shown) {
            drag(lv, 900, 100);
        }
        waitForRows(lv, 12);
        assertEquals("快讯八", titles(lv).get(11));
    }

    @Test
    public void sourceListShowsThatSourcesArticles() {
        ListView lv = list(open(ArticleListActivity.class, "3", "读者来信", true));
        waitForRows(lv, 3);
        assertEquals(Arrays.asList("老书店的第三十个夏天", "评论：让公园真正属于市民", "评论：阅读的慢与快"), titles(lv));
    }

    @Test
    public void twoItemListShowsAHeadlineThenRowsOfTwoAndPages() {
        ArticleTwoItemListActivity a = open(ArticleTwoItemListActivity.class, "5282", "要闻", false);
        final ListView lv = list(a);
        final ArticleListTwoItemAdapter rows = (ArticleListTwoItemAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The first article fills the header as a headline and the rest are paired. Five adapter
        // rows of two plus the headline make the 11 articles stored, one more than the plain
        // list's page.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 5;
            }
        });
        assertEquals("城市地铁新线今日开通", ((TextView) lv.findViewById(R.id.tv_title)).getText());
        assertEquals("图集：初夏的湿地公园", rows.getItem(0).get(0).short_subject);
        assertEquals("暴雨过后：城市排水考题", rows.getItem(0).get(1).short_subject);
        assertEquals(11, ContentHelper.getContentList("5282", 0, 20, DBHelper.getHelper(a)).size());

        int shown = lv.getCount() - 2;
        while (lv.getLastVisiblePosition() < shown) {
            drag(lv, 900, 100);
        }
        // Paging adds a sixth adapter row, whose left item is the newly loaded article.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 6;
            }
        });
        assertEquals("快讯八", rows.getItem(5).get(0).short_subject);

        drag(lv, 100, 900);
        drag(lv, 100, 900);
        assertEquals(0, lv.getFirstVisiblePosition());
        // Back at the top, a whole-row click at list position 1 opens article 1001. The topic
        // opens through the left half of child 3, which handles its own click.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals(1001, next().getIntExtra("ID", 0));
        lv.getChildAt(3).findViewById(R.id.item_left_layout).performClick();
        Intent topic = next();
        assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1009, topic.getIntExtra("ID", 0));
    }
}
