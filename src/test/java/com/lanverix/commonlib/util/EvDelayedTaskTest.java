/*
 * Checks, on Robolectric's paused main looper, that EvDelayedTask calls its listener with the
 * object given to start() once its delay has passed, and does not call it after cancel().
 */
package com.lanverix.commonlib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvDelayedTaskTest {
    @Test
    public void callsBackWithItsUserDataAfterTheDelayAndNotAfterCancel() {
        final List<Object> got = new ArrayList<>();
        EvDelayedTask.OnDelayTimeoutListener listener = new EvDelayedTask.OnDelayTimeoutListener() {
            @Override
            public void onDelayTimeout(EvDelayedTask delayedTask, Object userData) {
                got.add(userData);
            }
        };
        new EvDelayedTask(listener, 500).start("data");
        // 400 ms into a 500 ms delay is too early, so the list is empty; another 200 ms passes
        // 500, so the listener has then run once with "data".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, got.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[data]", got.toString());

        EvDelayedTask cancelled = new EvDelayedTask(listener, 500);
        cancelled.start("late");
        // Cancelled before any time passes; two seconds later the list still holds only the first
        // task's entry.
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[data]", got.toString());
    }
}
