/*
 * Represents a user in following lists, read from JSON by Gson and passed between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR calls that constructor to rebuild instances. Several
 * string getters turn null into an empty string for display. isTicket and isConfirmed carry no
 * @SerializedName, and only isConfirmed goes into the parcel.
 */
package com.quadazo.spanishpeaks.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FollowingUser implements Parcelable {

    public boolean isTicket() {
        return isTicket;
    }

    public void setTicket(boolean ticket) {
        isTicket = ticket;
    }

    /**
     * Left out of writeToParcel, so a copy rebuilt from a Parcel always comes back with false.
     */
    public boolean isTicket;

    @SerializedName("id")
    public int id;
    @SerializedName("email")
    public String email;

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    @SerializedName("roles")
    public String[] roles;
    @SerializedName("is_active")
    public boolean isActive;
    @SerializedName("is_searchable")
    public boolean isSearchable;
    @SerializedName("first_name")
    public String firstName = "";
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("phone")
    public String phone;
    @SerializedName("picture")
    public String picture;
    @SerializedName("location")
    public LocationModel location;
    @SerializedName("user_type")
    public String userType;
    @SerializedName("player_id")
    public String playerId;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("settings_identifier")
    public String settings_identifier;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("address")
    public String address;
    @SerializedName("followers")
    public int followers;
    @SerializedName("is_followed")
    public boolean isFollowed = false;
    public boolean isConfirmed = false;

    /**
     * Gson creates instances through this no-arg constructor, so the three flags start false
     * before JSON values are applied; isFollowed may then be overwritten from is_followed.
     */
    public FollowingUser() {
        isFollowed = false;
        isConfirmed = false;
        this.isTicket = false;
    }

    /**
     * Reads values in the order writeToParcel wrote them, so changing one side without the other
     * shifts every later field. The flag assignments at the top are only defaults: isFollowed and
     * isConfirmed are replaced by later reads, while isTicket keeps false.
     */
    protected FollowingUser(Parcel in) {
        this.isTicket = false;
        this.isFollowed = false;
        this.isConfirmed = false;
        // int.class.getClassLoader() is null, which readValue accepts for the boxed Integer that
        // writeValue stored; the cast then unboxes into the int field.
        id = (Integer) in.readValue(int.class.getClassLoader());
        email = in.readString();
        isActive = (Boolean) in.readValue(boolean.class.getClassLoader());
        isSearchable = (Boolean) in.readValue(boolean.class.getClassLoader());
        firstName = in.readString();
        lastName = in.readString();
        phone = in.readString();
        picture = in.readString();
        // Rebuilds the LocationModel through its CREATOR, using that class's loader, to match the
        // writeParcelable call in writeToParcel.
        location = in.readParcelable(LocationModel.class.getClassLoader());
        userType = in.readString();
        playerId = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
        address = in.readString();
        followers = (Integer) in.readValue(int.class.getClassLoader());
        isFollowed = (Boolean) in.readValue(boolean.class.getClassLoader());
        // Reads the single byte written for isConfirmed: 0 gives false and any other value true.
        isConfirmed = in.readByte() != 0;
        roles = in.createStringArray();
        settings_identifier = in.readString();
    }

    /**
     * Returns an empty string in place of null. getFirstName, getLastName and getPhone apply the
     * same rule, while the other getters return the raw field.
     */
    public String getAddress() {
        if (address != null) {
            return address;
        } else {
            return "";
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSettings_identifier() {
        return settings_identifier;
    }

    public void setSettings_identifier(String settings_identifier) {
        this.settings_identifier = settings_identifier;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean getSearchable() {
        return isSearchable;
    }

    public void setSearchable(boolean searchable) {
        isSearchable = searchable;
    }

    public String getFirstName() {
        if (firstName != null) {
            return firstName;
        } else {
            return "";
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        if (lastName != null) {
            return lastName;
        } else {
            return "";
        }
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        if (phone != null) {
            return phone;
        } else {
            return "";
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public boolean getFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<FollowingUser> CREATOR = new Creator<FollowingUser>() {
        @Override
        public FollowingUser createFromParcel(Parcel in) {
            return new FollowingUser(in);
        }

        @Override
        public FollowingUser[] newArray(int size) {
            return new FollowingUser[size];
        }
    };

    /**
     * Returns the same static CREATOR instance that the framework uses.
     */
    public static Parcelable.Creator<FollowingUser> getCREATOR() {
        return CREATOR;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    /**
     * Writes each parceled field once, ending with roles and settings_identifier; isTicket is
     * never written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the reading order in FollowingUser(Parcel)
        dest.writeValue(id);
        dest.writeString(email);
        dest.writeValue(isActive);
        dest.writeValue(isSearchable);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
        dest.writeString(picture);
        dest.writeParcelable(location, flags);
        dest.writeString(userType);
        dest.writeString(playerId);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeString(address);
        // followers and isFollowed are boxed by writeValue, which stores a type tag so the
        // constructor can read them back with readValue.
        dest.writeValue(followers);
        dest.writeValue(isFollowed);
        // Stored as 1 for true and 0 for false, read back with readByte.
        dest.writeByte((byte) (isConfirmed ? 1 : 0));
        dest.writeStringArray(roles);
        dest.writeString(settings_identifier);
    }

    /**
     * Returning 0 reports that the parceled data holds no special contents such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
