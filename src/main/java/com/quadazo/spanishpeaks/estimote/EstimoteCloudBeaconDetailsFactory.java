package com.quadazo.spanishpeaks.estimote;

import com.estimote.coresdk.cloud.model.BeaconInfo;

/**
 * Gives the content shown for a beacon: its details as a {@link BeaconInfo}.
 */
public class EstimoteCloudBeaconDetailsFactory {

    public Object getContent(BeaconID beaconID) {
        return new BeaconInfo(beaconID.getProximityUUID(), beaconID.getMajor(), beaconID.getMinor());
    }
}
