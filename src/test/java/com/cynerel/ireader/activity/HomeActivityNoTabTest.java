/*
 * Walks the legacy home screen that has no bottom tabs. It waits until a category list is stored
 * before starting the screen. It then checks the portrait lock, the four pager pages and the five
 * rows of the list. The side menu is opened from the action bar: a child item opens an article
 * list and closes the menu, while tapping a group's row opens the two-column list for that group.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.cynerel.ireader.fragment.ImportantFragmentTest.titles;
import static com.cynerel.ireader.fragment.ImportantFragmentTest.waitForRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityNoTabTest extends AppTestCase {

    @Test
    public void legacyHomeShowsCategoryTabsAndItsMenuOpensCategoryLists() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getCategoryList(app).length() > 0;
            }
        });
        HomeActivityNoTab h = start(HomeActivityNoTab.class);
        // The orientation is read from the activity's declared info through the package manager,
        // not from the running screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h.getPackageManager().getActivityInfo(h.getComponentName(), 0).screenOrientation);
        assertEquals(4, ((android.support.v4.view.ViewPager) h.findViewById(R.id.viewpage)).getAdapter().getCount());
        assertEquals("要闻", ((android.support.v4.view.ViewPager) h.findViewById(R.id.viewpage)).getAdapter().getPageTitle(1));
        waitForRows(((PullToRefreshListView) h.findViewById(R.id.listview)).getRefreshableView(), 5);

        // The visibility checked is that of the menu frame's parent rather than the frame itself.
        View menu = (View) h.findViewById(R.id.menu_frame).getParent();
        assertNotEquals(View.VISIBLE, menu.getVisibility());
        click(h, R.id.action_list);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ListView groups = (ListView) h.findViewById(R.id.expandListView);
        assertEquals("新闻", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_group_text)).getText());
        // Only the expand icon expands the group; tapping the group row itself opens a list, as
        // the end of the test shows.
        groups.getChildAt(1).findViewById(R.id.iv_expand).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With group 1 expanded, its items follow it, so child 3 is an item row and carries
        // tv_item_text.
        assertEquals("经济", ((TextView) groups.getChildAt(3).findViewById(R.id.tv_item_text)).getText());
        groups.getChildAt(3).performClick();
        Activity list = startNext();
        assertTrue(list instanceof ArticleListActivity);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(rows, 2);
        assertEquals(Arrays.asList("夜市经济带动小店回暖", "一季度居民消费数据出炉"), titles(rows));
        // 300 ms of main-looper time let the menu finish closing before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(View.VISIBLE, menu.getVisibility());

        click(h, R.id.action_list);
        groups.getChildAt(1).findViewById(R.id.group_layout).performClick();
        Activity two = startNext();
        assertTrue(two instanceof ArticleTwoItemListActivity);
        // The group's category reaches the new screen as the string extra "cat_id".
        assertEquals("5282", two.getIntent().getStringExtra("cat_id"));
    }
}
