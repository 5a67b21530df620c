package com.sybemex.cosmocalendar.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days of one month, each at midnight.
 */
public class Month {

    private final List<Day> days = new ArrayList<>();

    /**
     * @param anyDay any day within the month
     */
    public Month(Calendar anyDay) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(anyDay.get(Calendar.YEAR), anyDay.get(Calendar.MONTH), 1);
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < count; i++) {
            days.add(new Day((Calendar) c.clone()));
            c.add(Calendar.DATE, 1);
        }
    }

    public Day getFirstDay() {
        return days.get(0);
    }

    public List<Day> getDays() {
        return days;
    }
}
