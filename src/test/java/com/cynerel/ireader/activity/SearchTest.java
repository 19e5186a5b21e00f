package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    static Callable<Boolean> countIs(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        };
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end does. */
    static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static KeyWordSearchListActivity openSearch() {
        final HomeActivity home = start(HomeActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !GlobalSettings.getSourceList(home).isEmpty();
            }
        });
        click(home, R.id.action_search);
        return (KeyWordSearchListActivity) startNext();
    }

    static void search(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.et_search)).setText(keyword);
        click(a, R.id.imgBtn_search);
    }

    @Test
    public void keywordSearchMatchesSourcesAndPagesTheServerResults() throws Exception {
        KeyWordSearchListActivity s = openSearch();
        search(s, "城市");
        ListView sources = (ListView) s.findViewById(R.id.source_listview);
        assertEquals(View.VISIBLE, sources.getVisibility());
        assertEquals(1, sources.getAdapter().getCount());
        ListView results = (ListView) s.findViewById(R.id.listview);
        waitUntil(countIs(results, 10));
        assertEquals(View.VISIBLE, results.getVisibility());
        scrollToEnd(results);
        waitUntil(countIs(results, 11));
        scrollToEnd(results);
        waitUntil(toastIs("没有更多数据了"));
        assertEquals(11, results.getAdapter().getCount() - results.getFooterViewsCount());

        results.performItemClick(null, 0, 0);
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1001, article.getIntExtra("ID", 0));
        sources.performItemClick(null, 0, 0);
        Intent source = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("城市周报", source.getStringExtra("source"));
    }

    @Test
    public void keywordInputIsCheckedAndNoResultIsShownAsSuch() {
        KeyWordSearchListActivity s = openSearch();
        search(s, "  ");
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        search(s, "<b>");
        assertEquals("关键词含有非法字符", ShadowToast.getTextOfLatestToast());
        assertFalse(s.findViewById(R.id.loading_view).isShown());
        search(s, "火星");
        final View noData = s.findViewById(R.id.no_data_layout);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, s.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.source_listview).getVisibility());
    }

    @Test
    public void tagListLoadsTheNextPageAtItsEnd() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !GlobalSettings.getPublicSalt(RuntimeEnvironment.getApplication()).isEmpty();
            }
        });
        Activity tags = start(TagSearchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagSearchListActivity.class).putExtra("keyword", "调查"));
        PullToRefreshListView pull = (PullToRefreshListView) tags.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        waitUntil(countIs(list, 6));
        ((TagSearchListActivity) tags).onLastItemVisible();
        waitUntil(toastIs("没有更多数据了"));
        assertEquals(6, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
