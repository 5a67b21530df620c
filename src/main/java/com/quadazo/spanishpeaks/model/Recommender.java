/*
 * Holds the profile of a user as parsed from JSON, using the same keys as OUser. It adds
 * is_followed and follower count and carries no session or privacy fields.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recommender implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("picture")
    public String picture;
    @SerializedName("user_type")
    public String userType;
    @SerializedName("is_searchable")
    public Boolean isSearchable;
    /**
     * Typed as String here while OUser maps the same key to Integer, so the two classes cannot
     * share values without conversion.
     */
    @SerializedName("player_id")
    public String playerId;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("is_active")
    public Boolean isActive;
    @SerializedName("is_followed")
    public Boolean isFollowed;
    @SerializedName("followers")
    public Integer followers;

}
