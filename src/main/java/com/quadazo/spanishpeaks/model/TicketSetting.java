/*
 * Gson-mapped ticket option with a type, a count, an amount and a default flag. Only count has a
 * setter, but all fields are public, so callers can also read or write them directly.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketSetting implements Serializable {

    @SerializedName("type")
    public String type;
    @SerializedName("count")
    public int count;
    /**
     * The amount stays the raw JSON string and is not parsed as a number.
     */
    @SerializedName("amount")
    public String amount;
    @SerializedName("is_default")
    public boolean is_default;

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isIs_default() {
        return is_default;
    }
}
