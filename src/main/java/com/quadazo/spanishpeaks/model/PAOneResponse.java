/*
 * Wraps a response that carries one OPA under "data", with "success" read as an int flag here.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAOneResponse implements Serializable {

    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public int isSuccess = 0;

    /**
     * Starts as a new OPA so that a response without "data" still gives a non-null object.
     */
    @SerializedName("data")
    public OPA oPA= new OPA();
}
