/*
 * Routes SystemClock.sleep by thread: the main looper's thread keeps Robolectric's behaviour,
 * while any other thread blocks for real time, capped at 20 ms.
 */
package com.cynerel.ireader;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock, except that SystemClock.sleep on a background thread (loopj's retries of the
 * outside hosts that stay unreachable here) waits briefly instead of moving the app's clock on, as
 * on a device, where a worker's sleep doesn't bring the main thread's timers forward.
 */
@Implements(SystemClock.class)
public class BackgroundSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
        } else {
            try {
                // For example, a worker's sleep(1500) waits 20 ms and leaves the app's clock where
                // it was.
                Thread.sleep(Math.min(millis, 20));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
