/* Stand-in for the Estimote SDK (not served by the registry): only the members this app calls. */
package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.EnumSet;

/**
 * Checks that the device can scan for beacons: Bluetooth LE present and on, location permission granted
 * and location services on.
 */
public class SystemRequirementsChecker {

    public enum Requirement {
        BLE_NOT_SUPPORTED,
        BLUETOOTH_DISABLED,
        LOCATION_PERMISSION,
        LOCATION_DISABLED
    }

    public interface Callback {
        void onRequirementsMissing(EnumSet<Requirement> requirements);
    }

    /**
     * Returns true when everything is in place; otherwise tells the callback what is missing and returns false.
     */
    public static boolean check(Context context, Callback callback) {
        EnumSet<Requirement> missing = EnumSet.noneOf(Requirement.class);

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            missing.add(Requirement.BLE_NOT_SUPPORTED);
        } else if (!adapter.isEnabled()) {
            missing.add(Requirement.BLUETOOTH_DISABLED);
        }

        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Requirement.LOCATION_PERMISSION);
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isLocationEnabled()) {
            missing.add(Requirement.LOCATION_DISABLED);
        }

        if (missing.isEmpty()) {
            return true;
        }
        callback.onRequirementsMissing(missing);
        return false;
    }
}
