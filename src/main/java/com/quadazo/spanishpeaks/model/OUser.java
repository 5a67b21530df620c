/*
 * Holds one user account as parsed from JSON through Gson's SerializedName mappings. It carries
 * profile data, session values such as the token and device identifiers, access lists for roles
 * and hidden menus, and privacy and guest flags. Collections start as empty lists and the flags
 * have fixed defaults, so a response that omits a key leaves a usable value instead of null,
 * provided Gson builds the object through its no-argument constructor.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OUser implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("followers")
    public Integer followers;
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
    @SerializedName("address")
    public String address;
    @SerializedName("is_active")
    public Boolean isActive;
    @SerializedName("is_searchable")
    public Boolean isSearchable;
    @SerializedName("device_token")
    public String deviceToken;
    @SerializedName("device_type")
    public String deviceType;
    @SerializedName("player_id")
    public Integer playerId;
    @SerializedName("time_zone")
    public String timeZone;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("token")
    public String token;
    @SerializedName("guest_experience_name")
    public String guestExperienceName;
    /**
     * Starts as an empty list, so it can be iterated even when the key is absent.
     */
    @SerializedName("suggested_options")
    public ArrayList<String> suggestedOptions=new ArrayList<>();

    public ArrayList<String> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<String> roles) {
        this.roles = roles;
    }

    @SerializedName("roles")
    public ArrayList<String> roles=new ArrayList<>();
    /**
     * The JSON key is hidden_menus while the field is named hidemenus, so a rename must keep the
     * annotation.
     */
    @SerializedName("hidden_menus")
    public ArrayList<String> hidemenus=new ArrayList<>();

    public ArrayList<String> getHidemenus() {
        return hidemenus;
    }

    public void setHidemenus(ArrayList<String> hidemenus) {
        this.hidemenus = hidemenus;
    }

    /**
     * Defaults to false, so a response without the key never forces a password change.
     */
    @SerializedName("must_change_password")
    public boolean mustChangePassword=false;

    @SerializedName("is_guest")
    public boolean isGuest =false;
    /**
     * No SerializedName, so it is not mapped to any snake_case response key.
     */
    public String pwd;

    /**
     * This field and the two below map the shows_* keys and default to true when the key is
     * missing.
     */
    @SerializedName("shows_phone")
    public Boolean isPhonePrivacy=true;
    @SerializedName("shows_email")
    public Boolean isEmailPrivacy=true;
    @SerializedName("shows_address")
    public Boolean isAddressPrivacy=true;
    /**
     * Defaults to 0 when the server does not send the key.
     */
    @SerializedName("visible_place_calendar_weeks")
    public int visible_place_calendar_weeks=0;

    public int getVisible_place_calendar_weeks() {
        return visible_place_calendar_weeks;
    }

    public void setVisible_place_calendar_weeks(int visible_place_calendar_weeks) {
        this.visible_place_calendar_weeks = visible_place_calendar_weeks;
    }
}
