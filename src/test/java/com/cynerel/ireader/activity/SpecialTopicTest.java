/*
 * Robolectric tests of the topic screen. Each test opens it, either through open() or with a bare
 * intent, and polls until its content or its error tip appears. The first test follows a tap in a
 * submodule list to the article screen and waits for the article body. The second toggles read
 * mode twice and checks the saved flag, the night layer and the colours. The third calls
 * ArticleDetailTest.staleSalt before starting the topic, then checks the error tip. The helpers
 * all, text, body, app and pumpkinToast are shared with ArticleDetailTest.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.layoutengine.LayoutEngine;
import com.cynerel.ireader.view.ScrollListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.ArticleDetailTest.all;
import static com.cynerel.ireader.activity.ArticleDetailTest.app;
import static com.cynerel.ireader.activity.ArticleDetailTest.body;
import static com.cynerel.ireader.activity.ArticleDetailTest.text;
import static org.junit.Assert.*;

public class SpecialTopicTest extends AppTestCase {

    @Test
    public void readsATopicAndOpensASubmoduleArticle() {
        login("13800138000", "123456");
        SpecialTopicActivity t = open();
        assertEquals("专题：城市更新进行时", ((TextView) t.findViewById(R.id.tv_topic_title)).getText().toString());
        // The first LayoutEngine inside the content holds the topic's lead text; assertNotNull
        // fails if text finds no view showing that string.
        assertNotNull(text(all(t.findViewById(R.id.content_layout), LayoutEngine.class).get(0), "看一座城市怎样更新自己"));
        // Opening the topic after login produces the reading-reward toast that
        // ArticleDetailTest.pumpkinToast returns.
        assertEquals("阅读文章南瓜", ArticleDetailTest.pumpkinToast());

        List<ScrollListView> lists = all(t.findViewById(R.id.content_layout), ScrollListView.class);
        // The content holds two submodule lists; the one at index 1 has its category header in its
        // parent view, not in the list itself.
        assertEquals(2, lists.size());
        assertEquals("街区", ((TextView) ((View) lists.get(1).getParent()).findViewById(R.id.tv_topic_category)).getText().toString());
        View row = text(lists.get(1), "老书店的第三十个夏天");
        while (row.getParent() != lists.get(1)) row = (View) row.getParent();
        lists.get(1).performItemClick(row, lists.get(1).indexOfChild(row), 0);
        final ArticleDetailActivity detail = (ArticleDetailActivity) startNext();
        // The tapped row's article id arrives in the "ID" extra; the default 0 would show that the
        // extra was missing.
        assertEquals(1008, detail.getIntent().getIntExtra("ID", 0));
        // The article body is filled in after the screen starts, so the test polls until
        // body(detail) returns a view before it searches that view.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return body(detail) != null;
            }
        });
        assertNotNull(text(body(detail), "只要还有人来"));
    }

    @Test
    public void nightModeIsSavedAndTheTopicRecoloured() {
        SpecialTopicActivity t = open();
        ViewGroup content = (ViewGroup) t.findViewById(R.id.content_layout);
        click(t, R.id.layout_read_mode);
        assertTrue(GlobalSettings.getBoolean(app(), "key_reader_mode"));
        assertEquals(View.VISIBLE, t.findViewById(R.id.night_layer).getVisibility());
        // The cast to ColorDrawable requires the content background to be a plain colour in both
        // modes.
        assertEquals(t.getResources().getColor(R.color.night_home_bottom_layout), ((ColorDrawable) content.getBackground()).getColor());
        assertEquals(t.getResources().getColor(R.color.night_details), text(content, "看一座城市怎样更新自己").getCurrentTextColor());
        // A second tap toggles the mode back: the flag is stored as false, the layer is hidden and
        // the background returns to white.
        click(t, R.id.layout_read_mode);
        assertFalse(GlobalSettings.getBoolean(app(), "key_reader_mode"));
        assertEquals(View.GONE, t.findViewById(R.id.night_layer).getVisibility());
        assertEquals(t.getResources().getColor(R.color.white), ((ColorDrawable) content.getBackground()).getColor());
    }

    @Test
    public void staleSaltShowsTheTipWhoseTapClosesTheTopic() {
        // staleSalt runs before the activity starts, so the topic's first request already uses
        // that salt.
        ArticleDetailTest.staleSalt();
        // Only "ID" is passed here, without the linkId and imageUrl extras that open() adds.
        final SpecialTopicActivity t = start(SpecialTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialTopicActivity.class).putExtra("ID", 1009));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return t.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE;
            }
        });
        // The tip shows the network-error message even though the cause is the salt.
        assertEquals(t.getString(R.string.tip_network_error_try_again), ((TextView) t.findViewById(R.id.tv_no_data_tip)).getText().toString());
        // Tapping the no-data area finishes the activity; it does not retry the load.
        click(t, R.id.no_data_layout);
        assertTrue(t.isFinishing());
    }

    /** Opens the topic as a list tap on a content_type 4 item does, and waits for it. */
    static SpecialTopicActivity open() {
        // These are the same three extras a home-list tap on a topic item passes: the id, a link
        // id and an image path.
        final SpecialTopicActivity t = start(SpecialTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialTopicActivity.class)
                        .putExtra("ID", 1009).putExtra("linkId", "21009").putExtra("imageUrl", "2025/06/t1009.jpg"));
        // The topic counts as loaded once content_layout has any child; callers read the lists and
        // texts from it afterwards.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) t.findViewById(R.id.content_layout)).getChildCount() > 0;
            }
        });
        return t;
    }
}
