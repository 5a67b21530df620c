/*
 * Gson envelope for an announcements request: a success flag and the list of announcements.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementResponse implements Serializable {

    /**
     * Stays false when the key is absent.
     */
    @SerializedName("success")
    public boolean isSuccess = false;

    /**
     * The initializer leaves an empty list when the key is absent; an explicit JSON null still
     * sets it to null.
     */
    @SerializedName("announcements")
    public List<AnnouncementModel> announcements = new ArrayList<>();

    public boolean getSuccess() {
        return isSuccess;
    }

    public List<AnnouncementModel> getAnnouncements() {
        return announcements;
    }
}
