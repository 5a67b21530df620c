/* Stand-in for the Estimote SDK (not served by the registry): not part of the SDK. The device has no beacon radio,
 * so tests place beacons near it here; BeaconManager reports them to ranging listeners as a scan would. */
package com.estimote.coresdk.service;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The beacons near the device. Every change is reported to the ranging listeners on the main thread.
 */
public class BeaconsNearDevice {
    /** Signal strength of a beacon heard at one metre. */
    private static final int MEASURED_POWER = -59;

    private static final List<Beacon> beacons = new ArrayList<>();

    /**
     * Puts the beacon with these identifiers the given number of metres (more than 0) from the device, or moves it
     * there if it is already near.
     */
    public static void place(String proximityUUID, int major, int minor, double meters) {
        UUID uuid = UUID.fromString(proximityUUID);
        int rssi = (int) Math.round(MEASURED_POWER - 20 * Math.log10(meters));
        synchronized (beacons) {
            removeBeacon(uuid, major, minor);
            beacons.add(new Beacon(uuid, major, minor, MEASURED_POWER, rssi));
        }
        BeaconManager.scanAll();
    }

    /**
     * Takes the beacon with these identifiers out of range.
     */
    public static void remove(String proximityUUID, int major, int minor) {
        synchronized (beacons) {
            removeBeacon(UUID.fromString(proximityUUID), major, minor);
        }
        BeaconManager.scanAll();
    }

    /**
     * Takes every beacon out of range.
     */
    public static void clear() {
        synchronized (beacons) {
            beacons.clear();
        }
        BeaconManager.scanAll();
    }

    static List<Beacon> all() {
        synchronized (beacons) {
            return new ArrayList<>(beacons);
        }
    }

    private static void removeBeacon(UUID uuid, int major, int minor) {
        for (int i = 0; i < beacons.size(); i++) {
            Beacon beacon = beacons.get(i);
            if (beacon.getProximityUUID().equals(uuid) && beacon.getMajor() == major && beacon.getMinor() == minor) {
                beacons.remove(i);
                return;
            }
        }
    }
}
