/*
 * Tests tipping from an article. tip() taps the article's tip button and one amount choice, and
 * returns the screen started next. The first test orders a fixed amount. The first pay option gets
 * no reply. The second is reported as not installed until the package manager has an activity that
 * handles its scheme; after that, the unpaid reply closes the screen. The second test keeps a
 * typed amount between 1 and 256 and shows that pumpkin tips need login. The third limits pumpkin
 * tips to the balance read when the tip screen opens, and follows that balance to the me tab.
 */
package com.cynerel.ireader.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.cynerel.ireader.activity.CommentTest.waitShown;
import static com.cynerel.ireader.activity.LikeTest.openArticle;
import static com.cynerel.ireader.activity.LikeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TipTest extends AppTestCase {

    /** The article's tip block: "赞赏", then one of ¥1, ¥3 or "other". */
    static android.app.Activity tip(ArticleDetailActivity a, int choice) {
        // btn_play on the article opens the tip choices; choice is the view id of one option, and
        // startNext returns the activity that this tap launched.
        click(a, R.id.btn_play);
        click(a, choice);
        return startNext();
    }

    @Test
    public void tipMoneyGetsAnOrderAndThePayAppAnswersUnpaid() {
        login("13800138000", "123456");
        ArticleDetailActivity a = openArticle(1001);
        final PlayActivity wx = (PlayActivity) tip(a, R.id.btn_play_three);
        // tv3 shows the chosen amount, here 3 for the three-yuan option.
        assertEquals("3", text(wx, R.id.tv3));
        click(wx, R.id.btn_play);
        // the WeChat order arrives and goes to WeChat, which (not installed) never answers
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The latest dialog is the progress shown while the order is requested; once it
                // closes, the order has come back.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // No toast and an open screen show that no payment result arrived.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(wx.isFinishing());

        click(wx, R.id.check_zhifubao);
        click(wx, R.id.btn_play);
        assertEquals("支付宝未安装", ShadowToast.getTextOfLatestToast());
        // with Alipay installed, its stand-in answers "6001" (not paid)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.eg.android.AlipayGphone", "Pay"));
        // The filter matches VIEW intents with the pay scheme and the DEFAULT category; an
        // implicit start only resolves activities that declare that category.
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("alipays");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.eg.android.AlipayGphone", "Pay"), f);
        click(wx, R.id.btn_play);
        waitShown("打赏失败");
        // The unpaid reply closes the pay screen, and the article's tip-count label stays hidden
        // because nothing was paid.
        assertTrue(wx.isFinishing());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.tv_play_count_sub).getVisibility());
    }

    @Test
    public void customAmountIsKeptWithinOneTo256AndPumpkinsNeedLogin() {
        ArticleDetailActivity a = openArticle(1001);
        PlayOtherActivity other = (PlayOtherActivity) tip(a, R.id.btn_play_other);
        // Without login, a pumpkin option opens the login screen instead of tipping.
        click(other, R.id.layout_5pumpkin);
        assertTrue(startNext() instanceof LoginActivity);

        EditText amount = (EditText) other.findViewById(R.id.edit_y);
        // Setting the text fires the field's watcher: 0 is below the minimum, so it shows a toast
        // and clears the field.
        amount.setText("0");
        assertEquals("金额不能小于1", ShadowToast.getTextOfLatestToast());
        assertEquals("", amount.getText().toString());
        // no amount chosen: the order server refuses 0 yuan and the app shows its message
        click(other, R.id.btn_play);
        // With the field empty, the pay screen requests an order for 0, and the server's refusal
        // is shown as a message.
        PlayActivity zero = (PlayActivity) startNext();
        click(zero, R.id.btn_play);
        waitShown("打赏金额应为1到256元");

        // 300 is over the maximum, so the watcher shows a toast and rewrites the field to 256, and
        // that value is what reaches the pay screen.
        amount.setText("300");
        assertEquals("金额不能大于256", ShadowToast.getTextOfLatestToast());
        assertEquals("256", amount.getText().toString());
        click(other, R.id.btn_play);
        assertEquals("256", text(startNext(), R.id.tv3));
    }

    @Test
    public void tipPumpkinsWithinTheBalance() {
        login("13800138000", "123456");
        final ArticleDetailActivity a = openArticle(1001);
        // reading the article gave one more; the tip screen reads the balance, none cached before
        final PlayOtherActivity other = (PlayOtherActivity) tip(a, R.id.btn_play_other);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The balance read by the tip screen is stored under key_all_point; 101 is the
                // value expected after the reading reward.
                return GlobalSettings.getInteger(other, "key_all_point") == 101;
            }
        });
        // The 100 preset is enabled because 100 ≤ 101.
        assertTrue(other.findViewById(R.id.layout_100pumpkin).isEnabled());
        // The me tab shows the same stored balance with the 个 suffix.
        HomeActivity home = FavoriteTest.meTab();
        final TextView balance = (TextView) home.findViewById(R.id.tv_pumpkin_number);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return balance.getText().toString().equals("101个");
            }
        });
        EditText count = (EditText) other.findViewById(R.id.edit_pumpkin);
        // 102 is over the balance of 101, so the button is disabled; 101 enables it, which makes
        // the limit inclusive.
        count.setText("102");
        assertFalse(other.findViewById(R.id.btn_play_pumpkin).isEnabled());
        count.setText("101");
        assertTrue(other.findViewById(R.id.btn_play_pumpkin).isEnabled());
        // Choosing the 50 preset and paying leaves 101 − 50 = 51, which the me tab must show.
        click(other, R.id.layout_50pumpkin);
        click(other, R.id.btn_play_pumpkin);
        waitShown("打赏成功");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return balance.getText().toString().equals("51个");
            }
        });
        // The article's tip label records the amount just given.
        assertEquals("已向作者打赏50个南瓜", text(a, R.id.tv_play_count_sub));

        // the balance read again: 100 is now over it
        final PlayOtherActivity again = (PlayOtherActivity) tip(a, R.id.btn_play_other);
        // Against the new balance of 51, the 100 preset is over the limit and the 50 preset is
        // not.
        assertFalse(again.findViewById(R.id.layout_100pumpkin).isEnabled());
        assertTrue(again.findViewById(R.id.layout_50pumpkin).isEnabled());
    }
}
