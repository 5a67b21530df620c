/*
 * Wraps a response that carries one Event under "event", along with a message and a boolean
 * success flag.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SingleEventResponse implements Serializable {


    @SerializedName("message")
    public String message;

    @SerializedName("success")
    public boolean isSuccess;

    @SerializedName("event")
    public Event events;

}
