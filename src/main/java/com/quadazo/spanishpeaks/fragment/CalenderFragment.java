/*
 * Shows a range calendar, keeps the chosen start and end in two Calendar fields, and redraws the
 * widget's selection itself on each tap. Done and Reset write to a SharedPreferences file of their
 * own, so other screens can read the range back through getDateInPreference. sendResult then calls
 * the target fragment's onActivityResult directly and pops this screen.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;
import com.sybemex.cosmocalendar.listeners.OnDaySelectListener;
import com.sybemex.cosmocalendar.model.Day;
import com.sybemex.cosmocalendar.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date range screen: the first tap picks the start date, the second the end date. Done stores both (in the
 * format "EEEE\nMMMM dd yyyy") under {@link #START_DATE} and {@link #END_DATE} and answers the target fragment with
 * the extra "flag" true; Reset clears them and answers "flag" false.
 */
public class CalenderFragment extends BaseFragment implements OnDaySelectListener {

    /**
     * Day name, a newline, then the date; names follow the device locale, and the same string is
     * both shown on screen and stored.
     */
    private static final String DATE_FORMATE = "EEEE\nMMMM dd yyyy";
    /**
     * A file separate from the one UserPreferences uses, so UserPreferences.reset leaves a stored
     * range in place.
     */
    private static final String PREFERENCES = "com.example.ranch.android.app.UserPreferences.PREFERENCES";
    private static final int SELECTION_RANGE = 2;
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";

    private CalendarView calendarView;
    private TextViewRegular tvStartDate;
    private TextViewRegular tvEndDate;
    private Button btnDone;
    private Calendar startCalender;
    private Calendar endCalender;
    private SimpleDateFormat dateFormat;

    public static CalenderFragment newInstance() {
        return new CalenderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calender, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RanchLifeApplication.getInstance().trackScreen(getActivity(), "Calendar View");
        dateFormat = new SimpleDateFormat(DATE_FORMATE, Locale.getDefault());
        calendarView = view.findViewById(R.id.fragment_calender_cv);
        tvStartDate = view.findViewById(R.id.fragment_calender_tv_start_date);
        tvEndDate = view.findViewById(R.id.fragment_calender_tv_end_date);
        btnDone = view.findViewById(R.id.fragment_calender_btn_done);
        ImageView imgClose = view.findViewById(R.id.fragment_calander_iv_close);
        TextViewRegular txtReset = view.findViewById(R.id.fragment_calander_tv_reset);

        calendarView.setSelectionType(SELECTION_RANGE);
        calendarView.setOnDaySelectedListener(this);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty strings mark that no range is set; getDateInPreference also returns "" for
                // a key never written.
                storeDateInPreference(getContext(), START_DATE, "");
                storeDateInPreference(getContext(), END_DATE, "");
                sendResult(false);
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With only one day tapped, the end falls back to the start, so that day is stored
                // as both; this relies on startCalender having been set by a first tap.
                Calendar end = endCalender != null ? endCalender : startCalender;
                storeDateInPreference(getContext(), START_DATE, dateFormat.format(startCalender.getTime()));
                storeDateInPreference(getContext(), END_DATE, dateFormat.format(end.getTime()));
                sendResult(true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.calender_range_title);
        // The logo title is turned off only when the host is a FragmentActivity; any other host
        // keeps its title as it is.
        if (getActivity() instanceof FragmentActivity) {
            ((FragmentActivity) getActivity()).showLogoTitle(false);
        }
    }

    @Override
    public void onDayChange(Day day) {
        Calendar c = day.getCalendar();
        // The first tap, or any tap after a full range, starts over: that day becomes the start
        // and the end is cleared.
        if (startCalender == null || endCalender != null) {
            startCalender = c;
            endCalender = null;
        } else if (c.before(startCalender)) {
            endCalender = startCalender;
            startCalender = c;
        } else {
            endCalender = c;
        }

        // Clearing and then toggling only the two chosen days replaces whatever the widget
        // selected on its own, so just the start and end are marked.
        calendarView.getSelectionManager().clearSelections();
        calendarView.getSelectionManager().toggleDay(new Day(startCalender), false);
        tvStartDate.setText(dateFormat.format(startCalender.getTime()));
        if (endCalender != null) {
            // If the same day is tapped twice, the end equals the start and is not toggled again,
            // since a second toggle would unmark it.
            if (!endCalender.equals(startCalender)) {
                calendarView.getSelectionManager().toggleDay(new Day(endCalender), false);
            }
            tvEndDate.setText(dateFormat.format(endCalender.getTime()));
        } else {
            tvEndDate.setText(R.string.calender_range_end_date);
        }
        // Done becomes usable once a start exists.
        btnDone.setEnabled(true);
    }

    /**
     * The target gets RESULT_OK in both cases, and "flag" tells a chosen range from a reset; with
     * no target the screen just closes.
     */
    private void sendResult(boolean isDateSelected) {
        Intent intent = new Intent();
        intent.putExtra("flag", isDateSelected);
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        close();
    }

    private void close() {
        // popBackStack is queued, so the screen is removed after the current click handling
        // finishes.
        getParentFragmentManager().popBackStack();
    }

    public static void storeDateInPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static String getDateInPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }
}
