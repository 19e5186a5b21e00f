package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CustomChannelTest extends AppTestCase {

    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((ChannelItem) grid.getAdapter().getItem(i)).getName());
        return names;
    }

    @Test
    public void customChannelShowsTheSubscribedFeedAndTheManagerSavesTheChoice() {
        login("13800138000", "123456");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getIsHasCustomChannel(RuntimeEnvironment.getApplication());
            }
        });
        final CustomChannelActivity custom = start(CustomChannelActivity.class);
        final ListView list = ((PullToRefreshListView) custom.findViewById(R.id.listview)).getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });
        assertEquals("调查：老城区的城市停车难题", ((TextView) custom.findViewById(R.id.tv_title)).getText().toString());

        click(custom, R.id.iv_add);
        ShadowActivity.IntentForResult forResult = shadowOf(custom).getNextStartedActivityForResult();
        Activity manager = start(ChannelManageActivity.class, forResult.intent);
        GridView mine = (GridView) manager.findViewById(R.id.userGridView);
        GridView others = (GridView) manager.findViewById(R.id.otherGridView);
        assertEquals(List.of("调查", "文化头条"), names(mine));
        assertFalse(names(others).contains("调查"));
        mine.performItemClick(null, 1, 0);
        String added = names(others).get(0);
        others.performItemClick(null, 0, 0);
        assertEquals(List.of("调查", added), names(mine));
        click(manager, R.id.fl_title_right);
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        List<String> saved = new ArrayList<String>();
        for (ChannelItem c : ChannelManage.getManage(DBHelper.getHelper(custom)).getUserChannel()) saved.add(c.getName());
        assertEquals(List.of("调查", added), saved);

        shadowOf(custom).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, custom.findViewById(R.id.loading_view).getVisibility());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return custom.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
    }
}
