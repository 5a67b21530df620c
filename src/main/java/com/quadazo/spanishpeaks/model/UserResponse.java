/*
 * Gson-mapped reply with a user, a message and a success flag. When their keys are absent, message
 * stays empty and success stays false.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserResponse implements Serializable {

    @SerializedName("user")
    public OUser users;

    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public boolean isSuccess = false;
}
