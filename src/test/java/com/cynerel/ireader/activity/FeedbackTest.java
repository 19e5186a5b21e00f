package com.cynerel.ireader.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.UploadLogAsync;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

public class FeedbackTest extends AppTestCase {

    static final File LOG = new File(UploadLogAsync.ABOLUTE_PATH);

    /** A crash log left by an earlier run. */
    static void crashLog() throws Exception {
        LOG.getParentFile().mkdirs();
        FileWriter w = new FileWriter(LOG);
        w.write("java.lang.RuntimeException: boom\n");
        w.close();
    }

    static void send(Activity feedback, String contact, String text) {
        ((EditText) feedback.findViewById(R.id.et_contact)).setText(contact);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(text);
        click(feedback, R.id.fl_title_right);
    }

    @Test
    public void feedbackFromTheMeTabIsSentWithTheCrashLog() throws Exception {
        login("13800138000", "123456");
        crashLog();
        final HomeActivity home = start(HomeActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getSendLogStatus(home) == 1;
            }
        });
        click(home, R.id.layout_me);
        click(home, R.id.rl_feedback);
        final Activity feedback = startNext();
        assertEquals(View.GONE, feedback.findViewById(R.id.et_contact).getVisibility());
        send(feedback, "", " ");
        assertEquals("再多写几个字吧", ShadowToast.getTextOfLatestToast());
        send(feedback, "", "字号再大一点");
        waitUntil(SearchTest.toastIs("反馈成功，谢谢您的意见"));
        assertEquals("", ((EditText) feedback.findViewById(R.id.et_feedback)).getText().toString());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !LOG.exists() && GlobalSettings.getLastSendLogTime(feedback) > 0;
            }
        });
    }

    @Test
    public void contactIsRequiredWithoutAStoredPhone() throws Exception {
        crashLog();
        Activity feedback = start(FeedbackActivity.class);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.et_contact).getVisibility());
        send(feedback, "", "字号再大一点");
        assertEquals("请输入邮箱或手机号", ShadowToast.getTextOfLatestToast());
        send(feedback, "reader", "字号再大一点");
        assertEquals("邮箱或手机号格式不正确", ShadowToast.getTextOfLatestToast());
        send(feedback, "reader@example.com", "");
        assertEquals("再多写几个字吧", ShadowToast.getTextOfLatestToast());
        send(feedback, "reader@example.com", "字号再大一点");
        waitUntil(SearchTest.toastIs("反馈成功，谢谢您的意见"));
        assertEquals("", ((EditText) feedback.findViewById(R.id.et_contact)).getText().toString());
        // no send_log from the update config: the log stays as it was
        assertEquals("java.lang.RuntimeException: boom\n".length(), LOG.length());
    }
}
