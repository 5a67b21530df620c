/*
 * Holds the message text and success flag that Gson reads from a JSON reply.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonResponse implements Serializable {
    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public boolean isSuccess = false;
}
