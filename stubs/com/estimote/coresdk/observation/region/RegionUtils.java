/* Stand-in for the Estimote SDK (not served by the registry): only the members this app calls. */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.recognition.packets.Beacon;

public class RegionUtils {

    /**
     * Estimated distance in metres to the beacon, from its signal strength (free-space path loss from the
     * power measured at one metre).
     */
    public static double computeAccuracy(Beacon beacon) {
        return Math.pow(10d, (beacon.getMeasuredPower() - beacon.getRssi()) / 20d);
    }
}
