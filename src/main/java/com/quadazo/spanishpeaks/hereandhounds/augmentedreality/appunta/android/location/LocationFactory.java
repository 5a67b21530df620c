/*
 * Builds android Location objects for augmented-reality points, all tagged with one provider name;
 * the three-argument overload reuses the two-argument one and adds altitude.
 */
package com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.location;

import android.location.Location;

/**
 * Builds the locations of the augmented-reality points
 */
public class LocationFactory {
    /**
     * Only labels the Location objects built here; it is not a system location provider.
     */
    private static final String PROVIDER = "appunta";

    public static Location createLocation(double latitude, double longitude) {
        Location location = new Location(PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static Location createLocation(double latitude, double longitude, double altitude) {
        Location location = createLocation(latitude, longitude);
        location.setAltitude(altitude);
        return location;
    }
}
