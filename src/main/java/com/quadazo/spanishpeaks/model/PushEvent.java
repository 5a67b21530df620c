/*
 * Pairs one OEvent, parsed from the "eventinfo" key, with an email and first and last name. Every
 * field starts non-null.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushEvent implements Serializable {

    @SerializedName("eventinfo")
    public OEvent eventInfo = new OEvent();

    @SerializedName("email")
    public String email = "";
    /**
     * No SerializedName on these two, so they are not bound to the snake_case keys used elsewhere.
     */
    public String firstname = "";
    public String lastname = "";
}
