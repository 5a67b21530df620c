/*
 * Runs a gallery pick through ImagePickerActivity. A Builder collects the calling activity, single
 * or multiple selection and a listener, and build stores the new picker in a weakly held static
 * field. createImageChooser starts the picker for a result under REQUEST_CODE. The caller's own
 * onActivityResult then has to pass the code and Intent to this picker, reachable through
 * getInstance, which hands the listener a list of paths.
 */
package com.quadazo.spanishpeaks.multipleimagepicker;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Picks images of the device's gallery with ImagePickerActivity and hands their paths to a listener
 */
public class ImagePicker {
    /**
     * Tags the launch so onActivityResult can ignore results meant for other requests.
     */
    public static final int REQUEST_CODE = 456;
    /**
     * Held weakly so the static field keeps neither the picker nor its activity alive; once they
     * are collected getInstance returns null.
     */
    private static WeakReference<ImagePicker> instance;

    private final Activity activity;
    private final boolean allowMultipleSelect;
    private final OnGetBitmapListener onGetBitmapListener;

    public interface OnGetBitmapListener {
        void onGetBitmap(ArrayList<String> imgPathList);
    }

    private ImagePicker(Builder builder) {
        this.activity = builder.activity;
        this.allowMultipleSelect = builder.allowMultipleSelect;
        this.onGetBitmapListener = builder.onGetBitmapListener;
    }

    /** The picker the last Builder built, while the screen that built it keeps it */
    public static ImagePicker getInstance() {
        return instance == null ? null : instance.get();
    }

    public void createImageChooser() {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.KEY_ALLOW_MULTIPLE_SELECT, allowMultipleSelect);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Hands the paths ImagePickerActivity returned (one or several) to the listener
     */
    public void onActivityResult(int requestCode, Intent data) {
        // A different request code, a cancelled pick with no data, or no listener ends here
        // without calling the listener.
        if (requestCode != REQUEST_CODE || data == null || onGetBitmapListener == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> images = data.getStringArrayListExtra(ImagePickerActivity.KEY_IMAGES);
        // The multiple-selection list wins; otherwise the single KEY_IMAGE_URI string is used, and
        // with neither the listener gets an empty list.
        if (images != null) {
            paths.addAll(images);
        } else if (data.getStringExtra(ImagePickerActivity.KEY_IMAGE_URI) != null) {
            paths.add(data.getStringExtra(ImagePickerActivity.KEY_IMAGE_URI));
        }
        onGetBitmapListener.onGetBitmap(paths);
    }

    public static class Builder {
        private Activity activity;
        private boolean allowMultipleSelect = false;
        private OnGetBitmapListener onGetBitmapListener;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setAllowMultipleSelect(boolean allowMultipleSelect) {
            this.allowMultipleSelect = allowMultipleSelect;
            return this;
        }

        public Builder setOnGetBitmapListener(OnGetBitmapListener onGetBitmapListener) {
            this.onGetBitmapListener = onGetBitmapListener;
            return this;
        }

        public ImagePicker build() {
            ImagePicker picker = new ImagePicker(this);
            // Each build replaces the picker that getInstance returns.
            instance = new WeakReference<>(picker);
            return picker;
        }
    }
}
