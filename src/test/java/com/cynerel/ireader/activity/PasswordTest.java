/*
 * Robolectric tests of password recovery by SMS code and by email, and of changing the password
 * from settings. Each flow types into the screen's fields and clicks the title-bar confirm button.
 * It then checks the latest toast, whether the screen finishes, and what GlobalSettings stored. In
 * the SMS flow the send must be awaited before the code is read from the in-process NewsServer.
 * The change test checks that the stored token is recomputed from the phone, the new password's
 * MD5 and the login salt, and that this token carries a second change.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cynerel.ireader.activity.LoginTest.type;
import static com.cynerel.ireader.activity.SignUpTest.clickForToast;
import static com.cynerel.ireader.activity.SignUpTest.waitForCode;
import static com.cynerel.ireader.activity.SignUpTest.waitForFinish;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AppTestCase {

    /**
     * Application context used to resolve the expected toast strings and to read the stored
     * settings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** From the login screen's "forgot password" choice to the screen of the button clicked. */
    private Activity forgotPassword(int button) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        // The forgot-password choice is a popup window, fetched as the latest one Robolectric
        // recorded; the clicked button must dismiss it before the next started activity is taken.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        return startNext();
    }

    @Test
    public void resetByPhoneWithTheSmsCodeThenLogInWithTheNewPassword() {
        // The cast holds only if the phone button starts FindbackPwdByPhoneActivity; any other
        // screen fails here with ClassCastException.
        FindbackPwdByPhoneActivity reset = (FindbackPwdByPhoneActivity) forgotPassword(R.id.btn_by_phone);
        type(reset, R.id.et_phone, "13800138000");
        click(reset, R.id.btn_send_verifi_code);
        // The send must have completed before the code is read from the server, otherwise there
        // may be no code yet for this phone.
        waitForCode("13800138000");
        type(reset, R.id.et_verifiCode, NewsServer.lastSmsCode("13800138000"));
        type(reset, R.id.et_password, "newpw1");
        click(reset, R.id.fl_title_right);
        waitForFinish(reset);
        assertEquals(app.getString(R.string.tip_reset_pwd_success), ShadowToast.getTextOfLatestToast());
        // The stored password is the MD5 of the new one, and the following login uses the new
        // password.
        assertEquals(MD5Utils.getStringMD5("newpw1"), GlobalSettings.getUserPassword(app));
        login("13800138000", "newpw1");
    }

    @Test
    public void resetByPhoneRefusesUnknownPhonesAndWrongCodes() {
        FindbackPwdByPhoneActivity reset = start(FindbackPwdByPhoneActivity.class);
        // With every field empty, the phone check fires first.
        click(reset, R.id.fl_title_right);
        assertEquals(app.getString(R.string.tip_phone_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_phone, "13900139000");
        type(reset, R.id.et_verifiCode, "123456");
        type(reset, R.id.et_password, "12345");
        // Phone and code are filled in, but the 5-character password fails the 6–32 length rule
        // before the phone or the code is checked.
        click(reset, R.id.fl_title_right);
        assertEquals(app.getString(R.string.tip_please_input_6_32_password), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_password, "123456");
        // 13900139000 is not registered, so sending a code fails and confirming reports an unknown
        // phone; the registered phone then fails only on the code 123456.
        assertEquals(app.getString(R.string.tip_send_fail), clickForToast(reset, R.id.btn_send_verifi_code));
        assertEquals(app.getString(R.string.tip_phone_not_exist), clickForToast(reset, R.id.fl_title_right));
        type(reset, R.id.et_phone, "13800138000");
        assertEquals(app.getString(R.string.tip_verifycode_not_right), clickForToast(reset, R.id.fl_title_right));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void resetByEmailSendsTheMailForKnownEmailsOnly() {
        FindbackPwdByEmailActivity reset = (FindbackPwdByEmailActivity) forgotPassword(R.id.btn_by_email);
        // The empty and malformed email tips are read at once, without waiting, unlike the server
        // answers read through clickForToast below.
        click(reset, R.id.fl_title_right);
        assertEquals(app.getString(R.string.tip_email_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_email, "reader@");
        click(reset, R.id.fl_title_right);
        assertEquals(app.getString(R.string.tip_email_regex_not_right), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_email, "nobody@example.com");
        assertEquals(app.getString(R.string.tip_email_not_exist), clickForToast(reset, R.id.fl_title_right));
        assertFalse(reset.isFinishing());
        type(reset, R.id.et_email, "reader@example.com");
        // Only the registered email gets the success tip and finishes the screen.
        assertEquals(app.getString(R.string.tip_findback_password_success), clickForToast(reset, R.id.fl_title_right));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void changePasswordFromSettingsRecomputesTheTokenAndTheNewPasswordLogsIn() {
        MoreSettingActivity settings = start(MoreSettingActivity.class);
        // The change-password row is hidden while logged out, so settings is started again after
        // login to reach it.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_change_password).getVisibility());
        login("13800138000", "123456");
        settings = start(MoreSettingActivity.class);
        click(settings, R.id.layout_change_password);
        MotifyPwdActivity change = (MotifyPwdActivity) startNext();
        type(change, R.id.et_oldpwd, "123456");
        type(change, R.id.et_newpwd, "abcdef");
        click(change, R.id.fl_title_right);
        waitForFinish(change);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String salt = GlobalSettings.getLoginSalt(app);
        // Expected token worked through: MD5 of the string "13800138000" + MD5("abcdef") + the
        // stored salt.
        assertEquals(MD5Utils.getStringMD5("13800138000" + MD5Utils.getStringMD5("abcdef") + salt), GlobalSettings.getUserToken(app));
        assertEquals(MD5Utils.getStringMD5("abcdef"), GlobalSettings.getUserPassword(app));

        // the recomputed token is the server's session token: a second change goes through
        change = start(MotifyPwdActivity.class);
        type(change, R.id.et_oldpwd, "abcdef");
        type(change, R.id.et_newpwd, "ghijkl");
        click(change, R.id.fl_title_right);
        waitForFinish(change);
        // Marks the user logged out before logging in again with the newest password ghijkl.
        GlobalSettings.saveLoginStatus(app, false);
        login("13800138000", "ghijkl");
    }

    @Test
    public void changePasswordChecksTheOldPasswordLocallyAndTheNewOnesLength() {
        login("13800138000", "123456");
        MotifyPwdActivity change = start(MotifyPwdActivity.class);
        // With both fields empty the old-password tip shows; a wrong old password is refused next.
        // A 5-character new password then fails the length rule even with the right old one.
        click(change, R.id.fl_title_right);
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_oldpwd, "654321");
        type(change, R.id.et_newpwd, "abcdef");
        click(change, R.id.fl_title_right);
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_oldpwd, "123456");
        type(change, R.id.et_newpwd, "abcde");
        click(change, R.id.fl_title_right);
        assertEquals(app.getString(R.string.tip_please_input_6_32_password), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }
}
