/*
 * Tests the feedback screen's input checks and sending. crashLogOfAnEarlierRun writes CRASH to the
 * file at UploadLogAsync.ABOLUTE_PATH, so the tests can see whether that log was uploaded. With a
 * stored phone number, the contact field is hidden and the phone is sent as the contact. Without
 * one, a contact must be typed and must have a valid form. When log sending has been switched on,
 * the log is uploaded with the feedback appended and then deleted.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.UploadLogAsync;
import com.cynerel.newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.cynerel.ireader.activity.PumpkinTest.text;
import static com.cynerel.ireader.activity.PumpkinTest.toastIs;
import static org.junit.Assert.*;

public class FeedbackTest extends AppTestCase {

    static final File LOG = new File(UploadLogAsync.ABOLUTE_PATH);
    /**
     * Ends in a newline, so the lines appended after it start on their own line.
     */
    static final String CRASH = "java.lang.RuntimeException: boom\n";

    static void send(Activity feedback, String contact, String text) {
        ((EditText) feedback.findViewById(R.id.et_contact)).setText(contact);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(text);
        click(feedback, R.id.fl_title_right);
    }

    static void crashLogOfAnEarlierRun() throws Exception {
        // Creates the directories first, since Files.write fails when the parent directory is
        // missing.
        LOG.getParentFile().mkdirs();
        Files.write(LOG.toPath(), CRASH.getBytes());
    }

    @Test
    public void feedbackFromTheMeTabIsSentWithTheCrashLog() throws Exception {
        login("13800138000", "123456");
        crashLogOfAnEarlierRun();
        HomeActivity home = start(HomeActivity.class);
        // The home screen's start must have set the send-log status to 1 before feedback is sent.
        waitUntil(() -> GlobalSettings.getSendLogStatus(home) == 1);
        click(home, R.id.layout_me);
        click(home, R.id.rl_feedback);
        Activity feedback = startNext();
        assertEquals(View.GONE, feedback.findViewById(R.id.et_contact).getVisibility());
        // A text of a single space counts as too short and is refused.
        send(feedback, "", " ");
        assertEquals("再多写几个字吧", ShadowToast.getTextOfLatestToast());
        send(feedback, "", "字号再大一点");
        waitUntil(toastIs("反馈成功，谢谢您的意见"));
        assertEquals("", text(feedback, R.id.et_feedback));
        assertEquals("字号再大一点", NewsServer.feedback().get(0).get("content"));
        // The contact field was hidden, so the contact that reaches the server is the logged-in
        // phone number.
        assertEquals("13800138000", NewsServer.feedback().get(0).get("contact"));
        // the log, with the feedback appended, is uploaded and then deleted
        waitUntil(() -> !LOG.exists() && GlobalSettings.getLastSendLogTime(feedback) > 0);
        // The uploaded log is the crash text followed by the phone and feedback lines; startsWith
        // allows more text after them.
        assertTrue(NewsServer.logs().get(0).startsWith(CRASH + "电话号码：13800138000\n反馈内容：\n字号再大一点\n"));
    }

    @Test
    public void contactIsRequiredWithoutAStoredPhone() throws Exception {
        crashLogOfAnEarlierRun();
        Activity feedback = start(FeedbackActivity.class);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.et_contact).getVisibility());
        send(feedback, "", "字号再大一点");
        assertEquals("请输入邮箱或手机号", ShadowToast.getTextOfLatestToast());
        send(feedback, "reader", "字号再大一点");
        // "reader" is neither an email nor a phone number, so the format check refuses it.
        assertEquals("邮箱或手机号格式不正确", ShadowToast.getTextOfLatestToast());
        send(feedback, "reader@example.com", "");
        assertEquals("再多写几个字吧", ShadowToast.getTextOfLatestToast());
        send(feedback, "reader@example.com", "字号再大一点");
        waitUntil(toastIs("反馈成功，谢谢您的意见"));
        // A successful send clears the contact field as well as the feedback text.
        assertEquals("", text(feedback, R.id.et_contact));
        // send_log was never set by the update config: the log stays as it was
        assertEquals(CRASH.length(), LOG.length());
    }
}
