/*
 * Declares what a scaling helper offers: setting and retracting a scale, reading scale values and
 * the parent's initial bottom, and managing the restore and retract flags.
 */
package com.quadazo.spanishpeaks.utils;

public interface Scaler {

    void updateViewScale();

    void retractScale();

    void setScale(float scale);

    float getCurrentScale();

    float getScale();

    void obtainInitialValues();

    boolean isShouldRestore();

    void setShouldRestore(boolean shouldRestore);

    boolean isRetracting();

    int getInitialParentBottom();

    void cancelAnimations();
}
