/*
 * Gson model of the user's saved payment cards, with a success flag and a total sent as text.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CardModel implements Serializable {

    @SerializedName("success")
    public boolean success;
    /**
     * A string as sent by the server; it is not parsed here.
     */
    @SerializedName("total")
    public String total;
    @SerializedName("cards")
    public ArrayList<cards> cards = new ArrayList<>();

    public boolean getSuccess() {
        return success;
    }

    public String getTotal() {
        return total;
    }

    public ArrayList<cards> getCards() {
        return cards;
    }

    /**
     * Lower-case name, as used by the list type above; each element is one stored card.
     */
    public static class cards implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("brand")
        public String brand;
        @SerializedName("last_4")
        public String last_4;
        /**
         * False when the key is absent.
         */
        @SerializedName("is_primary")
        public boolean is_primary;

        public String getId() {
            return id;
        }

        public String getBrand() {
            return brand;
        }

        public String getLast_4() {
            return last_4;
        }

        public boolean getIs_primary() {
            return is_primary;
        }
    }
}
