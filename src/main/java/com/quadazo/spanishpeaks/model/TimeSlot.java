/*
 * Gson-mapped time slot with a time, a description, a state string and a nested Reservation,
 * exposed through getters that only return the public fields.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeSlot implements Serializable {

    @SerializedName("time")
    public String time;
    @SerializedName("desc")
    public String desc;
    @SerializedName("state")
    public String state;
    /**
     * Null when the JSON has no reservation key, since Gson leaves absent object fields unset.
     */
    @SerializedName("reservation")
    public Reservation reservation;

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public String getState() {
        return state;
    }

    public Reservation getReservation() {
        return reservation;
    }
}
