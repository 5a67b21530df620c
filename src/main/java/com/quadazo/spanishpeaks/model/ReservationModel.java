/*
 * Gson model of one date and its time slots.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReservationModel implements Serializable {

    @SerializedName("date")
    public String date;
    /**
     * An empty list when the key is absent.
     */
    @SerializedName("time_slots")
    public List<TimeSlot> timeSlots = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public List<TimeSlot> getTimeSlots() {
        return timeSlots;
    }
}
