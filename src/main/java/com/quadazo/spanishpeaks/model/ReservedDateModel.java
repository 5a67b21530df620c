/*
 * Gson model of dates that are reserved out, with a helper that cuts each one down to its date
 * part.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReservedDateModel implements Serializable {

    @SerializedName("reserved_out_dates")
    public List<String> reservedOutDates = new ArrayList<>();

    public List<String> getReservedOutDates() {
        return reservedOutDates;
    }

    /**
     * The reserved out dates as "yyyy-MM-dd" strings (any time part is dropped).
     */
    public List<String> getReservedOutDatesString() {
        // A new list is built each call, so the field itself is left unchanged.
        List<String> dates = new ArrayList<>();
        // A null list, such as one set by an explicit JSON null, gives an empty result rather than
        // an exception.
        if (reservedOutDates != null) {
            for (String date : reservedOutDates) {
                // Null entries are dropped, so the result can be shorter than the source list.
                if (date != null) {
                    // Values longer than 10 characters keep their first 10, so a 25-character
                    // value yields 10; values of 10 or fewer are kept whole, with no check of
                    // their format.
                    dates.add(date.length() > 10 ? date.substring(0, 10) : date);
                }
            }
        }
        return dates;
    }
}
