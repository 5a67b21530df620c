/*
 * Sets up app-wide services once at process start: user preferences with a normalized app name,
 * the beacon SDK, a shared GPS tracker, a default font override, AWS and Firebase analytics. It
 * exposes itself through a static instance, so other code can reach the preferences and screen
 * tracking without a Context.
 */
package com.quadazo.spanishpeaks.app;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.aws.AWSManager;
import com.quadazo.spanishpeaks.service.GPSTracker;
import com.quadazo.spanishpeaks.utils.TypefaceUtil;

/**
 * Application class
 */
public class RanchLifeApplication extends Application {
    private static final String TAG = RanchLifeApplication.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null outside that window.
     */
    private static RanchLifeApplication instance;
    public static GPSTracker gps;
    public UserPreferences preferences;
    private static final int REQUEST_CHECK_SETTINGS = 100;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        preferences = UserPreferences.getInstance(this);
        // The stored name is trimmed and lowercased, so " Ranch Life " becomes "ranch life".
        preferences.setAppName(getResources().getString(R.string.app_name_api).trim().toLowerCase());

        EstimoteSDK.initialize(getApplicationContext(), "YOUR_ESTIMOTE_APP_ID", "YOUR_ESTIMOTE_APP_TOKEN");

        // create class object
        gps = new GPSTracker(this);

        // check if GPS enabled
        if (gps.canGetLocation()) {
            Log.e(TAG, "latitude: "+gps.getLatitude());
            Log.e(TAG, "longitude: "+gps.getLongitude());
            Log.e(TAG, "altitude: "+gps.getAltitude());
            Log.e(TAG, "accuracy: " + " " +gps.getAccuracy());
        }


        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/raleway-regular.ttf"); // font from assets

        new AWSManager(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public void trackScreen(Activity activity, String screenName){
        // Relies on onCreate having assigned the analytics instance, so calling this earlier
        // throws a NullPointerException.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null/* class override */);
    }

    public static RanchLifeApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

}
