/*
 * Pairs a date string with a reserved flag. The constructor sets both, and the plain getters and
 * setters change them later without any checks.
 */
package com.quadazo.spanishpeaks.model;

public class DateModel {

    private String Date;
    private boolean isReserved;

    public DateModel(String date, boolean isReserved) {
        Date = date;
        this.isReserved = isReserved;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public boolean isReserved() {
        return isReserved;
    }

    public void setReserved(boolean reserved) {
        isReserved = reserved;
    }
}
