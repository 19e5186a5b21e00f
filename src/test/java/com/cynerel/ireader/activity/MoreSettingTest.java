/*
 * Checks the settings screen reached from the gear on the Me tab: the push switch, clearing the
 * image caches, and the targets for rating, about and recommended apps. openSettings waits until
 * home has stored the app config before opening the screen. The cache test fills the image
 * loader's disk cache and ImageFileCache with known sizes. The total that the screen shows can
 * then be checked before and after clearing.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.ImageFileCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static com.cynerel.ireader.activity.PumpkinTest.text;
import static com.cynerel.ireader.activity.PumpkinTest.textIs;
import static com.cynerel.ireader.activity.SearchTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoreSettingTest extends AppTestCase {

    /** Settings, opened from the gear on the Me tab once home has stored the app config. */
    public static Activity openSettings() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.layout_me);
        waitUntil(() -> !GlobalSettings.getString(home, "key_app_config").isEmpty());
        click(home, R.id.img_setting);
        return startNext();
    }

    @Test
    public void pushSwitchStartsFromTheSavedFlag() {
        // With the saved flag off, one tap must turn it on, which shows the switch starts from the
        // saved value.
        GlobalSettings.savePushNotifyStatus(RuntimeEnvironment.getApplication(), false);
        Activity settings = openSettings();
        click(settings, R.id.imgBtn_switch_notification);
        // The tap saves the flag and also swaps the switch's background to ic_on.
        assertTrue(GlobalSettings.isPushNotify(settings));
        assertEquals(R.mipmap.ic_on, shadowOf(settings.findViewById(R.id.imgBtn_switch_notification).getBackground()).getCreatedFromResId());
    }

    @Test
    public void clearCacheEmptiesTheImageCachesAndShowsTheSize() throws Exception {
        // the image loader as this process's application set it up (it outlives Robolectric's per-test application)
        CynerelReaderApplication.imageLoader.destroy();
        CynerelReaderApplication.initImageLoader(RuntimeEnvironment.getApplication());
        // an article picture and an ad picture cached by earlier runs
        CynerelReaderApplication.imageLoader.getDiskCache().save("http://images.newsreader.example/2025/06/a1001.jpg",
                new ByteArrayInputStream(new byte[1024 * 1024]), null);
        ImageFileCache.saveFileStream(new byte[512 * 1024], "http://images.newsreader.example/ads/startpage.jpg");
        Activity settings = openSettings();
        waitUntil(textIs(settings, R.id.tv_cache_size, "1.50M"));
        click(settings, R.id.rl_clean_cache);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        // After clearing, the size is computed again and shows "0.00M".
        waitUntil(textIs(settings, R.id.tv_cache_size, "0.00M"));
    }

    @Test
    public void rateAboutAndRecommendedAppsOpenTheirTargets() {
        Activity settings = openSettings();
        click(settings, R.id.layout_praise_us);
        Intent market = next();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link carries the app's package name as its id.
        assertEquals("market://details?id=com.cynerel.ireader", market.getDataString());

        click(settings, R.id.layout_about_us);
        assertEquals("v5.3.0", text(startNext(), R.id.tv_about_version));

        ListView apps = (ListView) settings.findViewById(R.id.recomment_listview);
        // One recommended app is listed, and tapping it opens its download address with
        // ACTION_VIEW.
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        Intent app = next();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("http://www.newsreader.example/apps/map.apk", app.getDataString());
    }
}
