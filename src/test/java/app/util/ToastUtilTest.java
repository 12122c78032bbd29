/*
 * Checks that two delayed toasts queued back to back both show and hide without throwing on any
 * thread.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void twoDelayedToastsInARowBothHide() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from every thread, so a crash off the test thread fails the test
        // instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            ToastUtil.showToastWithDelay("first", 50);
            ToastUtil.showToastWithDelay("second", 100);
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep and the 300 ms of looper time both exceed the 50 and 100 ms delays,
            // whether a delay runs on a thread or on the main looper.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(), uncaught);
        assertNull(ToastUtil.getLastToast());
    }
}
