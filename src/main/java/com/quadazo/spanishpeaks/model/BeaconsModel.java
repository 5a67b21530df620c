/*
 * Gson envelope for the list of beacons.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeaconsModel implements Serializable {

    /**
     * An empty list when the key is absent.
     */
    @SerializedName("beacons")
    public List<Beacon> beacons = new ArrayList<>();

    public List<Beacon> getBeacons() {
        return beacons;
    }
}
