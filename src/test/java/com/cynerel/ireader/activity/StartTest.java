/*
 * Tests the app's start path. On first run the splash screen opens the guide, the guide's button
 * stores a first-open flag keyed by the version code, and home follows. On a later run the splash
 * screen shows its ad, and cancelling it leads to home, whose list then fills. A second test sets
 * the flag beforehand and passes an "ID" extra; it expects home to start and then the article with
 * that id. The application fetches the channel list and the public salt in the background, so the
 * first test waits for both.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.cynerel.ireader.AppTestCase;
import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.SpUtils;
import com.cynerel.ireader.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void firstRunShowsTheGuideThenLaterRunsTheSplashAndHome() throws Exception {
        final CynerelReaderApplication app = (CynerelReaderApplication) RuntimeEnvironment.getApplication();
        // The application starts both fetches when it is created; nothing after this point works
        // until both values are stored.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getString(app, "key_category_list").length() > 0
                        && GlobalSettings.getPublicSalt(app).length() > 0;
            }
        });
        // The default tabs include channel 5282, which ImportantFragmentTest treats as the fixed
        // first tab.
        assertTrue(GlobalSettings.getString(app, "key_default_indicators").contains("5282"));

        start(SplashActivity.class);
        Activity guide = startNext();
        assertTrue(guide instanceof WelcomeGuideActivity);
        guide.findViewById(R.id.btn_enter).performClick();
        // The flag key joins "first_open" to the version code, so a new version code shows the
        // guide again.
        assertTrue(SpUtils.getBoolean(app, "first_open" + Utils.getAppVersionCode(app)));
        assertTrue(startNext() instanceof HomeActivity);

        // With the flag now set, this second start goes to the ad path instead of the guide.
        final SplashActivity splash = start(SplashActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // iAD is a private field read by reflection; the wait ends once it becomes true.
                Field shown = SplashActivity.class.getDeclaredField("iAD");
                shown.setAccessible(true);
                return (Boolean) shown.get(splash);
            }
        });
        // Advances the main looper two seconds so that delayed work posted by the splash screen
        // runs before the ad frame's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_frame).getVisibility());
        // Cancelling the ad starts home straight away.
        click(splash, R.id.btn_cancel);
        final HomeActivity home = (HomeActivity) startNext();
        // Turning the phone would rebuild home, whose onDestroy ends the shared image loader.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getPackageManager().getActivityInfo(home.getComponentName(), 0).screenOrientation);
        // The list's count includes rows besides the articles, so the wait asks for more than two
        // rather than for any row.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView().getCount() > 2;
            }
        });
    }

    @Test
    public void anIdExtraOpensThatArticle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Presetting the flag for this version code keeps the splash screen from opening the
        // guide.
        SpUtils.putBoolean(app, "first_open" + Utils.getAppVersionCode(app), true);
        start(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("ID", 1002));
        // The splash gate, and the ad's seconds when the ad config came in before it.
        for (int i = 0; i < 20 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        Activity home = startNext();
        assertTrue(home instanceof HomeActivity);
        // After home has been taken, the next queued start is the article, carrying the same id
        // the splash screen received.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("ID", 0));
    }
}
