/*
 * Launches the app from different saved states and checks where it lands: StartupActivity with
 * nothing saved, MainActivity after sign-in, and SplashActivity with an update dialog once the
 * backend reports a newer version.
 */
package com.quadazo.spanishpeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.SplashActivity;
import com.quadazo.spanishpeaks.activity.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1: app start, version check and routing by the saved state */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void routesBySavedStateAndOffersNewerVersion() {
        assertEquals(StartupActivity.class, app.launch().getClass());

        app.signIn(1);
        assertEquals(MainActivity.class, app.launch().getClass());

        // With the backend's version raised, launch stays on SplashActivity and shows the update
        // dialog.
        app.backend.data("app").getAsJsonObject().addProperty("version", "4.1");
        Activity splash = app.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Update Available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        app.backend.data("app").getAsJsonObject().addProperty("version", "4.2-beta");
        app.launch();
        // A version with a -beta suffix still counts as newer: launch opens a new dialog, not the
        // one seen before, with the same message.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        assertEquals("New Update Available.", AppRunner.dialogMessage());
    }
}
