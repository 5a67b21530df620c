/*
 * Callback with one method, onDayChange, which receives a Day.
 */
package com.sybemex.cosmocalendar.listeners;

import com.sybemex.cosmocalendar.model.Day;

public interface OnDaySelectListener {
    void onDayChange(Day day);
}
