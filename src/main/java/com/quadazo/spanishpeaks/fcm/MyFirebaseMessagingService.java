/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and keeps the device
 * push token in UserPreferences. onMessageReceived chooses which data fields to pass to
 * sendNotification, which builds the tap target and posts the notification. onNewToken saves a
 * refreshed token and, for a signed-in user, starts UpdateDeviceTokenService to upload it. A
 * stored user token decides both where a tap leads and whether the token is uploaded.
 */
package com.quadazo.spanishpeaks.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.SplashActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final static String TAG = "MyFirebaseMessagingService";
    /**
     * Reset from the clock on each post and used as both the notification id and its group key, so
     * notifications posted in different milliseconds do not replace each other.
     */
    private int count = 0; // id of the last posted notification
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Set here before any sendNotification call, which relies on it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Branches are tried in order and the first match wins: data with message, category and
        // arn takes the category branch and drops arn, while message, arn and item_type takes the
        // second branch. Data without a message key posts nothing.
        if (remoteMessage.getData().size() > 0) {
            Log.w(TAG, remoteMessage.getData().toString());
            if (remoteMessage.getData().containsKey("message") && remoteMessage.getData().containsKey("category")) {
                sendNotification(remoteMessage.getData().get("message"), remoteMessage.getData().get("category"), "", "", "");
            } else if (remoteMessage.getData().containsKey("message") && remoteMessage.getData().containsKey("arn") && remoteMessage.getData().containsKey("item_type")) {
                sendNotification(remoteMessage.getData().get("message"), "", remoteMessage.getData().get("arn"), "", remoteMessage.getData().get("item_type"));
            } else if (remoteMessage.getData().containsKey("message") && remoteMessage.getData().containsKey("arn")) {
                sendNotification(remoteMessage.getData().get("message"), "", remoteMessage.getData().get("arn"), "", "");
            } else if (remoteMessage.getData().containsKey("message") && remoteMessage.getData().containsKey("url")) {
                sendNotification(remoteMessage.getData().get("message"), "", "", remoteMessage.getData().get("url"), "");
            } else if (remoteMessage.getData().containsKey("message")) {
                sendNotification(remoteMessage.getData().get("message"), "", "", "", "");
            }
        }
        // Handled separately from the data payload, so a message with both a data message and a
        // non-empty notification body posts two notifications.
        if (remoteMessage.getNotification() != null) {
            Log.v(TAG, String.valueOf(remoteMessage.getNotification().getBody()));
            if (!TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {
                sendNotification(remoteMessage.getNotification().getBody(), "", "", "", "");
            }
        }
    }

    /**
     * Receives only non-null strings from onMessageReceived, where an empty string means the field
     * is absent. A non-empty url opens through ACTION_VIEW. Otherwise a tap opens MainActivity
     * with the non-empty extras when a user token is stored, or SplashActivity when it is not.
     */
    private void sendNotification(String messageBody, String category, String arn, String url, String itemType) {
        final Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(500);

        String USER_TOKEN = UserPreferences.getInstance().getUserToken();
        Intent intent = null;
        if (TextUtils.isEmpty(url)) {
            intent = new Intent(this, SplashActivity.class);
            // The per-millisecond action keeps this intent distinct from earlier ones. It is lost
            // when the MainActivity intent below replaces it.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            if (!TextUtils.isEmpty(USER_TOKEN)) {
                intent = new Intent(this, MainActivity.class);
                if (category != null && !category.equalsIgnoreCase("")) {
                    intent.putExtra("category", category);
                }
                if (arn != null && !arn.equalsIgnoreCase("")) {
                    intent.putExtra("arn", arn);
                }
                if (itemType != null && !itemType.equalsIgnoreCase("")) {
                    intent.putExtra("itemType", itemType);
                }
            }
        } else {

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        // The cast keeps only the low 32 bits of the time plus one.
        count = (int) (System.currentTimeMillis() + 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A request code taken from the clock gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's tap
        // target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channel = getString(R.string.app_name);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(bmp)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(messageBody).setChannelId("my_channel_01").setGroup("" + count).setLights(Color.GREEN, 500, 500)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[]{500, 500})
                .setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(messageBody);
        mBuilder.setStyle(bigText);
        // On API 26 and later, notifications post only to an existing channel, so the channel
        // named in setChannelId is created first. Repeating the call with the same id does not add
        // a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("my_channel_01",
                    channel, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(count, mBuilder.build());
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.e(TAG, "Refreshed token");
        UserPreferences pref = UserPreferences.getInstance();
        pref.setDeviceToken(refreshedToken);
        // The device token is always saved, but it is sent only when a user token shows someone is
        // signed in.
        if (!TextUtils.isEmpty(pref.getUserToken())) {
            Log.i(TAG, "onTokenRefresh: user already login");
            startService(new Intent(this, UpdateDeviceTokenService.class));
        }

    }
}
