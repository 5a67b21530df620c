/*
 * Describes how the current user relates to an item: subscription, payment, claim, saved, waitlist
 * and reservation state, spots, guests and recommender. Boolean fields are wrapper types that stay
 * null when a key is absent, which lets callers tell "not sent" from false.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Relationship implements Serializable {

    @SerializedName("subscription_status")
    public String subscriptionStatus;
    @SerializedName("is_public")
    public Boolean isPublic;
    @SerializedName("is_paid")
    public Boolean isPaid;
    @SerializedName("is_claimed")
    public Boolean isClaimed;

    @SerializedName("is_saved")
    public Boolean isSaved;
    @SerializedName("is_waitlisted")
    public Boolean isWaitListed;

    public Boolean getWaitListed() {
        return isWaitListed;
    }

    public void setWaitListed(Boolean waitListed) {
        isWaitListed = waitListed;
    }

    @SerializedName("is_reserved")
    public Boolean isReserved;
    @SerializedName("spots")
    public Integer spots;
    @SerializedName("followed_participants_string")
    public String userString;
    @SerializedName("can_be_cancelled")
    public Boolean canBeCancelled;

    @Expose
    @SerializedName("guests")
    private List<Guest> guests = null;


    @Expose
    @SerializedName("recommended_by")
    String recommended_by;

    /**
     * Treats a missing value as false, so callers can test the result without a null check.
     */
    public Boolean getIsReserved() {
        if(null==isReserved){
            return false;
        }else
            return isReserved;
    }

    /**
     * Returns the raw value, including null, for callers that must distinguish a missing key from
     * false.
     */
    public Boolean getIsReservedOrNull() {
        return isReserved;
    }


    public String getRecommended_by() {
        return recommended_by;
    }

    public void setRecommended_by(String recommended_by) {
        this.recommended_by = recommended_by;
    }

    /**
     * May return null: the field starts as null and stays so unless "guests" is parsed or set.
     */
    public List<Guest> getGuests() {
        return guests;
    }

    public void setGuests(List<Guest> guests) {
        this.guests = guests;
    }

}
