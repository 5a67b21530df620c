/*
 * Maps one event record from JSON through Gson, with nested place, recommender, resource,
 * ticket-setting, reservation and relationship objects and a list of dated occurrences. Most
 * fields are public and read directly, while a few private ones are reached only through their
 * getters and setters. Reservation figures come from several separate keys. The static special
 * method turns the recommender and the remaining reservations into display text. The inner
 * Occurrence class holds per-date data plus flags that carry no @SerializedName.
 */
package com.quadazo.spanishpeaks.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Event implements Serializable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("name")
    public String name;
    /**
     * Gson builds Event through its implicit no-arg constructor, so initializers like this empty
     * string survive when the key is absent; an explicit JSON null still replaces them.
     */
    @SerializedName("category")
    public String category = "";
    @SerializedName("note")
    public String note;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("open_time_local")
    public String openTimeLocal;
    @SerializedName("close_time_local")
    public String closeTimeLocal;
    @SerializedName("date")
    public String date;
    @SerializedName("place")
    public OPA places;
    @SerializedName("btn_text")
    public String btnText;
    @SerializedName("view_count")
    public String view_count;
    @SerializedName("like_count")
    public String like_count;
    @SerializedName("recommender")
    public Recommender recommender;
    @SerializedName("max_spots")
    public Integer max_spots;
    /**
     * Starts as an empty list, so callers can iterate without a null check unless the JSON sends
     * null for resources.
     */
    @SerializedName("resources")
    public ArrayList<Resource> resources = new ArrayList<>();
    @Expose
    @SerializedName("end_date")
    private String end_date;

    public Boolean getIs_recurring() {
        return is_recurring;
    }

    public void setIs_recurring(Boolean is_recurring) {
        this.is_recurring = is_recurring;
    }

    /**
     * Boxed, so it stays null rather than false when the key is missing, and getIs_recurring can
     * then return null.
     */
    @SerializedName("is_recurring")
    public Boolean is_recurring;



    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public boolean isNo_availability() {
        return no_availability;
    }

    public void setNo_availability(boolean no_availability) {
        this.no_availability = no_availability;
    }

    @SerializedName("no_availability")
    public boolean no_availability;

    public boolean isIs_limited() {
        return is_limited;
    }

    public void setIs_limited(boolean is_limited) {
        this.is_limited = is_limited;
    }

    @SerializedName("is_limited")
    public boolean is_limited;

    public boolean isShowDates() {
        return ShowDates;
    }

    public void setShowDates(boolean showDates) {
        ShowDates = showDates;
    }

    @SerializedName("show_dates")
    private boolean ShowDates;

    public boolean isIs_reservable() {
        return is_reservable;
    }

    @SerializedName("is_reservable")
    public boolean is_reservable;


    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    @SerializedName("reservation")
    public Reservation reservation;

    /**
     * Bound to the reservations_count key and defaulting to 0; special subtracts it from
     * maxReservation, treating null as 0.
     */
    @SerializedName("reservations_count")
    public Integer currentReservation = 0;


    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }


    /**
     * Can still become null from an explicit JSON null, which getReservationsLeft maps back to 0
     * so callers can unbox or compare without a check.
     */
    @SerializedName("reservations_left")
    public Integer reservationsLeft = 0;

    /**
     * Reads the field bound to the singular reservation_count key, not the reservations_count key
     * held in currentReservation, so the two counts come from different JSON fields.
     */
    public Integer getReservations_count() {
        return reservations_count;
    }

    public void setReservations_count(Integer reservations_count) {
        this.reservations_count = reservations_count;
    }

    @SerializedName("reservation_count")
    public Integer reservations_count;


    @SerializedName("amount")
    public Integer amount = 0;

    /**
     * Defaults to 0 rather than null, so special prints its reservation line unless the JSON sends
     * null for max_reservation.
     */
    @SerializedName("max_reservation")
    public Integer maxReservation = 0;
    @SerializedName("type")
    public String type;
    @SerializedName("is_payment")
    public Boolean isPayment;
    @SerializedName("is_reservation")
    public Boolean isReservation;
    @SerializedName("is_subscription")
    public Boolean isSubscription;
    @SerializedName("browser_url")
    public String browserUrl;
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("sub_text_html")
    public String subText = "";

    public List<TicketSetting> getTicket_settings() {
        return ticket_settings;
    }

    public void setTicket_settings(List<TicketSetting> ticket_settings) {
        this.ticket_settings = ticket_settings;
    }

    @SerializedName("ticket_settings")
    public List<TicketSetting> ticket_settings = new ArrayList<>();


    public Integer getMax_spots() {
        return max_spots;
    }

    public void setMax_spots(Integer max_spots) {
        this.max_spots = max_spots;
    }

    public Integer getMaxReservation() {
        return maxReservation;
    }

    public void setMaxReservation(Integer maxReservation) {
        this.maxReservation = maxReservation;
    }

    @SerializedName("relationship")
    public Relationship relationship;


    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }


    public Integer getReservationsLeft() {
        return reservationsLeft == null ? Integer.valueOf(0) : reservationsLeft;
    }

    public void setReservationsLeft(Integer reservationsLeft) {
        this.reservationsLeft = reservationsLeft;
    }

    public List<Occurrence> getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(List<Occurrence> occurrences) {
        this.occurrences = occurrences;
    }

    /**
     * Defaults to null, unlike resources and ticket_settings, so getOccurrences returns null when
     * the key is absent.
     */
    @Expose
    @SerializedName("occurrences")
    private List<Occurrence> occurrences = null;


    /**
     * Builds up to two lines: a recommender line when recommender is set, then a
     * remaining-reservations line when maxReservation is not null. For maxReservation 10 and
     * currentReservation 3 it writes "Max Reservation: 7". A null currentReservation counts as 0.
     * With no recommender and a null maxReservation it returns an empty string.
     */
    public static String special(Event event) {
        String series = "";

        // Each missing name part becomes an empty string but the separating space stays, so a set
        // firstName with a null lastName ends in a trailing space.
        if (event.recommender != null)
            series = String.format(Locale.getDefault(), "Recommened By: %s %s", TextUtils.isEmpty(event.recommender.firstName) ? "" : event.recommender.firstName,
                    TextUtils.isEmpty(event.recommender.lastName) ? "" : event.recommender.lastName);

        if (event.maxReservation != null) {
            // The newline is added only when the recommender line was written, so a lone
            // reservation line has no leading break.
            if (!series.isEmpty())
                series += "\n";

            series += String.format(Locale.getDefault(), "Max Reservation: %d", event.maxReservation - (event.currentReservation != null ? event.currentReservation : 0));
        }

        return series;
    }

    public String iconPath = "";


    /**
     * Per-date slot of an event, with times, spot limits and reservation counts from JSON. Being a
     * non-static inner class, each instance keeps a hidden reference to an enclosing Event, which
     * is part of its Java serialized form.
     */
    public class Occurrence implements Serializable {

        @Expose
        @SerializedName("time")
        private String time;

        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("max_spots")
        private Integer maxSpots;

        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("close_time")
        private String closeTime;
        @Expose
        @SerializedName("note")
        private String note;
        @Expose
        @SerializedName("reservations_count")
        private Integer reservationsCount;
        /**
         * Public, unlike its neighbours, so direct reads see null where getReservationsLeft would
         * return 0.
         */
        @Expose
        @SerializedName("reservations_left")
        public Integer reservationsLeft;
        @Expose
        @SerializedName("relationship")
        private Relationship relationship;
        @Expose
        @SerializedName("is_reservation")
        private Boolean isReservation;

        /**
         * All three flags start false and have no JSON annotations, so they are set through their
         * setters or, under default Gson naming, by a key matching the field name.
         */
        private boolean isReserved = false;
        private boolean isInterested;
        private boolean isEnrollment;

        public boolean isInterested() {
            return isInterested;
        }

        public void setInterested(boolean interested) {
            isInterested = interested;
        }

        public boolean isEnrollment() {
            return isEnrollment;
        }

        public void setEnrollment(boolean enrollment) {
            isEnrollment = enrollment;
        }


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCloseTime() {
            return closeTime;
        }

        public void setCloseTime(String closeTime) {
            this.closeTime = closeTime;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public Integer getReservationsCount() {
            return reservationsCount;
        }

        public void setReservationsCount(Integer reservationsCount) {
            this.reservationsCount = reservationsCount;
        }

        public Integer getMaxSpots() {
            return maxSpots;
        }

        public void setMaxSpots(Integer maxSpots) {
            this.maxSpots = maxSpots;
        }

        public Integer getReservationsLeft() {
            return reservationsLeft == null ? Integer.valueOf(0) : reservationsLeft;
        }

        public void setReservationsLeft(Integer reservationsLeft) {
            this.reservationsLeft = reservationsLeft;
        }

        public Relationship getRelationship() {
            return relationship;
        }

        public void setRelationship(Relationship relationship) {
            this.relationship = relationship;
        }

        public boolean isReserved() {
            return isReserved;
        }

        public void setReserved(boolean reserved) {
            isReserved = reserved;
        }

        /**
         * Returns the boxed value, which is null when is_reservation was absent, so assigning it
         * to a boolean would throw.
         */
        public Boolean isReservation() {
            return isReservation;
        }

        public void setReservation(Boolean reservation) {
            isReservation = reservation;
        }
    }
}
