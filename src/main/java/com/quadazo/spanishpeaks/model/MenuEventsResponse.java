/*
 * Gson model in which a menu object wraps its list of events.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuEventsResponse implements Serializable {

    /**
     * Null when the key is absent, so callers need a check before getMenu().getEvents().
     */
    @SerializedName("menu")
    public Menu menu;

    public Menu getMenu() {
        return menu;
    }

    public static class Menu implements Serializable {
        /**
         * An empty list when the key is absent.
         */
        @SerializedName("events")
        public ArrayList<Event> events = new ArrayList<>();

        public ArrayList<Event> getEvents() {
            return events;
        }
    }
}
