/*
 * Tests the my-comments list on the Me tab: it needs login, loads in pages of 15, and opens a
 * comment's article or topic. CommentTest.seed adds 15 comments for article 1002 and then one for
 * topic 1009. at and count leave out the list's header row, so their indices start at the first
 * comment. performItemClick, by contrast, takes raw ListView positions with the header included.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.model.Comment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.CommentTest.seed;
import static com.cynerel.ireader.activity.CommentTest.waitShown;
import static com.cynerel.ireader.activity.FavoriteTest.meTab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyCommentTest extends AppTestCase {

    static Comment at(ListView list, int i) {
        // Adds the header count, turning a comment index into a ListView position.
        return (Comment) list.getItemAtPosition(i + list.getHeaderViewsCount());
    }

    static int count(ListView list) {
        // Counts only the wrapped adapter, so header rows are left out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void seeMyCommentsPageByPageAndOpenTheirArticles() {
        click(meTab(), R.id.rl_myComment);
        assertTrue(startNext() instanceof LoginActivity);

        login("13800138000", "123456");
        String[] texts = new String[15];
        for (int i = 0; i < 15; i++) texts[i] = "评论" + (i + 1);
        seed("21002", "1002", texts);
        seed("21009", "1009", "专题评论");
        click(meTab(), R.id.rl_myComment);
        final MyCommentActivity my = (MyCommentActivity) startNext();
        final ListView list = ((PullToRefreshListView) my.findViewById(R.id.comment_listview)).getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count(list) == 15;
            }
        });
        // Newest first: the topic comment, seeded last, heads page one and "评论2" ends it, which
        // leaves "评论1" for page two.
        assertEquals("专题评论", at(list, 0).comment_content);
        // getView is called on the header-wrapped adapter, so position 1 is the first comment; its
        // row shows "原文:" and the topic's title.
        assertEquals("原文:专题：城市更新进行时", CommentTest.text(list.getAdapter().getView(1, null, list), R.id.item_content));
        assertEquals("评论2", at(list, 14).comment_content);
        // Calling the last-item callback directly asks for the next page, which holds the
        // sixteenth comment.
        my.onLastItemVisible();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count(list) == 16;
            }
        });
        assertEquals("评论1", at(list, 15).comment_content);
        // A third page request finds nothing more and shows the no-more-data toast.
        my.onLastItemVisible();
        waitShown("没有更多数据了");

        // With one header row, position 1 is the topic comment, so the topic screen opens with
        // 1009; position 2 is the newest comment on article 1002.
        list.performItemClick(null, 1, 1);
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1009, topic.getIntExtra("ID", 0));
        list.performItemClick(null, 2, 2);
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1002, article.getIntExtra("ID", 0));
    }
}
