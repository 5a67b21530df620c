/*
 * Gson-mapped wrapper for a user_requests array whose entries each carry one
 * SmartButtonModel.SmartButton. The nested Message type maps a coords object to ChatModel.Coords.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserRequestModel implements Serializable {

    @SerializedName("user_requests")
    public List<UserRequest> userRequests = new ArrayList<>();

    public List<UserRequest> getUserRequest() {
        return userRequests;
    }

    public static class UserRequest implements Serializable {
        @SerializedName("user_button")
        public SmartButtonModel.SmartButton userButton;

        public SmartButtonModel.SmartButton getUserButton() {
            return userButton;
        }
    }

    public static class Message implements Serializable {
        @SerializedName("coords")
        public ChatModel.Coords coords;

        public ChatModel.Coords getCoords() {
            return coords;
        }
    }
}
