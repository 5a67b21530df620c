/*
 * Holds a place record with the same basic JSON keys as OPA, such as name, address, hours,
 * coordinates, resources and relationship. It has no reservation data and no time helpers. Unlike
 * the other models here, it does not implement Serializable.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Place {

    @SerializedName("id")
    public Integer id;
    @SerializedName("name")
    public String name;
    @SerializedName("sub_text")
    public String subText;
    @SerializedName("address")
    public String address;
    @SerializedName("weekdays")
    public String weekdays;
    @SerializedName("open_time")
    public String openTime;
    @SerializedName("close_time")
    public String closeTime;
    @SerializedName("email")
    public String email;
    @SerializedName("longitude")
    public Double longitude;
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("created_at")
    public String createdAt;
    /**
     * Private with no accessor, so only Gson's reflection reads or writes it.
     */
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("resources")
    public ArrayList<Resource> resources = new ArrayList<>();

    @SerializedName("relationship")
    public Relationship relationship;
}
