/*
 * Drives a first launch and then a second through the real screens and saves a screenshot at each
 * stage. It reads private fields of the splash activity by reflection to know when the splash is
 * done. Robolectric's queue of started intents links the steps: each startNext takes the next
 * activity the app asked for.
 */
package com.cynerel.ireader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cynerel.ireader.activity.HomeActivity;
import com.cynerel.ireader.activity.SplashActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app as a phone would, the launcher first, and saves a
 * picture of each screen it reaches under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity guide = start(SplashActivity.class);
        guide = startNext();
        shot(guide, "1-guide");
        guide.findViewById(R.id.btn_enter).performClick();
        // Started only to take the guide's intent off the queue, so the later startNext gets what
        // the second splash starts.
        startNext();
        final Activity splash = start(SplashActivity.class);
        shot(splash, "2-splash");
        // The splash is done when it has an ad to show or its time has run out; the 2 s idle then
        // lets its timers run.
        waitUntil(() -> Boolean.TRUE.equals(field(splash, "iAD")) || Boolean.TRUE.equals(field(splash, "isTimeOut")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (Boolean.TRUE.equals(field(splash, "iAD"))) {
            shot(splash, "3-splash-ad");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        final HomeActivity home = (HomeActivity) startNext();
        waitUntil(() -> ((PullToRefreshListView) home.findViewById(R.id.listview))
                .getRefreshableView().getCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot(home, "4-home");
    }

    static Object field(Object o, String name) throws Exception {
        // Looks up the field on the object's own class only, so a field inherited from a
        // superclass is not found.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since its width and height size the bitmap.
        // Files land under the working directory, and a repeated name overwrites the earlier
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
