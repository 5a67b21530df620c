/*
 * Wraps the users array of a JSON reply with its message and success flag; users starts as an
 * empty list.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowingUsersResponse implements Serializable {
    @SerializedName("users")
    public ArrayList<FollowingUser> users = new ArrayList<>();

    @SerializedName("message")
    public String message = "";

    @SerializedName("success")
    public boolean isSuccess = false;
}
