/*
 * Callback that receives the Month a calendar has changed to.
 */
package com.sybemex.cosmocalendar.listeners;

import com.sybemex.cosmocalendar.model.Month;

public interface OnMonthChangeListener {
    void onMonthChanged(Month month);
}
