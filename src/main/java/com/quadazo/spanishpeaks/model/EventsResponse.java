/*
 * Reads a JSON reply carrying an events array of Event objects plus a message and a boolean
 * success flag, each with a non-null default.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EventsResponse implements Serializable {
    @SerializedName("events")
    public ArrayList<Event> events = new ArrayList<>();

    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public boolean isSuccess = false;
}
