/*
 * Tests keyword search, which matches news sources and pages through the server's article results.
 * It also covers the input checks and the empty or failed results, and the tag list's paging and
 * pull to refresh. The static helpers count data rows without headers and footers, and they
 * imitate a scroll coming to rest at the end of a list, which is what triggers the load of the
 * next page. next() reads the intent a click launched without starting the screen.
 */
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
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.PumpkinTest.toastIs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    static int rows(ListView list) {
        // This counts data rows only, since the adapter count includes header and footer views.
        // For example, 12 adapter entries with one footer gives 11.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Callable<Boolean> rowsAre(ListView list, int count) {
        return () -> rows(list) == count;
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end does. */
    static void scrollToEnd(ListView list) {
        // Selecting the last row and idling lays it out at the end of the list.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll listener is taken from the private field by reflection and told the list is
        // idle, as the end of a fling would tell it.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static Activity openSearch() {
        HomeActivity home = start(HomeActivity.class);
        // Search opens only after the source list has loaded, so the source matches below have
        // data.
        waitUntil(() -> !GlobalSettings.getSourceList(home).isEmpty());
        click(home, R.id.action_search);
        return startNext();
    }

    static void search(Activity a, String keyword) {
        ((EditText) a.findViewById(R.id.et_search)).setText(keyword);
        click(a, R.id.imgBtn_search);
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void keywordSearchMatchesSourcesAndPagesTheServerResults() {
        Activity s = openSearch();
        search(s, "城市");
        ListView sources = (ListView) s.findViewById(R.id.source_listview);
        assertEquals(View.VISIBLE, sources.getVisibility());
        // One source matches the keyword.
        assertEquals(1, sources.getAdapter().getCount());
        ListView results = (ListView) s.findViewById(R.id.listview);
        // The first page brings 10 rows, and reaching its end fetches a second page of 1 row.
        waitUntil(rowsAre(results, 10));
        scrollToEnd(results);
        waitUntil(rowsAre(results, 11));
        scrollToEnd(results);
        // A third request brings nothing: the toast shows and the count stays at 11.
        waitUntil(toastIs("没有更多数据了"));
        assertEquals(11, rows(results));

        results.performItemClick(null, 0, 0);
        Intent article = next();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // The first result opens the article screen with its ID in the ID extra.
        assertEquals(1001, article.getIntExtra("ID", 0));
        sources.performItemClick(null, 0, 0);
        Intent source = next();
        assertEquals(ArticleListActivity.class.getName(), source.getComponent().getClassName());
        // A source row opens that source's article list, with its name in the source extra.
        assertEquals("城市周报", source.getStringExtra("source"));
    }

    @Test
    public void keywordInputIsCheckedAndNoResultIsShownAsSuch() {
        Activity s = openSearch();
        search(s, "  ");
        // A keyword made only of spaces counts as empty.
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        search(s, "<b>");
        // Markup characters are refused before any request is made.
        assertEquals("关键词含有非法字符", ShadowToast.getTextOfLatestToast());
        search(s, "火星");
        View noData = s.findViewById(R.id.no_data_layout);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, s.findViewById(R.id.listview).getVisibility());
        // With no result, the no-data layout replaces both lists.
        assertEquals(View.GONE, s.findViewById(R.id.source_listview).getVisibility());
        // a stale salt: the server answers with its error text
        noData.setVisibility(View.GONE);
        // The no-data layout was hidden first, so its showing again proves that the error path
        // shows it; the stale salt makes the request fail.
        GlobalSettings.savePublicSalt(s, "stale");
        search(s, "夜市");
        waitUntil(toastIs("服务器异常"));
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void tagListLoadsTheNextPageAtItsEnd() {
        // The tag list needs the public salt fetched at app start before it can load.
        waitUntil(() -> !GlobalSettings.getPublicSalt(RuntimeEnvironment.getApplication()).isEmpty());
        Activity tags = start(TagSearchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TagSearchListActivity.class).putExtra("keyword", "调查"));
        PullToRefreshListView pull = (PullToRefreshListView) tags.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        // The first page brings 6 rows.
        waitUntil(rowsAre(list, 6));
        scrollToEnd(list);
        // the loading row under the last one opens nothing
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitUntil(toastIs("没有更多数据了"));
        // The empty next page leaves the count at 6.
        assertEquals(6, rows(list));
        // a pull to refresh after the end loads the list again, and then its header goes back
        list.setSelection(0);
        // The list is first set back to row 0 so that the drag acts as a pull from the top.
        drag(pull, 100, 900);
        // The header's height returns to 0 once the refresh completes.
        waitUntil(() -> pull.getChildAt(0).getLayoutParams().height == 0);
    }
}
