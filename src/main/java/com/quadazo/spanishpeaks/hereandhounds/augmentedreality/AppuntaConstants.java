package com.quadazo.spanishpeaks.hereandhounds.augmentedreality;

/**
 * Settings of the augmented-reality view
 */
public class AppuntaConstants {
    /** Points farther than this from the device (in meters) are not shown; set from the smart button's radius */
    public static int MAX_DISTANCE = 1000;
}
