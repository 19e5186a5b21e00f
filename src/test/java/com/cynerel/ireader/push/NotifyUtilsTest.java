/*
 * Follows a pushed article from a payload broadcast to an open article screen. The test broadcasts
 * a push message carrying JSON, runs the main looper so that it is delivered, and expects one
 * notification showing the message text. It then fires that notification's content intent and
 * expects ArticleDetailActivity, whose title must eventually contain the pushed headline.
 */
package com.cynerel.ireader.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.igexin.sdk.PushConsts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotifyUtilsTest extends AppTestCase {

    @Test
    public void pushedArticleNotificationOpensTheArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a payload message, as the Getui push service broadcasts it to the app
        Intent message = new Intent("com.igexin.sdk.action.GETUI_APP_ID_PLACEHOLDER");
        // GET_MSG_DATA as the command marks the broadcast as a payload message, as opposed to
        // other push commands.
        message.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        // The payload is JSON sent as bytes: msg is the notification text and aid names the
        // article.
        message.putExtra(PushConsts.PAYLOAD, "{\"msg\":\"城市地铁新线今日开通\",\"aid\":\"1001\"}".getBytes());
        app.sendBroadcast(message);
        // Idling runs the queued broadcast delivery, so the notification exists before the
        // NotificationManager is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("城市地铁新线今日开通", shadowOf(shown.get(0)).getContentText().toString());

        // Sending the PendingIntent only queues the activity start, so the looper is idled again
        // before startNext.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Activity article = startNext();
        assertTrue(article instanceof ArticleDetailActivity);
        // The title is checked inside waitUntil, so it may be filled in after the activity has
        // started.
        waitUntil(() -> {
            TextView title = (TextView) article.findViewById(R.id.tv_top_title);
            return title != null && title.getText().toString().contains("城市地铁新线");
        });
    }
}
