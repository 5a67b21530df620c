/*
 * Holds one place as parsed from JSON by Gson field annotations, together with static helpers that
 * judge the place against the device's current day and time. Day-of-week checks read either the
 * comma-separated weekdays string or closeTimeHashMap, whose keys are capitalized English day
 * names such as "Sunday". Time checks turn stored time strings into Date values through
 * CommonUtils and compare them with a fresh Calendar, so results follow the device clock and
 * default time zone. The fully reserved dates arrive as strings and are turned into a set of
 * millisecond times on each read.
 */
package com.quadazo.spanishpeaks.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OPA implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("name")
    public String name;
    @SerializedName("sub_text")
    public String subText;
    @SerializedName("address")
    public String address;
    @SerializedName("weekdays")
    public String weekdays;
    @SerializedName("open_time")
    public String openTime;
    @SerializedName("close_time")
    public String closeTime;

    @SerializedName("email")
    public String email;
    @SerializedName("longitude")
    public Double longitude;
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("altitude")
    public String Altitude;
    public String isFromWhich = "";

    @SerializedName("relationship")
    private Relationship relationship;
    /**
     * This is the nested OPA.Reservation type (a date and status pair), not the model-level
     * Reservation used by the reservations list below, which is written with its full package name
     * to tell the two apart.
     */
    @SerializedName("reservation")
    public Reservation reservation;

    public boolean isIs_reservable() {
        return is_reservable;
    }

    public void setIs_reservable(boolean is_reservable) {
        this.is_reservable = is_reservable;
    }

    /**
     * A primitive boolean, so it reads false when the key is absent.
     */
    @SerializedName("is_reservable")
    public boolean is_reservable;

    public String getEmbedded_url() {
        return embedded_url;
    }
    public String getEmbedded_html()
    {
        return embedded_html;
    }
    public void setEmbedded_html(String embedded_html)
    {
        this.embedded_html=embedded_html;
    }

    public void setEmbedded_url(String embedded_url) {
        this.embedded_url = embedded_url;
    }

    /**
     * Starts as an empty string, so the getter yields "" rather than null until a value is set or
     * parsed in.
     */
    @Expose
    @SerializedName("embedded_url")
    public String embedded_url="";

    @Expose
    @SerializedName("embedded_html")
    public String embedded_html="";


    public List<PAService> getServices() {
        return services;
    }

    public void setServices(List<PAService> services) {
        this.services = services;
    }

    public List<String> getUi_features() {
        return ui_features;
    }

    public void setUi_features(List<String> ui_features) {
        this.ui_features = ui_features;
    }
    public ArrayList<com.quadazo.spanishpeaks.model.Reservation> getReservations() {
        return reservations;
    }

    public void setReservations(ArrayList<com.quadazo.spanishpeaks.model.Reservation> reservations) {
        this.reservations = reservations;
    }

    public ArrayList<Options> getReservation_optionslist() {
        return reservation_optionslist;
    }

    public void setReservation_optionslist(ArrayList<Options> reservation_optionslist) {
        this.reservation_optionslist = reservation_optionslist;
    }

    @SerializedName("reservation_options")
    public ArrayList<Options> reservation_optionslist;
    @SerializedName("ui_features")
    public List<String> ui_features = new ArrayList<>();

    /**
     * Altitude is kept as the raw JSON string, and null or empty gives 0.0. Any other text goes
     * through Double.valueOf, which throws NumberFormatException if it is not numeric; "1234.5"
     * gives 1234.5.
     */
    public Double getAltitude() {
        if (Altitude == null || TextUtils.isEmpty(Altitude)) {
            return 0.0;
        } else
            return Double.valueOf(Altitude);
    }
    /**
     * Never returns null: a missing or empty price becomes "", so callers can print it directly.
     */
    public String getReservation_price()
    {
        if(reservation_price==null || TextUtils.isEmpty(reservation_price))
        {
            return "";
        }
        else
            return reservation_price;
    }
    public void setReservation_price(String reservation_price)
    {
        this.reservation_price=reservation_price;
    }

    public void setAltitude(String altitude) {
        Altitude = altitude;
    }

    public boolean isMembershipRequired() {
        return membershipRequired;
    }

    public void setMembershipRequired(boolean membershipRequired) {
        this.membershipRequired = membershipRequired;
    }

    @SerializedName("membership_required")
    public boolean membershipRequired;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("resources")
    public ArrayList<Resource> resources = new ArrayList<>();
    /**
     * A list of the package-level Reservation type, separate from the single nested reservation
     * field above.
     */
    @SerializedName("reservations")
    public ArrayList<com.quadazo.spanishpeaks.model.Reservation> reservations = new ArrayList<>();
    @SerializedName("reservation_price")
    public String reservation_price;
    @SerializedName("events")
    public ArrayList<Event> events = new ArrayList<>();

    @Expose
    @SerializedName("membership")
    public Membership membership;
    @SerializedName("services")
    public List<PAService>services = new ArrayList<>();
    /**
     * As a non-static inner class, each Membership holds a reference to its enclosing OPA, and
     * that OPA is serialized along with it.
     */
    public class Membership implements Serializable {

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Expose
        @SerializedName("status")
        String status;
    }

    public Membership getMembership() {
        return membership;
    }

    public void setMembership(Membership membership) {
        this.membership = membership;
    }

    /**
     * True if today's day name appears in the place's weekdays string, for example "Monday,
     * Wednesday" on a Wednesday. Matching ignores case. A name that is not an English weekday
     * never matches, and weekdays must not be null.
     */
    public static boolean isPAforToday(OPA put_opa) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Today's day comes from the default Calendar, so it follows the device time zone.
        int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
        String mRepeatDays = put_opa.weekdays;
        // Splitting on commas with any surrounding whitespace turns "Monday , Friday" into
        // "Monday" and "Friday".
        for (String week : mRepeatDays.split("\\s*,\\s*")) {
            if (week.equalsIgnoreCase("Sunday") && dayOfWeek == Calendar.SUNDAY) {
                return true;
            } else if (week.equalsIgnoreCase("Monday") && dayOfWeek == Calendar.MONDAY) {
                return true;
            } else if (week.equalsIgnoreCase("Tuesday") && dayOfWeek == Calendar.TUESDAY) {
                return true;
            } else if (week.equalsIgnoreCase("Wednesday") && dayOfWeek == Calendar.WEDNESDAY) {
                return true;
            } else if (week.equalsIgnoreCase("Thursday") && dayOfWeek == Calendar.THURSDAY) {
                return true;
            } else if (week.equalsIgnoreCase("Friday") && dayOfWeek == Calendar.FRIDAY) {
                return true;
            } else if (week.equalsIgnoreCase("Saturday") && dayOfWeek == Calendar.SATURDAY) {
                return true;
            }
        }
        return false;
    }


    /**
     * Looks up today's hours in closeTimeHashMap by exact capitalized day name, so a "monday" key
     * would not be found. Returns null when today has no entry, and callers must handle that.
     */
    public static OpenCloseTime getOpenCloseTime(OPA put_opa) {

        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        HashMap<String, OPA.OpenCloseTime> mHashList = put_opa.closeTimeHashMap;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return mHashList.get("Sunday");
            case Calendar.MONDAY:
                return mHashList.get("Monday");
            case Calendar.TUESDAY:
                return mHashList.get("Tuesday");
            case Calendar.WEDNESDAY:
                return mHashList.get("Wednesday");
            case Calendar.THURSDAY:
                return mHashList.get("Thursday");
            case Calendar.FRIDAY:
                return mHashList.get("Friday");
            case Calendar.SATURDAY:
                return mHashList.get("Saturday");
            default:
                return null;

        }

    }

    /**
     * Compares only hour and minute of the day, with the date part ignored. If the check time
     * parses to 14:30, the result is true at 14:31 and false at 14:30 or 14:29. A null or empty
     * input gives false.
     */
    public static boolean isEalierThanNow(String check_time) {
        if (check_time == null || check_time.isEmpty()) {
            return false;
        }
        Calendar check_cal = Calendar.getInstance();
        check_cal.setTime(CommonUtils.parseTimeStringToDate(check_time));

        Calendar curr_cal = Calendar.getInstance();
        curr_cal.setTime(new Date());


        int ehour = check_cal.get(Calendar.HOUR_OF_DAY);
        int eMinute = check_cal.get(Calendar.MINUTE);

        int nHour = curr_cal.get(Calendar.HOUR_OF_DAY);
        int nMinute = curr_cal.get(Calendar.MINUTE);

        if (nHour > ehour) {
            return true;
        } else if (nHour == ehour) {
            return nMinute > eMinute;
        }


        return false;
    }

    /**
     * checks if current time is between mStart Time and mEnd Time
     */
    public static boolean isBetweenTime(String mStartTime, String mEndTime) {
        // Returns false when either bound is empty. Otherwise it compares full Date instants, so
        // the date part produced by CommonUtils.parseTimeStringToDate matters as well as the clock
        // time.
        if (TextUtils.isEmpty(mStartTime) || TextUtils.isEmpty(mEndTime))
            return false;

        Date date1 = CommonUtils.parseTimeStringToDate(mStartTime);
        Date date2 = CommonUtils.parseTimeStringToDate(mEndTime);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(date1);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(date2);

        Calendar currentCalendar = Calendar.getInstance();


        // Both ends are exclusive: a current time exactly equal to the start or end counts as
        // outside.
        if (currentCalendar.getTime().after(startCalendar.getTime()) && currentCalendar.getTime().before(endCalendar.getTime())) {
            return true;
        }
        return false;
    }


    /**
     * Builds one line per day in closeTimeHashMap, such as "Monday 9:00 AM - 5:00 PM". Lines run
     * Monday to Sunday and are joined by newlines. A null or empty map yields an empty builder.
     */
    public static StringBuilder getWeekDaysString(OPA put_opa) {
        StringBuilder weekBuffer = new StringBuilder();
        HashMap<String, OPA.OpenCloseTime> mHashList = put_opa.closeTimeHashMap;
        if (mHashList == null || mHashList.isEmpty())
            return weekBuffer;
        else {
            List<String> mList = new ArrayList<String>(mHashList.keySet());
            // HashMap key order is undefined, so the keys are sorted by calendar position before
            // output.
            Collections.sort(mList, new WeekDayComparator());
            for (String mDay : mList) {
                // A newline goes in before every line except the first, so the text has no
                // trailing newline.
                if (weekBuffer.length() > 0) {
                    weekBuffer.append("\n");
                }
                OPA.OpenCloseTime mTime = mHashList.get(mDay);
                String mStartTime = convert12HoursFormat(mTime.open);
                String mEndTime = convert12HoursFormat(mTime.close);
                weekBuffer.append(mDay).append(" ").append(String.format(Locale.getDefault(), "%s - %s", mStartTime, mEndTime));

            }

        }
        return weekBuffer;


    }

    /**
     * Orders day names Monday first through Sunday last, ignoring case.
     */
    private static class WeekDayComparator implements Comparator<String> {

        private String[] items = new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

        public int compare(String one, String other) {
            // Both positions start at 7, one past Sunday, so any unrecognized name sorts after all
            // real days.
            int i = 0, Iposition = items.length, Oposition = items.length;
            while (i < items.length) {
                if (items[i].equalsIgnoreCase(one))
                    Iposition = i;
                if (items[i].equalsIgnoreCase(other))
                    Oposition = i;
                i++;
            }

            // The difference of positions gives the order: compare("Sunday", "monday") is 6 - 0 =
            // 6, so Sunday comes after Monday.
            return Iposition - Oposition;
        }
    }

    /**
     * formats a time string as 12hrs time ("h:mm a")
     */
    public static String convert12HoursFormat(String mTime) {
        // The pattern "h:mm a" uses no leading zero and a 12-hour clock, so a time parsed as 17:30
        // prints as "5:30 PM". The AM/PM text follows the default locale.
        Date mDate = CommonUtils.parseTimeToDate(mTime);
        SimpleDateFormat mFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        return mFormat.format(mDate);


    }


    /**
     * Opening and closing time strings for one day. They are stored as received and formatted only
     * when displayed.
     */
    public class OpenCloseTime implements Serializable {
        @SerializedName("open")
        public String open;
        @SerializedName("close")
        public String close;
    }


    /**
     * Keyed by capitalized day name, for example "Monday". Three methods read it:
     * getOpenCloseTime, getWeekDaysString and GetCloseDaysList.
     */
    public HashMap<String, OpenCloseTime> closeTimeHashMap = new HashMap<>();

    /**
     * A value supplied by the server, unlike the static helpers above, which work from the device
     * clock.
     */
    @SerializedName("is_open_now")
    public boolean isOpenNow;
    @SerializedName("fully_reserved_dates")
    public ArrayList<String> fully_reserved_dates=new ArrayList<>();

    /**
     * Parses the stored strings again on every call and returns a new set each time.
     */
    public Set<Long> getFully_reserved_dates() {
        return parseBookedDates(fully_reserved_dates);
    }

    public void setFully_reserved_dates(ArrayList<String> fully_reserved_dates) {
        this.fully_reserved_dates = fully_reserved_dates;
    }
    /**
     * Each entry in yyyy-MM-dd form becomes the millisecond time of that day's midnight in the
     * default time zone. Duplicate days collapse into one set element, and an entry that fails to
     * parse is logged and skipped, so the set can be smaller than the list.
     */
    public  Set<Long> parseBookedDates(ArrayList<String> booked_dates_response) {
        Set<Long> mSet_long=new HashSet<>();
        for (int s=0;s<booked_dates_response.size();s++) {
            String eventDate = booked_dates_response.get(s);
            // A new formatter is made for each entry and none is shared, because SimpleDateFormat
            // is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date bookedDate = sdf.parse(eventDate);
                mSet_long.add(bookedDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return mSet_long;
    }
    public String getIsFromWhich() {
        return isFromWhich;
    }

    public void setIsFromWhich(String isFromWhich) {
        this.isFromWhich = isFromWhich;
    }

    /**
     * Returns the days, in Monday-to-Sunday order, that have no key in closeTimeHashMap. Keys
     * {Monday, Friday} give Tuesday, Wednesday, Thursday, Saturday and Sunday, and an empty map
     * gives all seven days.
     */
    public ArrayList<String> GetCloseDaysList()
    {
        ArrayList<String> mResult=new ArrayList<String>();
        ArrayList<String> AllDaysList=new ArrayList<String>();
        AllDaysList.add("Monday");
        AllDaysList.add("Tuesday");
        AllDaysList.add("Wednesday");
        AllDaysList.add("Thursday");
        AllDaysList.add("Friday");
        AllDaysList.add("Saturday");
        AllDaysList.add("Sunday");

        Iterator<String> mIterate=closeTimeHashMap.keySet().iterator();
        String getAvailable_Week="";
        while(mIterate.hasNext())
        {
            // Joins the keys into one string such as "Monday,Friday," so each day can be checked
            // with a substring test.
            getAvailable_Week=getAvailable_Week+mIterate.next()+",";
        }
        for (int s=0;s<AllDaysList.size();s++)
        {
            // The substring test is case-sensitive, so a day counts as present only if it is
            // spelled with exactly this capitalization.
            if(!getAvailable_Week.contains(AllDaysList.get(s)))
            {
                mResult.add(AllDaysList.get(s));
            }
        }
        return mResult;
    }
    public class Reservation implements Serializable {
        @SerializedName("date")
        public String date;
        @SerializedName("status")
        public String status;
    }
}
