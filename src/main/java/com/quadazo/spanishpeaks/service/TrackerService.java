/*
 * Bound service whose onCreate builds a GPSTracker that also sends each new Location as a local
 * broadcast under ACTION_UPDATE_LOCATION, with the location in EXTRA_LOCATION. Clients bind and
 * reach the instance through LocalBinder. The static running flag is true from onCreate until
 * onDestroy, where the tracker's updates are removed.
 */
package com.quadazo.spanishpeaks.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Follows the device's location while the home screen is bound to it and broadcasts each new location
 */
public class TrackerService extends Service {
    public static final String ACTION_UPDATE_LOCATION = "com.quadazo.montanevalley.service.TrackerService.UPDATE_LOCATION";
    public static final String EXTRA_LOCATION = "com.quadazo.ranchlife.montanevalley.TrackerService.LOCATION";

    /**
     * Static, so callers can ask isRunning without binding to the service.
     */
    private static boolean running = false;
    private final IBinder binder = new LocalBinder();
    private GPSTracker gpsTracker;

    public class LocalBinder extends Binder {
        public TrackerService getService() {
            return TrackerService.this;
        }
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        gpsTracker = new GPSTracker(this) {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                Intent intent = new Intent(ACTION_UPDATE_LOCATION);
                intent.putExtra(EXTRA_LOCATION, location);
                // Local broadcasts reach only receivers registered inside this app's process.
                LocalBroadcastManager.getInstance(TrackerService.this).sendBroadcast(intent);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(gpsTracker);
        running = false;
        super.onDestroy();
    }
}
