package com.quadazo.spanishpeaks;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app from its manifest against the backend replacement, lets it settle,
 * prints the screen it reached with its visible texts and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The method prints what it reached rather than asserting, because it serves as the start
     * command and not as a check.
     */
    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        try {
            Activity activity = app.launch();
            System.out.println("Activity: " + activity.getClass().getSimpleName());
            System.out.println("Texts: " + AppRunner.visibleTexts(activity));
            System.out.println("Screenshot: " + AppRunner.screenshot(activity, "start").getAbsolutePath());
        } finally {
            // This runs even when launching, printing or the screenshot fails, so the app is
            // always stopped.
            app.stop();
        }
    }
}
