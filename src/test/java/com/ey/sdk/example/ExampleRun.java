package com.ey.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example game under Robolectric (not part of the plain test run): builds the
 * activity, lets ten seconds of the main looper pass for the loads, shows, countdown and pay
 * answers, then closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Advances the main looper 100 × 100 ms = 10 s of simulated time. The 30 ms sleeps, 3 s in
        // all, give other threads real time to post results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // Drives the SDK's pause, stop and destroy forwarding before the test ends.
        game.pause().stop().destroy();
    }
}
