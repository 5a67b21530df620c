/*
 * Reads a JSON reply whose data array becomes the events list, with a message and a success value
 * held as an int rather than a boolean.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventResponse implements Serializable {
    @SerializedName("data")
    public List<OEvent> events = new ArrayList<>();

    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public int isSuccess = 0;
}
