/*
 * Gson model of a memory: title, position, optional altitude, a media URL with its preview and an
 * isImage flag.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Memory implements Serializable {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    /**
     * A primitive double, so a missing lat or lng reads as 0.0 and cannot be told apart from a
     * real zero.
     */
    @SerializedName("lat")
    public double lat;
    @SerializedName("lng")
    public double lng;
    /**
     * Double, unlike lat and lng, so a missing altitude stays null.
     */
    @SerializedName("altitude")
    public Double altitude;
    @SerializedName("url")
    public String url;
    @SerializedName("preview_url")
    public String previewUrl;
    /**
     * Its key is camelCase "isImage", unlike the snake_case keys above.
     */
    @SerializedName("isImage")
    public boolean isImage;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Double getAltitude() {
        return altitude;
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public boolean isImage() {
        return isImage;
    }
}
