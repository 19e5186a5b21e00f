/*
 * Robolectric tests of the custom channel screen and the channel manager it opens for a result.
 * The first test logs in and waits for the custom-channel flag. It then checks the subscribed feed
 * and swaps the only subscribed channel for another between the manager's two grids. Finally it
 * saves the choice and hands the result back, so the channel reloads an empty feed. The second
 * test opens the channel with the network off and checks that its loading view is hidden after one
 * second of main-looper time.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.channel.ChannelItem;
import com.cynerel.ireader.channel.ChannelManage;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.global.GlobalSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CustomChannelTest extends AppTestCase {

    /**
     * Maps channel items to their names in list order, so assertions compare plain strings instead
     * of items.
     */
    static List<String> names(List<ChannelItem> items) {
        List<String> names = new ArrayList<String>();
        for (ChannelItem c : items) names.add(c.getName());
        return names;
    }

    /**
     * Reads every item the grid's adapter holds, in adapter order, and casts each to ChannelItem;
     * an adapter holding another type would make this throw ClassCastException.
     */
    static List<String> names(GridView grid) {
        List<ChannelItem> items = new ArrayList<ChannelItem>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) items.add((ChannelItem) grid.getAdapter().getItem(i));
        return names(items);
    }

    @Test
    public void customChannelShowsTheSubscribedFeedAndTheManagerSavesTheChoice() {
        login("13800138000", "123456");
        // The custom channel is started only after login has set the custom-channel flag in
        // settings.
        waitUntil(() -> GlobalSettings.getIsHasCustomChannel(RuntimeEnvironment.getApplication()));
        CustomChannelActivity custom = start(CustomChannelActivity.class);
        // the feed of the subscribed categories 4714 and 5271: a headline, then rows of two
        ListView list = ((PullToRefreshListView) custom.findViewById(R.id.listview)).getRefreshableView();
        waitUntil(SearchTest.rowsAre(list, 4));
        assertEquals("老书店的第三十个夏天", PumpkinTest.text(custom, R.id.tv_title));

        click(custom, R.id.iv_add);
        // The add button's intent is captured rather than followed, and the manager is then
        // started by hand with that same intent.
        ShadowActivity.IntentForResult forResult = shadowOf(custom).getNextStartedActivityForResult();
        Activity manager = start(ChannelManageActivity.class, forResult.intent);
        GridView mine = (GridView) manager.findViewById(R.id.userGridView);
        GridView others = (GridView) manager.findViewById(R.id.otherGridView);
        assertEquals(List.of("调查"), names(mine));
        assertFalse(names(others).contains("调查"));
        // The first unsubscribed name is read before any click, because the clicks change what
        // both grids hold.
        String added = names(others).get(0);
        // Clicking position 0 of the other grid adds that channel to mine, giving two subscribed
        // channels; clicking position 0 of mine then moves 调查 out, so mine ends as the added
        // channel alone.
        others.performItemClick(null, 0, 0);
        mine.performItemClick(null, 0, 0);
        assertEquals(List.of(added), names(mine));
        assertTrue(names(others).contains("调查"));
        click(manager, R.id.fl_title_right);
        waitUntil(manager::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        // The saved choice is read back from the database through ChannelManage, not from the
        // grids, so this proves it was persisted.
        assertEquals(List.of(added), names(ChannelManage.getManage(DBHelper.getHelper(custom)).getUserChannel()));

        // back on the channel, which reloads
        shadowOf(custom).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, custom.findViewById(R.id.loading_view).getVisibility());
        LikeTest.shown(custom);
        // the server has the choice: the feed is now that of the added category, which has no articles
        waitUntil(SearchTest.rowsAre(list, 0));
    }

    @Test
    public void openedOfflineTheChannelEndsItsLoadingView() {
        ArticleDetailTest.setOnline(false);
        CustomChannelActivity custom = start(CustomChannelActivity.class);
        // Advances the main looper by one second so work posted with a delay on the offline path
        // runs before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, custom.findViewById(R.id.loading_view).getVisibility());
    }
}
