/* Stand-in for the Estimote SDK (not served by the registry): only the members this app calls. */
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranges for beacons. This device has no beacon radio: a "scan" reports the beacons placed near the device with
 * {@link BeaconsNearDevice}, each time ranging starts and each time that list changes. Every callback runs on the
 * main thread.
 */
public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion beaconRegion, List<Beacon> beacons);
    }

    /** Managers connected to the service; only touched on the main thread. */
    private static final List<BeaconManager> connectedManagers = new ArrayList<>();

    private final List<BeaconRegion> rangedRegions = new ArrayList<>();
    private BeaconRangingListener rangingListener;
    private boolean connected;

    public BeaconManager(Context context) {
    }

    public void connect(final ServiceReadyCallback callback) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!connectedManagers.contains(BeaconManager.this)) {
                    connectedManagers.add(BeaconManager.this);
                }
                connected = true;
                callback.onServiceReady();
            }
        });
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    public void startRanging(final BeaconRegion region) {
        if (!rangedRegions.contains(region)) {
            rangedRegions.add(region);
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                scan(region);
            }
        });
    }

    public void stopRanging(BeaconRegion region) {
        rangedRegions.remove(region);
    }

    public void disconnect() {
        rangedRegions.clear();
        connected = false;
        connectedManagers.remove(this);
    }

    /**
     * Runs a scan on the main thread for every region every connected manager is ranging.
     */
    static void scanAll() {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (BeaconManager manager : new ArrayList<>(connectedManagers)) {
                    for (BeaconRegion region : new ArrayList<>(manager.rangedRegions)) {
                        manager.scan(region);
                    }
                }
            }
        });
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private void scan(BeaconRegion region) {
        if (!connected || rangingListener == null || !rangedRegions.contains(region)) {
            return;
        }
        List<Beacon> found = new ArrayList<>();
        for (Beacon beacon : BeaconsNearDevice.all()) {
            if ((region.getProximityUUID() == null || region.getProximityUUID().equals(beacon.getProximityUUID()))
                    && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
                    && (region.getMinor() == null || region.getMinor() == beacon.getMinor())) {
                found.add(beacon);
            }
        }
        rangingListener.onBeaconsDiscovered(region, found);
    }
}
