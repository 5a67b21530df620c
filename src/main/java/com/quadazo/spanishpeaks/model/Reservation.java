/*
 * Gson model of a reservation: its state text, whether it can be cancelled and the service it is
 * for.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reservation implements Serializable {

    @SerializedName("state")
    public String state;
    /**
     * False when the key is absent.
     */
    @SerializedName("is_cancelable")
    public boolean cancelable;
    @SerializedName("service")
    public PAService service;

    public String getState() {
        return state;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public PAService getService() {
        return service;
    }
}
