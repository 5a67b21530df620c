/*
 * Point implementation whose id, location, renderer, name and memory are fixed at construction and
 * returned as given. A null memory marks a place, as the Point interface documents.
 */
package com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.impl;

import android.location.Location;

import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.Point;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.renderer.PointRenderer;
import com.quadazo.spanishpeaks.model.Memory;

public class SimplePoint implements Point {
    private final int id;
    /**
     * The reference passed in is stored, so changes the caller later makes to that Location show
     * through getLocation().
     */
    private final Location location;
    private final PointRenderer renderer;
    private final String name;
    /**
     * Null for a place; a point that shows a memory carries it here.
     */
    private final Memory memory;

    public SimplePoint(int id, Location location, PointRenderer renderer, String name, Memory memory) {
        this.id = id;
        this.location = location;
        this.renderer = renderer;
        this.name = name;
        this.memory = memory;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public PointRenderer getRenderer() {
        return renderer;
    }

    @Override
    public Memory getMemory() {
        return memory;
    }
}
