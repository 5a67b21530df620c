/*
 * Wraps a list response whose "places" array is parsed into OPA objects, with "success" read as a
 * boolean.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PAResponse implements Serializable {


    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public boolean isSuccess;



    /**
     * Starts as an empty list, so callers can iterate it even when "places" is absent.
     */
    @SerializedName("places")
    public ArrayList<OPA> opaList = new ArrayList<>();
}
