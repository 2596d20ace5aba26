package rox.intro.moviemaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers that drive the app as a user and the device would: the main looper and its clock run
 * while background tasks finish.
 */
class Steps {
    /** Runs the main looper, its clock going on 16 ms a turn, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }

    /** The next activity that the given one starts, waiting for it. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null, 30);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
