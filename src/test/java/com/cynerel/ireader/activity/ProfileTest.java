/*
 * Exercises the profile screens from end to end. It reaches the user info screen from the Me tab
 * through login and edits each field in its own editor screen, which finishes and hands its result
 * back. Sex is picked from a popup, a city from two linked lists, and an avatar through a pick
 * request followed by a crop request. The screen is then reopened to see that every change
 * persisted. Other tests check what the editors refuse, logging out from settings, and the links
 * of the user centre. Server-backed updates are awaited by polling a view's text or the latest
 * toast.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.TakePhotoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.LoginTest.type;
import static com.cynerel.ireader.activity.SignUpTest.clickForToast;
import static com.cynerel.ireader.activity.SignUpTest.waitForFinish;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Polls until the TextView shows exactly the given text. It is used where a screen fills its
     * fields only after an asynchronous load.
     */
    private static void waitForText(final Activity activity, final int id, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    /** Opens the editor behind the row, types the text, saves it and hands the result back. */
    private static void edit(UserInfoActivity info, int row, int field, String text) {
        click(info, row);
        // The row click opens the editor; whatever activity it launched is typed into and
        // submitted.
        Activity editor = startNext();
        type(editor, field, text);
        click(editor, R.id.fl_title_right);
        waitForFinish(editor);
        // The editor must finish first; only then is its result delivered to the info screen, and
        // that delivery is what updates the row there.
        returnResult(info, editor);
    }

    /**
     * Taps a choice in the most recent popup; unlike the share and password helpers, it does not
     * check that the popup closes.
     */
    private static void popupClick(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void editMyProfileFromTheMeTabAndSeeItOnReopening() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.layout_me);
        click(home, R.id.iv_head);
        Activity login = startNext();
        // While logged out, tapping the head opens login instead of the profile.
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_email_phone, "13800138000");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitForFinish(login);
        // After login, the same tap opens the profile.
        click(home, R.id.iv_head);
        final UserInfoActivity info = (UserInfoActivity) startNext();
        // The default nickname is the login phone with its middle four digits masked.
        waitForText(info, R.id.tv_nickname, "138****8000");

        edit(info, R.id.rl_nickname, R.id.et_nickname, "南瓜读者");
        assertEquals("南瓜读者", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        // A saved nickname is also stored as the user name in GlobalSettings.
        assertEquals("南瓜读者", GlobalSettings.getUserName(app));
        // The sign is typed with spaces around it; the reopened screen below shows it trimmed.
        edit(info, R.id.rl_sign, R.id.et_sign, " 每天读一点 ");
        edit(info, R.id.rl_enjoy, R.id.et_enjoy, "科技");

        click(info, R.id.rl_sex);
        popupClick(R.id.btn_famale);
        waitForText(info, R.id.tv_sex, "女");

        click(info, R.id.rl_city);
        SelectCityActivity city = (SelectCityActivity) startNext();
        ListView provinces = (ListView) city.findViewById(R.id.lv_province);
        // The province list holds 34 entries. The test then uses the second province and its first
        // city by position, so nothing else depends on the list's contents.
        assertEquals(34, provinces.getAdapter().getCount());
        String province = (String) provinces.getAdapter().getItem(1);
        provinces.performItemClick(null, 1, 1);
        // The idle lets the city list refill on the main looper before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView cities = (ListView) city.findViewById(R.id.lv_city);
        String cityName = (String) cities.getAdapter().getItem(0);
        cities.performItemClick(null, 0, 0);
        // Picking a city finishes the screen at once, with no server wait.
        assertTrue(city.isFinishing());
        returnResult(info, city);
        // The row shows the province and the city joined with no separator.
        waitForText(info, R.id.tv_city, province + cityName);

        click(info, R.id.rl_avatar);
        popupClick(R.id.btn_pick_photo);
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick request is answered with a content URI, as a gallery would answer it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The pick result leads to a crop request that asks for an output 200 pixels wide.
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        // Robolectric runs no crop activity, so a 200 by 200 JPEG is written to the file the crop
        // was meant to fill.
        try (FileOutputStream out = new FileOutputStream(TakePhotoUtils.fileName)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Clearing the toasts means the wait below can be met only by the upload's answer, not by
        // an earlier toast.
        ShadowToast.reset();
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.motify_success), ShadowToast.getTextOfLatestToast());
        // The avatar is saved locally as a file URI of the cropped file.
        assertEquals("file://" + TakePhotoUtils.fileName, GlobalSettings.getAvatar(app));

        final UserInfoActivity again = start(UserInfoActivity.class);
        waitForText(again, R.id.tv_nickname, "南瓜读者");
        assertEquals("女", ((TextView) again.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals(province + cityName, ((TextView) again.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("每天读一点", ((TextView) again.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("科技", ((TextView) again.findViewById(R.id.tv_enjoy)).getText().toString());
        // The cached user info names the uploaded picture by the user's id under the server's
        // users path.
        assertTrue(GlobalSettings.getString(app, "key_user_info").contains("/users/" + GlobalSettings.getUserID(app) + ".jpg"));
    }

    @Test
    public void profileEditorsRefuseWhatTheRulesForbid() {
        login("13800138000", "123456");
        MotifyNickNameActivity nick = start(MotifyNickNameActivity.class);
        click(nick, R.id.fl_title_right);
        assertEquals(app.getString(R.string.tip_nickname_empty), ShadowToast.getTextOfLatestToast());
        type(nick, R.id.et_nickname, " 南 ");
        click(nick, R.id.fl_title_right);
        // A single character padded with spaces trims to one character, which is below the
        // two-character minimum.
        assertEquals(app.getString(R.string.tip_nickname_must_morethan_2_charater), ShadowToast.getTextOfLatestToast());

        MotifySignActivity sign = start(MotifySignActivity.class);
        type(sign, R.id.et_sign, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals(30, ((TextView) sign.findViewById(R.id.et_sign)).getText().length());
        // Thirty-one characters are typed but the field keeps 30, so the limit is 30 and the
        // remaining count reads 0.
        assertEquals("0", ((TextView) sign.findViewById(R.id.tv_wordcount)).getText().toString());

        // A stale token makes the server refuse the update, so the editor shows the failure toast
        // and stays open.
        GlobalSettings.saveUserToken(app, "stale");
        MotifyEnjoyActivity enjoy = start(MotifyEnjoyActivity.class);
        type(enjoy, R.id.et_enjoy, "科技");
        assertEquals("操作失败", clickForToast(enjoy, R.id.fl_title_right));
        assertFalse(enjoy.isFinishing());
    }

    @Test
    public void logOutFromSettingsClearsTheLoginAndUserData() {
        login("13800138000", "123456");
        // The balance of 100 is loaded first, so the 0 read after logout shows the points were
        // cleared and not merely never set.
        PumpkinTest.meTab("100个");
        MoreSettingActivity settings = start(MoreSettingActivity.class);
        View logout = settings.findViewById(R.id.tv_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // The idle lets the confirm dialog show before it is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(GlobalSettings.getLoginStatus(app));
        // Logout leaves the login name, token, password and cached user info reading back as empty
        // strings, and the points as 0.
        assertEquals("", GlobalSettings.getLoginName(app));
        assertEquals("", GlobalSettings.getUserToken(app));
        assertEquals("", GlobalSettings.getUserPassword(app));
        assertEquals("", GlobalSettings.getString(app, "key_user_info"));
        assertEquals(0, GlobalSettings.getInteger(app, "key_all_point"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void userCentreOpenedByIntentShowsTheUserAndItsLinksOpen() {
        login("13800138000", "123456");
        UserCenterActivity centre = start(UserCenterActivity.class);
        assertEquals("138****8000", ((TextView) centre.findViewById(R.id.tv_nickname)).getText().toString());
        // Links and screens are paired by index: the head, the nickname and the edit button all
        // open the user info screen.
        int[] links = {R.id.rl_myfav, R.id.rl_myComment, R.id.rl_changepwd, R.id.iv_head, R.id.tv_nickname, R.id.imgBtn_edit};
        Class<?>[] screens = {MyFavoriteActivity.class, MyCommentActivity.class, MotifyPwdActivity.class,
                UserInfoActivity.class, UserInfoActivity.class, UserInfoActivity.class};
        for (int i = 0; i < links.length; i++) {
            click(centre, links[i]);
            // The centre is not restarted between clicks, so each link is tapped from the same
            // instance.
            assertTrue(screens[i].isInstance(startNext()));
        }
        click(centre, R.id.tv_logout);
        // Logging out from the centre goes through the same confirm dialog as settings, and it
        // finishes the centre.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(GlobalSettings.getLoginStatus(app));
        assertTrue(centre.isFinishing());
    }
}
