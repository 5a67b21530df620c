/*
 * Gson maps the JSON fields success and message onto this model; the getters return the public
 * fields unchanged.
 */
package com.quadazo.spanishpeaks.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseModel implements Serializable {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
