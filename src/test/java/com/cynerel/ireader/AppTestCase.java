/*
 * Gives every test the same device and timing: a 360×640 dp xhdpi screen (720×1280 px), AsyncTasks
 * on a fresh single thread, and BackgroundSleepClock for SystemClock's sleep. The helpers share
 * one pattern: act through views or Robolectric, then run the main looper, with real sleeps
 * between runs so the app's HTTP threads can answer. After each test, settle drains the
 * outstanding requests before NewsServer and the cached statics go back to empty, so the next
 * test's app builds them anew.
 */
package com.cynerel.ireader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cynerel.ireader.activity.LoginActivity;

import com.cynerel.ireader.channel.ChannelManage;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.newsserver.NewsServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the news server replacement runs, and the app's singletons start afresh in each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BackgroundSleepClock.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    /** Before the app is created, so that its start reaches the server. */
    @BeforeClass
    public static void startServer() {
        NewsServer.start();
    }

    /**
     * Each test's AsyncTasks get their own executor: a task of an earlier test's screen that waits
     * for a fragment view which that test never created would otherwise hold up the shared one.
     */
    @Before
    public void ownAsyncTaskExecutor() {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void releaseSingletons() throws Exception {
        // Requests the test's screens still have under way land before the state goes back.
        settle();
        NewsServer.reset();
        // The cached helper and its use count are cleared together, so the next test opens a new
        // helper instead of counting from a stale one.
        setStatic(OpenHelperManager.class, "helper", null);
        setStatic(OpenHelperManager.class, "instanceCount", 0);
        // With the default bus cleared, the next getDefault builds a new bus, leaving behind the
        // subscribers this test's activities registered.
        setStatic(EventBus.class, "defaultInstance", null);
        ChannelManage.channelManage = null;
        setStatic(HttpRequestHelper.class, "mInstance", null);
    }

    /**
     * Writes a private static by reflection; getDeclaredField finds only fields declared on that
     * exact class.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the news server has had no request for a while and the answers have landed. */
    public static void settle() {
        // Loops while the last request is under 300 ms old, for at most 150 rounds of about 20 ms,
        // which is roughly 3 s plus idle time. A server that has been silent for 300 ms skips the
        // loop.
        for (int i = 0; i < 150 && System.currentTimeMillis() - NewsServer.lastRequest < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle delivers answers that arrived during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the HTTP threads answer. */
    public static void waitUntil(Callable<Boolean> condition) {
        // A 15 s wall-clock limit. The condition is checked before every idle, so one that already
        // holds costs no looper run.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                // assertTrue throws AssertionError, an Error, which the catch below lets through
                // with its message; only exceptions from the condition itself get wrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // A real sleep, not looper time, so the HTTP threads get to answer.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started, as the system would start it. */
    public static Activity startNext() {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // returned only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The original intent is passed on, so its extras reach the new activity.
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen, as a user does; the seed accounts are in stubs/server/data.json. */
    public static void login(String account, String password) {
        final Activity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_email_phone)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSettings.getLoginStatus(login);
            }
        });
        // Settles the requests that follow the login before the test goes on.
        settle();
    }

    /** Hands the finished activity's result back to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // The child's own intent identifies which startActivityForResult request the result
        // answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragged over the view from y0 to y1 and lifted: a scroll, or a pull at a list's top. */
    public static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves at a fixed x of 100, 10 ms apart, each a tenth of the way: from 500 to 100
            // they run 460, 420 … 100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        // The lift comes 900 ms after the last move; the 1 s idle then runs what the gesture
        // posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        // Idling runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
