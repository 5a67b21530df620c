/*
 * Callbacks that take a result Intent, one for camera and one for gallery.
 */
package com.quadazo.spanishpeaks.imagepicker;

import android.content.Intent;

public interface ImagePickerInterfaceSetting {
    void handleCamera(Intent data);
    void handleGallery(Intent data);
}
