/* Stand-in for the Estimote SDK (not served by the registry): only the members this app calls. */
package com.estimote.coresdk.cloud.model;

import java.util.UUID;

/**
 * Details of one beacon: its proximity UUID, major and minor.
 */
public class BeaconInfo {
    public final UUID uuid;
    public final Integer major;
    public final Integer minor;

    public BeaconInfo(UUID uuid, Integer major, Integer minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }
}
