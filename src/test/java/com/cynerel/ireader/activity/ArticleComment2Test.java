/*
 * Drives ArticleCommentActivity2, started directly by an explicit intent carrying a link id and
 * content id. It loads the comment list, refuses a send while logged out, reacts to a blank
 * comment and posts a real one. The rows helper reads the data held by the CommentAdapter2, not
 * the drawn views. The same activity instance serves both halves of the test, so the login in
 * between is what changes the outcome of the later sends.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.CommentAdapter2;
import com.cynerel.ireader.model.Comment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.CommentTest.waitShown;
import static org.junit.Assert.*;

/** The older single-list comment screen: nothing starts it, but it opens by intent. */
public class ArticleComment2Test extends AppTestCase {

    /**
     * Reaches through the pull-to-refresh wrapper to its inner ListView. It then unwraps the
     * HeaderViewListAdapter that ListView puts around its adapter, so the cast assumes the list
     * has wrapped it for header or footer views.
     */
    static List<Comment> rows(ArticleCommentActivity2 c) {
        ListView l = ((PullToRefreshListView) c.findViewById(R.id.comment_listview)).getRefreshableView();
        return ((CommentAdapter2) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).mComments;
    }

    @Test
    public void listsAndSendsComments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleCommentActivity2.class);
        intent.putExtra("linkId", "21001");
        intent.putExtra("conentId", "1001");
        final ArticleCommentActivity2 c = start(ArticleCommentActivity2.class, intent);
        // The screen's root layout only becomes visible once the first page has loaded, which is
        // what lets the row count be checked straight after the wait.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return c.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(2, rows(c).size());
        assertEquals("换乘站的指示牌还可以更清楚些。", rows(c).get(0).comment_content);
        // A send while logged out shows the log-in-first toast and opens LoginActivity instead of
        // posting anything.
        click(c, R.id.tv_send);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(startNext() instanceof LoginActivity);

        login("13800138000", "123456");
        EditText edit = (EditText) c.findViewById(R.id.edit_comment);
        // A text of only spaces still ends in the failure toast rather than doing nothing.
        edit.setText("  ");
        click(c, R.id.tv_send);
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        edit.setText("旧评论页也能发");
        click(c, R.id.tv_send);
        waitShown("评论成功");
        // The sent comment is expected at the top of the list, growing it from 2 to 3 rows, and
        // the edit box is cleared afterwards.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(c).size() == 3 && rows(c).get(0).comment_content.equals("旧评论页也能发");
            }
        });
        assertEquals("", edit.getText().toString());
    }
}
