/*
 * Gson model of a service: id, name, duration and an amount kept as text.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAService implements Serializable {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    /**
     * A primitive, so it reads 0 when the key is absent; the unit is not stated here.
     */
    @SerializedName("duration")
    public int duration;
    @SerializedName("amount")
    public String amount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public String getAmount() {
        return amount;
    }
}
