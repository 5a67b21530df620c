package com.sybemex.cosmocalendar.model;

import java.util.Calendar;

/**
 * One calendar day, wrapping the Calendar it was made from.
 */
public class Day {

    private final Calendar calendar;

    public Day(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
