/*
 * Holds a latitude and longitude pair with its ids and timestamps, read from JSON by Gson and sent
 * through Android Parcels. writeToParcel and the Parcel constructor use the same field order, and
 * CREATOR links that constructor to the framework.
 */
package com.quadazo.spanishpeaks.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationModel implements Parcelable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("longitude")
    public Double longitude;
    @SerializedName("user_id")
    public Integer userId;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Empty constructor for Gson and other callers; every field starts null.
     */
    public LocationModel() {
    }

    /**
     * Boxed fields go through readValue and writeValue, which tag each value and carry null, so a
     * missing latitude stays null after a round trip.
     */
    protected LocationModel(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        createdAt = in.readString();
        updatedAt = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(userId);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };


}
