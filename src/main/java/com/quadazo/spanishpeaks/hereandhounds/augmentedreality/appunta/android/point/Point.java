package com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point;

import android.location.Location;

import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.renderer.PointRenderer;
import com.quadazo.spanishpeaks.model.Memory;

/**
 * A place or memory shown in the augmented-reality view
 */
public interface Point {
    int getId();

    String getName();

    Location getLocation();

    PointRenderer getRenderer();

    /** The memory the point shows, or null for a place */
    Memory getMemory();
}
