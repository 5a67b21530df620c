/*
 * Plain holder of a gallery image's file path and display name, both null until their setters are
 * called.
 */
package com.renvetix.imagepicker;

/**
 * An image of the device's gallery
 */
public class ImageModel {
    private String imagePath;
    private String imageName;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
