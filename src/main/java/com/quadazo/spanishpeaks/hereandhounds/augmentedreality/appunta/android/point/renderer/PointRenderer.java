package com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.renderer;

import android.content.Context;
import android.view.View;

import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.Point;

/**
 * Builds the view that shows a point on screen
 */
public interface PointRenderer {
    View createView(Context context, Point point);
}
