/*
 * Holds the newest device location for its callers. The constructor calls getLocation, which
 * subscribes this listener to each enabled provider and seeds location from their last known
 * fixes; after that, onLocationChanged replaces the location with each update. The getters read
 * that one shared field and give 0 while it is null, so canGetLocation shows whether any provider
 * was enabled. Subscriptions are never removed here, so an owner such as TrackerService must pass
 * this object to LocationManager.removeUpdates.
 */
package com.quadazo.spanishpeaks.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Keeps the device's last known location from the GPS and network providers
 */
public class GPSTracker implements LocationListener {
    /**
     * Updates come no more often than once a minute (60,000 ms) and only after a move of at least
     * 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context context;
    private LocationManager locationManager;
    private Location location;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * Reads the newest location of the enabled providers and keeps listening for changes
     */
    public Location getLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission nothing is requested, and the earlier location is
        // returned, which is null on first use.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            canGetLocation = false;
            return location;
        }
        // GPS is checked second, so when both providers have a last known fix, the GPS fix is the
        // one kept.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                }
            }
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public double getAltitude() {
        return location != null ? location.getAltitude() : 0;
    }

    public float getAccuracy() {
        return location != null ? location.getAccuracy() : 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
