/*
 * Covers ArticleCommentActivity reached from an article's bottom bar: the hot and latest sections
 * with a reward row, paging, expanding long comments, posting and replying, sending rules, the
 * comment pumpkin counter, liking and reporting. comments opens the screen and waits for its first
 * page, rows reads the adapter's data, and row renders one row through the adapter. seed posts
 * earlier comments through the app's own request helper, one at a time. Interaction helpers idle
 * the main looper after taps, and tap also waits past the app's double-tap guard before clicking.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.CommentAdapter;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.RequestParamsHelper;
import com.cynerel.ireader.model.Comment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static com.cynerel.ireader.activity.LikeTest.openArticle;
import static com.cynerel.ireader.activity.LikeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends AppTestCase {

    /** The article's comment screen, from its bottom bar, once the first page is shown. */
    static ArticleCommentActivity comments(ArticleDetailActivity a) {
        click(a, R.id.layout_comment);
        final ArticleCommentActivity c = (ArticleCommentActivity) startNext();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return c.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE;
            }
        });
        // Advancing the main looper one more second lets delayed main-thread work run before
        // callers inspect the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return c;
    }

    static ListView list(Activity c) {
        return ((PullToRefreshListView) c.findViewById(R.id.comment_listview)).getRefreshableView();
    }

    static List<Comment> rows(Activity c) {
        return ((CommentAdapter) ((HeaderViewListAdapter) list(c).getAdapter()).getWrappedAdapter()).mComments;
    }

    /** The row as the list shows it. */
    static View row(Activity c, int i) {
        ListView l = list(c);
        // A fresh view is built at the adapter position shifted by the header count, so it
        // reflects current data even for rows off screen.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    /** Comments the logged-in user sent before (through the app's own request), oldest first. */
    static void seed(String linkId, String contentId, String... texts) {
        // Each post is awaited before the next is sent, so the server receives them in array order
        // and the last text is the newest. onFailure does not count, so a failed post never
        // satisfies its wait.
        final AtomicInteger done = new AtomicInteger();
        for (String t : texts) {
            HttpRequestHelper.getInstance(RuntimeEnvironment.getApplication()).postHttpRequestAsync(
                    "https://www.reader.example/mobile/send_comment",
                    RequestParamsHelper.getCommentParams(RuntimeEnvironment.getApplication(), linkId, contentId, "", t),
                    new AsyncHttpResponseHandler() {
                        public void onSuccess(int s, Header[] h, byte[] b) {
                            done.incrementAndGet();
                        }

                        public void onFailure(int s, Header[] h, byte[] b, Throwable e) {
                        }
                    });
            final int n = done.get() + 1;
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return done.get() == n;
                }
            });
        }
    }

    /** Opens the editor from the "write a comment" box, or from a comment's "回复", types and sends. */
    static void write(ArticleCommentActivity c, String text) {
        // Advances the main looper half a second so the editor opened by the previous tap is
        // showing before its visibility is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, c.findViewById(R.id.layout_write_comment).getVisibility());
        ((EditText) c.findViewById(R.id.edit_comment)).setText(text);
        click(c, R.id.tv_send);
    }

    static void waitShown(final String toast) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(toast);
            }
        });
    }

    static String pumpkinToast() {
        Toast t = ShadowToast.getLatestToast();
        // Unlike ArticleDetailTest's version, this looks only at the latest toast and returns the
        // number view's text, such as +1, not the title.
        View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.number);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    static boolean has(Activity c, String text) {
        // The match is exact on the stored content, so a later check for a sent text without its
        // outer spaces shows the app trimmed it.
        for (Comment x : rows(c)) if (x.comment_content.equals(text)) return true;
        return false;
    }

    static void waitRow(final Activity c, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return has(c, text);
            }
        });
    }

    /** Taps a comment's text and picks "回复" or "举报" in its menu. */
    static void menu(ArticleCommentActivity c, int i, int choice) {
        // The tap goes to a freshly built row view; the latest popup window is that comment's
        // menu, and idling runs whatever the choice posts.
        row(c, i).findViewById(R.id.item_content).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Article 1001 once its rewards have come, which the comment screen shows among the comments. */
    static ArticleDetailActivity withRewards() {
        final ArticleDetailActivity a = openArticle(1001);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return LikeTest.text(a, R.id.tv_play_mancount_sub).endsWith("人打赏");
            }
        });
        return a;
    }

    @Test
    public void readHotAndLatestCommentsWithRewards() {
        ArticleDetailActivity a = withRewards();
        ArticleCommentActivity c = comments(a);
        List<Comment> r = rows(c);
        // One hot comment, then the latest section of two, then a reward row. Row 2 repeats the
        // hot comment because it is also among the latest.
        assertEquals(4, r.size());
        assertEquals("热门评论", text(row(c, 0), R.id.tv_type_title));
        assertEquals("终于通车了，上班能省半小时。", r.get(0).comment_content);
        assertEquals("最新评论", text(row(c, 1), R.id.tv_type_title));
        assertEquals("换乘站的指示牌还可以更清楚些。", r.get(1).comment_content);
        assertEquals("终于通车了，上班能省半小时。", r.get(2).comment_content);
        // the WeChat reward of 300 cents; the anonymous one is left out
        assertEquals("打赏3元，多了怕你骄傲", r.get(3).comment_content);
        assertEquals(View.VISIBLE, row(c, 3).findViewById(R.id.shang).getVisibility());

        // The config flag reward_comment_close drops the reward row, so reopening the screen gives
        // 3 rows.
        GlobalSettings.putString(a, "key_app_config", "{\"app_tools\":{\"reward_comment_close\":1}}");
        assertEquals(3, rows(comments(a)).size());
    }

    @Test
    public void pageThroughCommentsAndExpandALongOne() {
        login("13800138000", "123456");
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 200) longText.append("这条评论很长。");
        String[] texts = new String[21];
        texts[0] = longText.toString();
        for (int i = 1; i < 21; i++) texts[i] = "第" + i + "条";
        seed("21001", "1001", texts);

        // 23 comments: a page of 20 under the hot one, with the reward row at the end
        final ArticleCommentActivity c = comments(withRewards());
        assertEquals(22, rows(c).size());
        // The newest seeded comment heads the latest section, right after the hot row.
        assertEquals("第20条", rows(c).get(1).comment_content);
        // the next page starts after the 20 latest ones, not after the 22 rows
        c.onLastItemVisible();
        // The three older comments are inserted before the reward row, which stays last. Row 21
        // becomes the long comment, and rows 22 and 23 are the two that existed before seeding,
        // giving 25.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(c).size() == 25;
            }
        });
        assertEquals("老读者", rows(c).get(23).user_name);
        View last = row(c, 21);
        // A long comment shows its first 150 characters plus an ellipsis until show-all is tapped;
        // that control then hides itself.
        assertEquals(longText.substring(0, 150) + "...", text(last, R.id.item_content));
        last.findViewById(R.id.layout_self_showall).performClick();
        assertEquals(longText.toString(), text(row(c, 21), R.id.item_content));
        assertEquals(View.GONE, row(c, 21).findViewById(R.id.layout_self_showall).getVisibility());

        // A third request finds nothing more, shows the no-more-comments toast and leaves 25 rows.
        c.onLastItemVisible();
        waitShown("没有更多评论了");
        assertEquals(25, rows(c).size());
    }

    @Test
    public void postACommentAndReplyToOne() {
        login("13800138000", "123456");
        // With the counter at 0, the first comment today earns points and shows +1.
        GlobalSettings.putInteger(RuntimeEnvironment.getApplication(), "key_comment_article_point", 0);
        ArticleCommentActivity c = comments(openArticle(1001));
        tap(c.findViewById(R.id.hint_comment));
        // Outer spaces are trimmed before sending, so the row is looked up without them.
        write(c, "  早该通了  ");
        waitShown("评论成功");
        assertEquals("+1", pumpkinToast());
        waitRow(c, "早该通了");
        assertEquals(View.GONE, c.findViewById(R.id.layout_write_comment).getVisibility());

        // reply to 小林's comment (row 2: after the hot one and the new one)
        assertEquals("小林", rows(c).get(2).user_name);
        menu(c, 2, R.id.tv_reply);
        write(c, "已经在改了");
        // While replying, the editor title names the author of the comment being answered.
        assertEquals("回复 小林", LikeTest.text(c, R.id.tv_title));
        waitRow(c, "已经在改了");
        for (Comment x : rows(c)) {
            // The reply's parent_comment carries the user it answers.
            if (x.comment_content.equals("已经在改了")) assertEquals("小林", x.parent_comment.user);
        }
        // a reply earns no pumpkin: one comment counted today
        assertEquals(1, GlobalSettings.getInteger(c, "key_comment_article_point"));
    }

    @Test
    public void commentRules() {
        ArticleCommentActivity c = comments(openArticle(1001));
        tap(c.findViewById(R.id.hint_comment));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(startNext() instanceof LoginActivity);

        login("13800138000", "123456");
        // Five comments already counted today, so the next successful one is the sixth.
        GlobalSettings.putInteger(c, "key_comment_article_point", 5);
        tap(c.findViewById(R.id.hint_comment));
        // nothing typed: not sent; only spaces: refused
        int shown = ShadowToast.shownToastCount();
        write(c, "");
        assertEquals(shown, ShadowToast.shownToastCount());
        write(c, "   ");
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        // a link is held for review and shown only here
        write(c, "详见 http://example.com");
        waitShown("评论已提交，等待审核");
        // The held comment is put at row 1, just under the hot comment, in the latest section.
        assertEquals("详见 http://example.com", rows(c).get(1).comment_content);
        assertEquals("最新评论", text(row(c, 1), R.id.tv_type_title));
        // the sixth comment today gets no pumpkin
        tap(c.findViewById(R.id.hint_comment));
        write(c, "第六条");
        waitShown("评论成功");
        assertNull(pumpkinToast());
    }

    @Test
    public void likeAndReportAComment() {
        ArticleCommentActivity c = comments(openArticle(1001));
        // Liking while logged out opens LoginActivity instead of counting the like.
        tap(row(c, 1).findViewById(R.id.layout_praise));
        assertTrue(startNext() instanceof LoginActivity);

        login("13800138000", "123456");
        final ArticleCommentActivity in = comments(openArticle(1001));
        tap(row(in, 1).findViewById(R.id.layout_praise));
        // isDigg flips to 1 only after the like request returns, so it is polled.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(in).get(1).isDigg == 1;
            }
        });
        View liked = row(in, 1);
        assertEquals("1", text(liked, R.id.tv_praise));
        // The thumb icon is checked by the drawable resource it was created from.
        assertEquals(R.mipmap.ic_comment_like_on, shadowOf(((android.widget.ImageView) liked.findViewById(R.id.iv_praise)).getDrawable()).getCreatedFromResId());
        // the server keeps it
        assertEquals("1", rows(comments(openArticle(1001))).get(1).ding_count);

        // Reporting goes through the same popup menu as replying and ends in the report-succeeded
        // toast.
        menu(in, 1, R.id.tv_report);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    /** The box and the thumb ignore a tap within 500 ms of the last (Utils.isFastDoubleClick); a user taps later. */
    static void tap(View v) {
        // Polls the real system clock until more than 500 ms have passed since the call, so every
        // tap costs at least that much real time.
        final long t = System.currentTimeMillis();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() - t > 500;
            }
        });
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
