/*
 * Gson model of a server-configured beacon: identifier, UUID text, major, minor and a tracking
 * flag.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Beacon implements Serializable {

    @SerializedName("identifier")
    public String identifier;
    /**
     * Kept as text; turning it into a UUID (as BeaconID does with UUID.fromString) throws if it is
     * malformed.
     */
    @SerializedName("uuid")
    public String uuid;
    /**
     * Integer, so a missing major is null; unboxing it to int throws NullPointerException.
     */
    @SerializedName("major")
    public Integer major;
    @SerializedName("minor")
    public Integer minor;
    /**
     * False when the key is absent.
     */
    @SerializedName("is_tracking_enable")
    public boolean trackingEnable;

    public String getIdentifier() {
        return identifier;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public boolean isTrackingEnable() {
        return trackingEnable;
    }
}
