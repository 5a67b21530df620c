/*
 * Picks, from the configured beacon IDs, the one nearest the device and hands the listener that
 * beacon's content. The constructor registers a ranging listener on a BeaconManager. Each ranging
 * result passes through findNearest, which matches heard beacons against the IDs and keeps the
 * smallest estimated distance. It then goes to onNearestBeacon, which reports only when the result
 * differs from the last one. startContentUpdates connects to the beacon service at most once and
 * ranges once it is ready; stopContentUpdates and destroy end ranging. The updating flag is shared
 * with the connect callback, so a stop issued before the service is ready keeps ranging from
 * starting.
 */
package com.quadazo.spanishpeaks.estimote;

import android.content.Context;

import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;

import java.util.List;

/**
 * Ranges for the given beacons and tells the listener the content of the nearest one, or null when none of them
 * is in range. The listener is called on the main thread, only when the nearest beacon changes.
 */
public class ProximityContentManager {

    public interface Listener {
        void onContentChanged(Object content);
    }

    private final List<BeaconID> beaconIDs;
    private final EstimoteCloudBeaconDetailsFactory beaconContentFactory;
    private final BeaconManager beaconManager;
    /**
     * UUID, major and minor are all null, so the region covers every beacon heard; narrowing to
     * the configured IDs is left to findNearest.
     */
    private final BeaconRegion region = new BeaconRegion("ranch beacons", null, null, null);
    private Listener listener;
    /**
     * Last ID reported to the listener, null before any report and while none is in range;
     * onNearestBeacon compares against it to suppress repeats.
     */
    private BeaconID nearestBeaconID;
    /**
     * Set on the first startContentUpdates so later calls made while the connection is pending do
     * not connect again.
     */
    private boolean connectRequested;
    private boolean serviceReady;
    /**
     * True between startContentUpdates and stopContentUpdates or destroy; the service-ready
     * callback checks it before it starts ranging.
     */
    private boolean updating;

    public ProximityContentManager(Context context, List<BeaconID> beaconIDs,
                                   EstimoteCloudBeaconDetailsFactory beaconContentFactory) {
        this.beaconIDs = beaconIDs;
        this.beaconContentFactory = beaconContentFactory;
        beaconManager = new BeaconManager(context);
        beaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override
            public void onBeaconsDiscovered(BeaconRegion beaconRegion, List<Beacon> beacons) {
                onNearestBeacon(findNearest(beacons));
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startContentUpdates() {
        updating = true;
        if (serviceReady) {
            beaconManager.startRanging(region);
        } else if (!connectRequested) {
            connectRequested = true;
            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    serviceReady = true;
                    // stopContentUpdates may have run while the connection was pending; ranging
                    // starts only if updates are still wanted.
                    if (updating) {
                        beaconManager.startRanging(region);
                    }
                }
            });
        }
    }

    public void stopContentUpdates() {
        updating = false;
        // Ranging can only have started after the service became ready, so there is nothing to
        // stop before then.
        if (serviceReady) {
            beaconManager.stopRanging(region);
        }
    }

    public void destroy() {
        updating = false;
        beaconManager.disconnect();
    }

    /**
     * For each heard beacon, the first matching ID in beaconIDs is taken and its distance is
     * estimated with RegionUtils.computeAccuracy. The comparison is strict, so on a tie the beacon
     * heard first wins. For example, matches at 2.5 and 1.0 return the 1.0 one. An empty list, or
     * no matches, returns null.
     */
    private BeaconID findNearest(List<Beacon> beacons) {
        BeaconID nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Beacon beacon : beacons) {
            for (BeaconID beaconID : beaconIDs) {
                if (beaconID.matches(beacon)) {
                    double distance = RegionUtils.computeAccuracy(beacon);
                    if (distance < nearestDistance) {
                        nearest = beaconID;
                        nearestDistance = distance;
                    }
                    // Stops at the first matching ID, so if an ID appears twice in beaconIDs only
                    // its first entry can be returned.
                    break;
                }
            }
        }
        return nearest;
    }

    private void onNearestBeacon(BeaconID beaconID) {
        // A reference comparison, which works because findNearest returns elements of beaconIDs
        // itself; null against null also suppresses repeated "none in range" reports.
        if (beaconID == nearestBeaconID) {
            return;
        }
        // Recorded even with no listener set, so a listener attached later hears only the next
        // change.
        nearestBeaconID = beaconID;
        if (listener != null) {
            listener.onContentChanged(beaconID == null ? null : beaconContentFactory.getContent(beaconID));
        }
    }
}
