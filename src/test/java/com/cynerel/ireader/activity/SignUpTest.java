/*
 * Tests sign-up by phone and by email. On success the screen logs the user in, stores the
 * credentials in GlobalSettings and finishes. Each input check is exercised in the order the
 * screen applies it, followed by the server's refusals for taken phones and emails and the
 * code-button countdown. The static helpers wait for an SMS code on the NewsServer, for a screen
 * to finish, or for the toast a click brings; PasswordTest and ProfileTest reuse them.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.LoginTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    static void waitForCode(final String phone) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // lastSmsCode stays null until the server has handled the send request.
                return NewsServer.lastSmsCode(phone) != null;
            }
        });
    }

    static void waitForFinish(final Activity activity) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Clicks and waits for the toast the answer brings. */
    static String clickForToast(Activity activity, int id) {
        // Clearing the toasts first means a toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        click(activity, id);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // Returns the latest toast at the moment the wait ends.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpByPhoneWithTheSmsCodeLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_create_account);
        SignUpByPhoneActivity signUp = (SignUpByPhoneActivity) startNext();
        type(signUp, R.id.et_phone, "13900139000");
        click(signUp, R.id.btn_send_verifi_code);
        waitForCode("13900139000");
        type(signUp, R.id.et_verifiCode, NewsServer.lastSmsCode("13900139000"));
        type(signUp, R.id.et_password, "abc123");
        click(signUp, R.id.btn_create_account);
        waitForFinish(signUp);
        // Sign-up logs the user in at once: the login name is the phone, the user name is the
        // phone masked, and the password is kept as the MD5 of the plain text.
        assertTrue(GlobalSettings.getLoginStatus(app));
        assertEquals("13900139000", GlobalSettings.getLoginName(app));
        assertEquals("139****9000", GlobalSettings.getUserName(app));
        assertEquals(MD5Utils.getStringMD5("abc123"), GlobalSettings.getUserPassword(app));
        assertEquals(app.getString(R.string.tip_register_success), ShadowToast.getTextOfLatestToast());

        // Delivering the sign-up result to login finishes login as well.
        returnResult(login, signUp);
        assertTrue(login.isFinishing());
        // The user info arrives after login, so the test waits until the cached JSON holds the
        // phone.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getString(app, "key_user_info").contains("\"phone\":\"13900139000\"");
            }
        });
    }

    @Test
    public void signUpByPhoneChecksInputCodeAndTakenPhones() {
        SignUpByPhoneActivity signUp = start(SignUpByPhoneActivity.class);
        click(signUp, R.id.tv_user_rule);
        Intent rule = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), rule.getComponent().getClassName());
        // The rules link opens the browser screen with the protocol page in the url extra.
        assertEquals("http://www.reader-news.example/ireader_mobile_protocol.html", rule.getStringExtra("url"));

        click(signUp, R.id.btn_create_account);
        // The checks run in this order: phone empty, phone format, code empty, then password
        // length.
        assertEquals(app.getString(R.string.tip_phone_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_phone, "23900139000");
        click(signUp, R.id.btn_create_account);
        // A phone number starting with 2 fails the format check.
        assertEquals(app.getString(R.string.tip_phone_regex_not_right), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_phone, "13800138000");
        click(signUp, R.id.btn_create_account);
        assertEquals(app.getString(R.string.tip_please_input_code), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_verifiCode, "123456");
        type(signUp, R.id.et_password, "12345");
        click(signUp, R.id.btn_create_account);
        assertEquals(app.getString(R.string.tip_please_input_6_32_password), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_password, "123456789012345678901234567890123");
        click(signUp, R.id.btn_create_account);
        // Both 5 and 33 characters are refused, so the accepted range is 6 to 32 inclusive.
        assertEquals(app.getString(R.string.tip_please_input_6_32_password), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.et_password, "123456");
        // With all input valid, the server refuses a phone that is already registered.
        assertEquals(app.getString(R.string.tip_phone_exist_please_login), clickForToast(signUp, R.id.btn_create_account));
        assertEquals(app.getString(R.string.tip_send_fail), clickForToast(signUp, R.id.btn_send_verifi_code));
        // A failed send leaves the button enabled for a retry.
        assertTrue(signUp.findViewById(R.id.btn_send_verifi_code).isEnabled());

        type(signUp, R.id.et_phone, "13900139000");
        click(signUp, R.id.btn_send_verifi_code);
        waitForCode("13900139000");
        // A successful send disables the button while its countdown runs.
        assertFalse(signUp.findViewById(R.id.btn_send_verifi_code).isEnabled());
        // The code typed earlier is not the code that was sent, so verification fails and no login
        // happens.
        assertEquals(app.getString(R.string.tip_verifycode_not_right), clickForToast(signUp, R.id.btn_create_account));
        assertFalse(GlobalSettings.getLoginStatus(app));
        // Advancing the main looper by 61 seconds re-enables the button, so the countdown ends
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(signUp.findViewById(R.id.btn_send_verifi_code).isEnabled());
    }

    @Test
    public void signUpByEmailOpenedByIntentLogsIn() {
        SignUpByEmailActivity signUp = start(SignUpByEmailActivity.class);
        type(signUp, R.id.et_email, "new@example.com");
        type(signUp, R.id.et_password, "abcd1234");
        type(signUp, R.id.et_password_again, "abcd1234");
        click(signUp, R.id.btn_create_account);
        waitForFinish(signUp);
        assertTrue(GlobalSettings.getLoginStatus(app));
        assertEquals("new@example.com", GlobalSettings.getLoginName(app));
        // The user name defaults to the part of the email before the @.
        assertEquals("new", GlobalSettings.getUserName(app));
        // The screen sets RESULT_OK for whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
    }

    @Test
    public void signUpByEmailChecksInputAndTakenEmails() {
        SignUpByEmailActivity signUp = start(SignUpByEmailActivity.class);
        type(signUp, R.id.et_email, "reader@example");
        click(signUp, R.id.btn_create_account);
        // An address with no dot after the domain fails the format check.
        assertEquals(app.getString(R.string.tip_email_regex_not_right), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_email, "reader@example.com");
        type(signUp, R.id.et_password, "abcd123");
        type(signUp, R.id.et_password_again, "abcd123");
        click(signUp, R.id.btn_create_account);
        assertEquals(app.getString(R.string.tip_please_input_6_32_password), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_password_again, "abcd12345");
        type(signUp, R.id.et_password, "abcd1234");
        click(signUp, R.id.btn_create_account);
        // The mismatch toast appears when the two fields differ, here by one extra character in
        // the second field.
        assertEquals(app.getString(R.string.tip_password_not_match), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_password_again, "abcd1234");
        // With valid, matching input, the server refuses an email it already has, and no login
        // happens.
        assertEquals(app.getString(R.string.tip_email_exist_please_login), clickForToast(signUp, R.id.btn_create_account));
        assertFalse(GlobalSettings.getLoginStatus(app));
    }
}
