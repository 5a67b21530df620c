/*
 * Wraps a response that carries a list of PushEvent under "data", with "success" read as an int
 * flag.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PushEventResponse implements Serializable {

    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public int isSuccess = 0;

    /**
     * Starts as an empty list, so an absent "data" key yields no events rather than null.
     */
    @SerializedName("data")
    public List<PushEvent> events= new ArrayList<>();
}
