package com.quadazo.spanishpeaks.estimote;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.UUID;

/**
 * Identifies one of the ranch's beacons by proximity UUID, major and minor.
 */
public class BeaconID {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private boolean trackingEnable;

    public BeaconID(String proximityUUID, int major, int minor) {
        this.proximityUUID = UUID.fromString(proximityUUID);
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public void setTrackingEnable(boolean trackingEnable) {
        this.trackingEnable = trackingEnable;
    }

    /**
     * Whether a beacon heard by a scan is this one.
     */
    public boolean matches(Beacon beacon) {
        return proximityUUID.equals(beacon.getProximityUUID())
                && major == beacon.getMajor() && minor == beacon.getMinor();
    }
}
