/*
 * Covers logging in by phone, by email with a phone-binding step, cancelling that binding, refused
 * input, and the third-party buttons. tryLogin starts a fresh login screen, types both fields,
 * clears the latest toast and taps login, so any toast read afterwards belongs to that attempt.
 * waitForNext and waitForToast wait for the screen or toast that the answer brings. Some tests
 * register the test object on the default EventBus, so loginEvents counts the LoginSuccess events
 * posted. Stored token, password, names and login status are read back through GlobalSettings.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.event.LoginSuccess;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.MD5Utils;
import com.cynerel.newsserver.NewsServer;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit runs each test on a new instance, so the count starts at zero in every test.
     */
    private int loginEvents;

    /**
     * Receives every LoginSuccess posted once the test has registered itself on EventBus.
     */
    public void onEvent(LoginSuccess event) {
        loginEvents++;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the account and password and logs in; waits for the server's answer to show. */
    private LoginActivity tryLogin(String account, String password) {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_email_phone, account);
        type(login, R.id.et_password, password);
        // After the reset, a null toast text means the answer has not arrived yet, which
        // waitForToast relies on.
        ShadowToast.reset();
        click(login, R.id.btn_login);
        return login;
    }

    private Activity waitForNext() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Peeks without taking the intent, so startNext can still start the screen it
                // names.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return startNext();
    }

    private void waitForToast() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void logInByPhoneSavesUserTokenAndPasswordThenLoadsProfile() {
        EventBus.getDefault().register(this);
        login("13800138000", "123456");
        String salt = GlobalSettings.getLoginSalt(app);
        assertEquals(16, salt.length());
        assertEquals("13800138000", GlobalSettings.getLoginName(app));
        // The stored user name masks the middle four digits: 13800138000 becomes 138****8000.
        assertEquals("138****8000", GlobalSettings.getUserName(app));
        // The token is the MD5 of the account followed by the MD5 of the password and then the
        // salt, so it changes with the salt. The password itself is stored only as its MD5.
        assertEquals(MD5Utils.getStringMD5("13800138000" + MD5Utils.getStringMD5("123456") + salt), GlobalSettings.getUserToken(app));
        assertEquals(MD5Utils.getStringMD5("123456"), GlobalSettings.getUserPassword(app));
        assertEquals(1, loginEvents);
        assertEquals(app.getString(R.string.tip_login_success), ShadowToast.getTextOfLatestToast());
        // Waiting for the custom-channel flag gives the profile time to load, so the stored user
        // info can then be checked.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getIsHasCustomChannel(app);
            }
        });
        assertTrue(GlobalSettings.getString(app, "key_user_info").contains("5271"));
    }

    @Test
    public void logInByEmailWithoutPhoneBindsOneToCompleteTheLogin() {
        EventBus.getDefault().register(this);
        LoginActivity login = tryLogin("reader@example.com", "12345678");
        final BindMobliePhoneActivity bind = (BindMobliePhoneActivity) waitForNext();
        // An account without a phone is not logged in yet, though its login name is already
        // stored.
        assertFalse(GlobalSettings.getLoginStatus(app));
        assertEquals("reader@example.com", GlobalSettings.getLoginName(app));

        type(bind, R.id.et_phone, "13900139000");
        click(bind, R.id.btn_send_verifi_code);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return NewsServer.lastSmsCode("13900139000") != null;
            }
        });
        // A code of "0" is refused with the wrong-code toast.
        type(bind, R.id.et_verifiCode, "0");
        ShadowToast.reset();
        click(bind, R.id.btn_commit);
        waitForToast();
        assertEquals(app.getString(R.string.tip_verifycode_error), ShadowToast.getTextOfLatestToast());

        // The code the server last sent to that phone completes the binding and closes the bind
        // screen.
        type(bind, R.id.et_verifiCode, NewsServer.lastSmsCode("13900139000"));
        click(bind, R.id.btn_commit);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        // The bind screen's result goes back to the login screen, which then finishes; one
        // LoginSuccess is counted for the whole flow.
        returnResult(login, bind);
        assertTrue(GlobalSettings.getLoginStatus(app));
        assertEquals(1, loginEvents);
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancellingTheBindingAsksThenLogsOut() {
        tryLogin("reader@example.com", "12345678");
        BindMobliePhoneActivity bind = (BindMobliePhoneActivity) waitForNext();
        // Backing out of the bind screen first asks in a dialog.
        click(bind, R.id.fl_title_left);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming logs out fully: the status is off and the stored name and token are emptied.
        assertFalse(GlobalSettings.getLoginStatus(app));
        assertEquals("", GlobalSettings.getLoginName(app));
        assertEquals("", GlobalSettings.getUserToken(app));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void badInputIsRefusedAndAWrongPasswordShowsTheServersMessage() {
        tryLogin("", "123456");
        // These refusals are read straight after the tap, with no wait.
        assertEquals(app.getString(R.string.tip_account_empty), ShadowToast.getTextOfLatestToast());
        // Ten digits fail the account format check.
        tryLogin("1380013800", "123456");
        assertEquals(app.getString(R.string.tip_account_regex_not_right), ShadowToast.getTextOfLatestToast());
        // A password of one space counts as empty.
        tryLogin("13800138000", " ");
        assertEquals(app.getString(R.string.tip_password_can_not_be_empty), ShadowToast.getTextOfLatestToast());

        LoginActivity login = tryLogin("13800138000", "654321");
        waitForToast();
        // This attempt passes the checks, and the toast shows the message from the answer.
        assertEquals("账号或密码错误，或邮箱未激活", ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalSettings.getLoginStatus(app));
        // The login screen stays open after a refused password.
        assertFalse(login.isFinishing());
    }

    @Test
    public void thirdPartyLoginHandlesMissingClientsAndTheNotSignedInAnswer() {
        LoginActivity login = start(LoginActivity.class);
        // With no client installed, the first two buttons only toast, while the third shows the
        // oauth_fail text.
        click(login, R.id.iv_wechat);
        assertEquals(app.getString(R.string.no_install_wechat), ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_qq);
        assertEquals(app.getString(R.string.no_install_qq), ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_sina);
        assertEquals(app.getString(R.string.oauth_fail), ShadowToast.getTextOfLatestToast());

        // Once a package of that name is installed, the button goes on to its sign-in attempt,
        // which ends in the oauth_fail toast with no dialog showing and no login.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ShadowToast.reset();
        click(login, R.id.iv_wechat);
        assertEquals(app.getString(R.string.oauth_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(GlobalSettings.getLoginStatus(app));
        assertFalse(login.isFinishing());
    }
}
