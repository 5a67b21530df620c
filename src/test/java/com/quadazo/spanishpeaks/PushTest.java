/*
 * Robolectric tests of the app's messaging service. receive builds a message from key and value
 * pairs, hands it straight to the service, and returns the one notification the service posts. The
 * tap's target is read from the notification's content PendingIntent. The token test checks three
 * things: the new token is saved, a start of the update service is requested, and running that
 * service sends the token with the profile. It then marks the token as sent only when the server
 * accepts it.
 */
package com.quadazo.spanishpeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.SplashActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.fcm.MyFirebaseMessagingService;
import com.quadazo.spanishpeaks.fcm.UpdateDeviceTokenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/** J34, J35: push notifications and the device token */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppRunner app;
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // setupService creates the service so that it is ready before the test calls it directly.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Hands the service a message with this data, as the platform would, and returns the notification it posts */
    private Notification receive(String... data) {
        // The data alternates key and value, so an odd count overruns the array.
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // Cancelling first leaves only this message's notification, so the first entry is the one
        // just posted.
        notifications.cancelAll();
        service.onMessageReceived(message.build());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static Intent tap(Notification notification) {
        // The intent the notification's PendingIntent would start when the notification is tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageIsNotifiedAndItsTapOpensTheItem() {
        Notification signedOut = receive("message", "Barn Dance tonight", "arn", "event:1");
        assertEquals("my_channel_01", signedOut.getChannelId());
        assertEquals("Barn Dance tonight", signedOut.extras.getString(Notification.EXTRA_TEXT));
        // While signed out, a tap opens the splash screen, whatever item the message names.
        assertEquals(SplashActivity.class.getName(), tap(signedOut).getComponent().getClassName());

        app.signIn(1);
        Intent item = tap(receive("message", "Your pavilion booking is confirmed", "arn", "12", "item_type", "place"));
        assertEquals(MainActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("12", item.getStringExtra("arn"));
        // For a signed-in user, arn and item_type reach the main activity as the extras "arn" and
        // "itemType".
        assertEquals("place", item.getStringExtra("itemType"));

        Intent url = tap(receive("message", "Newsletter", "url", "https://spanishpeaks.example/news"));
        // A url in the data makes the tap a view intent for that address.
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://spanishpeaks.example/news", url.getDataString());
    }

    @Test
    public void newTokenIsSavedAndSentForTheSignedInUser() {
        app.signIn(1);
        service.onNewToken("fcm-token-42");
        assertEquals("fcm-token-42", UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getDeviceToken());

        // onNewToken only asks for the update service to start. The shadow records that intent
        // without running it, so the test builds the service itself.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateDeviceTokenService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(UpdateDeviceTokenService.class, update).create().startCommand(0, 1);
        app.awaitRequest("PUT profiles", 1);
        JsonObject user = app.backend.find("users", "id", "1");
        assertEquals("fcm-token-42", user.get("device_token").getAsString());
        assertEquals("Android", user.get("device_type").getAsString());
        // The flag that records a sent token is read from this preferences file.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("ranch_life_preferences", Context.MODE_PRIVATE);
        awaitStop(update);
        assertTrue(saved.getBoolean("device_token_updated", false));

        // a token the server refuses is not marked as sent
        saved.edit().putBoolean("device_token_updated", false).apply();
        // Ending the session makes the next profile update fail, so the flag must stay false.
        app.backend.endSession(UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getUserToken());
        awaitStop(update);
        assertFalse(saved.getBoolean("device_token_updated", false));
    }

    /** Runs the update service for the intent until it stops itself */
    private static void awaitStop(Intent update) {
        ShadowService service = shadowOf(Robolectric.buildService(UpdateDeviceTokenService.class, update).create().startCommand(0, 1).get());
        long deadline = System.currentTimeMillis() + 10000;
        while (!service.isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
