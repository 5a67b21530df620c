/*
 * Single-day calendar picker that sends the chosen day on to a reservation screen, and greys out
 * unavailable days each time the shown month changes. onViewCreated wires the calendar, restores
 * any saved start/end strings from shared preferences, and hooks up the close and reset controls.
 * onMonthChanged asks the server for the month's reserved-out dates and turns them into a set of
 * disabled epoch-millisecond values. onDayChange is the central handler: in single selection it
 * saves the tapped day and replaces this fragment with PAReservationFragment, and in range
 * selection it keeps startCalender and endCalender ordered and mirrored into the two radio buttons
 * through setDate. The start and end strings are shared with later openings through a fixed
 * preferences file, and an empty string there means nothing is stored.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sybemex.cosmocalendar.listeners.OnDaySelectListener;
import com.sybemex.cosmocalendar.listeners.OnMonthChangeListener;
import com.sybemex.cosmocalendar.model.Day;
import com.sybemex.cosmocalendar.model.Month;
import com.sybemex.cosmocalendar.view.CalendarView;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.ReservedDateModel;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalenderFragmentSingle extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, OnDaySelectListener , OnMonthChangeListener {

  /**
   * Display pattern: the weekday name on one line, then the month name and a two-digit day. It
   * holds no year, so parsing it back yields only weekday, month and day fields.
   */
  private static final String DATE_FORMATE = "EEEE\nMMMM dd";
  /**
   * Preference keys under which the displayed start and end strings are saved by setDate and
   * onDayChange, and cleared by the reset paths.
   */
  public static final String START_DATE = "start_date";
  public static final String END_DATE = "end_date";

  private CalendarView calendarView;
  /**
   * Current range end, read and reassigned by onDayChange and formatted by setDate. Null until an
   * end day is chosen or restored.
   */
  private Calendar endCalender;
  private Calendar startCalender;
  /**
   * Captured once in onViewCreated, so later comparisons use the time of view creation, including
   * the time of day, not midnight.
   */
  private Calendar todayCalender;

  private RadioGroup dateRadioGroup;
  private RadioButton startdate;
  private SimpleDateFormat dateFormat;
  /**
   * Weekday list taken from the "days" argument and passed unchanged to the calendar in
   * onViewCreated.
   */
  ArrayList<String> days = new ArrayList<>();

  private OPA oPA;
  private ImageView imgClose;
  private TextViewRegular txtReset;
  private String pid;
  ReservedDateModel model = new ReservedDateModel();
  /**
   * Disabled days as epoch milliseconds, the form built in setMonths from each Day's calendar
   * time.
   */
  Set<Long> disabledDays = new HashSet<>();
  Boolean isService;
  /**
   * Assigned only when isService is true, so it stays null for non-service requests sent by
   * setMonths.
   */
  private String sid;
  private int amount;
  private int duration;
  private UserPreferences preferences;

  /**
   * Returns an instance with no arguments. The caller must attach the bundle keys that
   * onCreateView reads before the fragment is shown.
   */
  public static CalenderFragmentSingle newInstance() {
    return new CalenderFragmentSingle();
  }

  @Override
  public void onMonthChanged(Month month) {
    // Derives the month number from the first day of the month now shown, and it becomes the month
    // parameter of the reserved-dates request.
    String num = CommonUtils.getNumberofMonthFromMonthStr(month.getFirstDay().getCalendar().getTime());
    Log.e("MonthScrolled", "onMonthChanged: "+num );
    setMonths(pid,num,sid,month);
  }

  /**
   * Sends an asynchronous request for the reserved-out dates of month num and, on response,
   * disables days of the given month only. The month is captured by the callback, so a late
   * response applies to the month that triggered it.
   */
  private void setMonths(String id, String num, String sid, Month month){
    ApiClient.getClient().create(ApiInterface.class).getReservedDateByMonths(id, num, sid).enqueue(new Callback<ReservedDateModel>() {
      @Override
      public void onResponse(Call<ReservedDateModel> call, Response<ReservedDateModel> response) {
        // A fresh set on each response, so days disabled for an earlier month are not carried into
        // this one.
        disabledDays = new HashSet<>();
        // A non-success HTTP response can give a null body. That leads to the else branch below,
        // where only the cutoff rule applies.
        model = response.body();
        // Cutoff date derived from the configured number of visible calendar weeks. Every day on
        // or after it is disabled, whatever the server returned.
        Date nextWeek = CommonUtils.getDateBeforetheSelectedWeek(preferences.getVisible_place_calendar_weeks());
        // Days beyond the visible week range are always disabled; earlier days only when reserved out
        for (int i = 0; i < month.getDays().size(); i++) {
          Day day = month.getDays().get(i);
          // With reserved dates present, a day before the cutoff is disabled only if its converted
          // string appears in the reserved list. For example, a reserved day before the cutoff
          // goes into the set, while an unreserved one before it stays selectable.
          if (model!=null&&model.getReservedOutDates() != null && model.getReservedOutDates().size()>0) {
            {
              if (day.getCalendar().getTime().before(nextWeek)) {
                if (model.getReservedOutDatesString().contains(CommonUtils.convertedDate(day.getCalendar()))) {
                  disabledDays.add(day.getCalendar().getTime().getTime());
                }
              }
              else{
                disabledDays.add(day.getCalendar().getTime().getTime());
              }
            }
          } else {
            // No reserved dates, or no body: the cutoff is recomputed and only days on or after it
            // are disabled.
            if (!day.getCalendar().getTime().before(CommonUtils.getDateBeforetheSelectedWeek(preferences.getVisible_place_calendar_weeks()))) {
              disabledDays.add(day.getCalendar().getTime().getTime());
            }
          }
        }
        // Hands the finished set to the calendar. Until the first response arrives, the empty set
        // given in onViewCreated leaves every day enabled.
        calendarView.setDisabledDays(disabledDays);
      }

      @Override
      public void onFailure(Call<ReservedDateModel> call, Throwable t) {
        // On failure the set is neither rebuilt nor reapplied, so the calendar keeps whatever
        // disabled days it already had.
        t.printStackTrace();
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Reads the selection context from the arguments. With no bundle, every field keeps its
    // default.
    Bundle bundle = getArguments();
    if (bundle != null) {
      oPA = (OPA) bundle.getSerializable("data");
      pid = bundle.getString("id");
      days = (ArrayList<String>) bundle.getSerializable("days");
      isService = bundle.getBoolean("isService");
      // The service id, amount and duration are read only for service bookings, and onDayChange
      // forwards them under the same condition.
      if (isService) {
        sid = bundle.getString("sid");
        amount = bundle.getInt("amount");
        duration = bundle.getInt("duration");
      }
    }

    return inflater.inflate(R.layout.fragment_calender_singleselection, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The reset menu item clears both saved dates before leaving, so the next opening finds empty
    // strings and skips the restore step.
    if (item.getItemId() == R.id.menu_search_reset) {

      storeDateInPreference(getContext(), START_DATE, "");
      storeDateInPreference(getContext(), END_DATE, "");
      popFragment();
      return true;
    }
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RanchLifeApplication.getInstance().trackScreen(getActivity(), "Calendar View");
    // Set before the month-change listener is registered, because the setMonths callback reads the
    // visible-week setting from it.
    preferences = UserPreferences.getInstance();
    calendarView = view.findViewById(R.id.fragment_calender_cv);
    dateRadioGroup = view.findViewById(R.id.fragment_calender_rg_date);
    startdate = view.findViewById(R.id.fragment_calender_rb_start_date);
    imgClose = view.findViewById(R.id.fragment_calander_iv_close);
    txtReset = view.findViewById(R.id.fragment_calander_tv_reset);
    // Uses the device locale, so stored strings parse back only under the same locale's weekday
    // and month names.
    dateFormat = new SimpleDateFormat(DATE_FORMATE, Locale.getDefault());

    todayCalender = Calendar.getInstance();
    calendarView.setOnDaySelectedListener(this);
    // Single selection sends every tap to the navigation branch at the end of onDayChange.
    calendarView.setSelectionType(CalendarView.SELECTION_SINGLE);
    calendarView.setOnMonthChangeListener(this);
    calendarView.setDisabledDays(disabledDays);
    calendarView.setWeekofDays(days);
    calendarView.setIsFromPark(true);

    dateRadioGroup.setOnCheckedChangeListener(this);

    String startCurrentDate = getDateInPreference(getContext(), START_DATE);
    String endCurrentDate = getDateInPreference(getContext(), END_DATE);

    // The restore runs only when both keys hold a non-empty string; with one of them empty,
    // nothing is restored.
    if (!TextUtils.isEmpty(startCurrentDate) && !TextUtils.isEmpty(endCurrentDate)) {
      try {
        // Both strings are parsed before either calendar is touched, so a ParseException from
        // either leaves both calendars unchanged.
        Date startDateObj = dateFormat.parse(startCurrentDate);
        Date endDateObj = dateFormat.parse(endCurrentDate);

        if (startCalender == null)
          startCalender = Calendar.getInstance();

        startCalender.setTime(startDateObj);

        // Checks the start button and then the end button in turn, in the order the range fields
        // are filled, and afterwards redraws the calendar.
        dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
        onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);

        if (endCalender == null)
          endCalender = Calendar.getInstance();

        endCalender.setTime(endDateObj);

        dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
        onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
        calendarView.update();

      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    // Closing leaves through the method that matches the host activity. Under any other host
    // activity a tap does nothing.
    imgClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() instanceof MainActivity) {
          popFragment();
        } else if (getActivity() instanceof DetailActivity) {
          popCalendarFragment();
        }
      }
    });
    // Reset clears both stored strings first, so the calendar opens empty next time, then leaves
    // as the close button does.
    txtReset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        storeDateInPreference(getContext(), START_DATE, "");
        storeDateInPreference(getContext(), END_DATE, "");
        if (getActivity() instanceof MainActivity) {
          popFragment();
        } else if (getActivity() instanceof DetailActivity) {
          popCalendarFragment();
        }
      }
    });
  }

  /**
   * Writes the formatted start or end calendar into the radio button with id dateResId and into
   * preferences, and updates the calendar selection for day. isSelectoption chooses whether
   * earlier selections are cleared (start) or whether day is toggled at all (end).
   */
  private void setDate(int dateResId, Day day, boolean isSelectoption) {

    // Does nothing once the fragment's view is gone, since the radio button lookup needs it.
    if (getView() == null) return;

    RadioButton radioButton = getView().findViewById(dateResId);
    switch (dateResId) {
      case R.id.fragment_calender_rb_start_date:
        if (startCalender != null) {
          if (isSelectoption) {
            // For a fresh start, existing selections are cleared and redrawn before the new start
            // day is toggled, so no earlier range stays highlighted.
            calendarView.getSelectionManager().clearSelections();
            calendarView.update();
          }
          String date = dateFormat.format(startCalender.getTime());
          radioButton.setText(date);
          storeDateInPreference(getContext(), START_DATE, date);
          calendarView.getSelectionManager().toggleDay(day, false);
          // After the start is set, the end button is checked so the next tap is handled as an end
          // date.
          dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
        }
        break;
      case R.id.fragment_calender_rb_end_date:
        if (endCalender != null) {
          String date = dateFormat.format(endCalender.getTime());
          radioButton.setText(date);
          storeDateInPreference(getContext(), END_DATE, date);
          // The end day is toggled only when requested. Callers pass false when the end is already
          // highlighted and only its text needs refreshing.
          if (isSelectoption) {
            calendarView.getSelectionManager().toggleDay(day, false);
          }
        }
        break;
    }
  }

  /**
   * Saves one string in the app's private preferences file under key. apply() writes to disk
   * asynchronously, and a later getDateInPreference in the same process sees the new value.
   */
  public static void storeDateInPreference(Context context, String key, String value) {
    SharedPreferences sharedPreferences = context
            .getSharedPreferences("com.example.ranch.android.app.UserPreferences.PREFERENCES",
                    Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences
            .edit();
    editor.putString(key, value).apply();
  }

  /**
   * Returns the stored string for key, or an empty string when nothing is stored. Callers test for
   * emptiness to mean "no date".
   */
  public static String getDateInPreference(Context context, String key) {
    SharedPreferences sharedPreferences = context
            .getSharedPreferences("com.example.ranch.android.app.UserPreferences.PREFERENCES",
                    Context.MODE_PRIVATE);
    return sharedPreferences.getString(key, "");
  }

  /**
   * Applies the same close and reset handling as the anonymous listeners in onViewCreated, keyed
   * by view id.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fragment_calander_iv_close:
        if (getActivity() instanceof MainActivity) {
          popFragment();
        } else if (getActivity() instanceof DetailActivity) {
          popCalendarFragment();
        }
        break;
      case R.id.fragment_calander_tv_reset:
        storeDateInPreference(getContext(), START_DATE, "");
        storeDateInPreference(getContext(), END_DATE, "");
        if (getActivity() instanceof MainActivity) {
          popFragment();
        } else if (getActivity() instanceof DetailActivity) {
          popCalendarFragment();
        }
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDayChange(Day day) {
    Log.i("DayPicker", "onDayChange: ");
    Calendar c = day.getCalendar();
    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
    int month = c.get(Calendar.MONTH);
    int year = c.get(Calendar.YEAR);

    // 2 is the range selection type
    if (calendarView.getSelectionType() == 2) {
      switch (dateRadioGroup.getCheckedRadioButtonId()) {
        case R.id.fragment_calender_rb_start_date:
          // With the start button checked and the tap after the end, the old end becomes the start
          // and the tapped day the new end. Example: end on the 10th, tap the 15th, giving start
          // 10th and end 15th.
          if (endCalender != null && c.getTime().after(endCalender.getTime())) {
            startCalender = null;
            startCalender = endCalender;
            Day startDay = new Day(startCalender);

            dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
            setDate(R.id.fragment_calender_rb_start_date, startDay, true);

            endCalender = null;
            endCalender = c;
            endCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            endCalender.set(Calendar.MONTH, month);
            endCalender.set(Calendar.YEAR, year);

            dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
            setDate(R.id.fragment_calender_rb_end_date, day, true);
          } else if (endCalender != null && c.getTime().before(endCalender.getTime())) {
            Day endDay = new Day(endCalender);

            dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
            setDate(R.id.fragment_calender_rb_end_date, endDay, true);

            startCalender = null;
            startCalender = c;
            startCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startCalender.set(Calendar.MONTH, month);
            startCalender.set(Calendar.YEAR, year);

            dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
            setDate(R.id.fragment_calender_rb_start_date, day, false);
          } else if (endCalender == null) {

            // With no end yet, a tap after the view's creation time becomes the end; a tap at or
            // before it becomes the start.
            if (c.getTime().after(todayCalender.getTime())) {
              endCalender = c;
              dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
              setDate(R.id.fragment_calender_rb_end_date, day, true);
            } else {

              if (startCalender == null) {
                startCalender = c;
              }

              startCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              startCalender.set(Calendar.MONTH, month);
              startCalender.set(Calendar.YEAR, year);

              dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
              setDate(R.id.fragment_calender_rb_start_date, day, true);
            }
          } else {

            // With the start button checked and a tap exactly equal to the end, the tapped day is
            // made the start.
            if (startCalender == null) {
              startCalender = c;
            }

            startCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startCalender.set(Calendar.MONTH, month);
            startCalender.set(Calendar.YEAR, year);

            dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
            setDate(R.id.fragment_calender_rb_start_date, day, true);
          }
          break;
        case R.id.fragment_calender_rb_end_date:
          // With the end button checked and a tap after the start, the start is redisplayed and
          // the tapped day replaces the end, whether it falls before or after the old end.
          if (startCalender != null && c.getTime().after(startCalender.getTime())) {
            if (endCalender != null && c.getTime().after(endCalender.getTime())) {

              dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
              Day startDay = new Day(startCalender);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
              setDate(R.id.fragment_calender_rb_start_date, startDay, true);

              endCalender = null;
              endCalender = c;
              endCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              endCalender.set(Calendar.MONTH, month);
              endCalender.set(Calendar.YEAR, year);

              dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
              setDate(R.id.fragment_calender_rb_end_date, day, true);
            } else if (endCalender != null && c.getTime().before(endCalender.getTime())) {

              dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
              Day startDay = new Day(startCalender);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
              setDate(R.id.fragment_calender_rb_start_date, startDay, true);

              endCalender = null;
              endCalender = c;
              endCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              endCalender.set(Calendar.MONTH, month);
              endCalender.set(Calendar.YEAR, year);

              dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
              setDate(R.id.fragment_calender_rb_end_date, day, true);
            } else if (endCalender != null && c.getTime().compareTo(endCalender.getTime()) == 0) {
              startCalender = null;
              startCalender = c;
              startCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              startCalender.set(Calendar.MONTH, month);
              startCalender.set(Calendar.YEAR, year);

              dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
              setDate(R.id.fragment_calender_rb_start_date, day, false);
            } else if (endCalender == null) {

              endCalender = c;
              endCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              endCalender.set(Calendar.MONTH, month);
              endCalender.set(Calendar.YEAR, year);

              dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
              setDate(R.id.fragment_calender_rb_end_date, day, true);
            }
          } else if (startCalender != null && c.getTime().before(startCalender.getTime())) {
            endCalender = null;
            endCalender = startCalender;
            Day endDay = new Day(endCalender);

            dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
            setDate(R.id.fragment_calender_rb_end_date, endDay, true);

            startCalender = null;
            startCalender = c;
            startCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startCalender.set(Calendar.MONTH, month);
            startCalender.set(Calendar.YEAR, year);

            dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
            setDate(R.id.fragment_calender_rb_start_date, day, false);
          } else if (startCalender != null && c.getTime().compareTo(startCalender.getTime()) == 0) {
            startCalender = null;
            startCalender = c;
            startCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startCalender.set(Calendar.MONTH, month);
            startCalender.set(Calendar.YEAR, year);

            dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
            onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
            setDate(R.id.fragment_calender_rb_start_date, day, false);
          } else if (startCalender == null) {

            // With no start, a tap before the view's creation time becomes the start; any other
            // tap fills or updates the end.
            if (c.getTime().before(todayCalender.getTime())) {
              startCalender = c;
              dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
              setDate(R.id.fragment_calender_rb_start_date, day, true);
            } else {

              if (endCalender == null) {
                endCalender = c;
              }
              endCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              endCalender.set(Calendar.MONTH, month);
              endCalender.set(Calendar.YEAR, year);

              dateRadioGroup.check(R.id.fragment_calender_rb_end_date);
              onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_end_date);
              setDate(R.id.fragment_calender_rb_end_date, day, true);
            }
          }
          break;
        // With neither button checked, the tapped day simply becomes the start.
        default:
          startCalender = c;

          dateRadioGroup.check(R.id.fragment_calender_rb_start_date);
          onCheckedChanged(dateRadioGroup, R.id.fragment_calender_rb_start_date);
          setDate(R.id.fragment_calender_rb_start_date, day, true);
          break;
      }
    } else {
      // Single-selection path: save the displayed date, then pass the day on as an ISO-style
      // string.
      startCalender = c;
      String startDate = dateFormat.format(c.getTime());
      // Locale.US keeps the four-digit year, two-digit month and day digits in ASCII, whatever the
      // device locale.
      String ISO_dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startCalender.getTime());

      startdate.setText(startDate);
      storeDateInPreference(getContext(), START_DATE, startDate);

      Fragment fragment;
      Bundle bundle = new Bundle();

      // The reservation screen gets the same data, id and service flag this fragment received,
      // plus the chosen date.
      fragment = PAReservationFragment.newInstance();
      bundle.putSerializable("data", oPA);
      bundle.putString("date", ISO_dateFormat);
      bundle.putString("id", pid);
      // The service-only values are forwarded under the same condition that read them in
      // onCreateView.
      if (isService) {
        bundle.putString("sid", sid);
        bundle.putInt("amount", amount);
        bundle.putInt("duration", duration);
      }
      bundle.putBoolean("isService", isService);
      fragment.setArguments(bundle);

      // This fragment is hidden and the reservation screen replaces the host's full-screen
      // container, tagged with its simple class name. The cast requires the host activity to be
      // the app's FragmentActivity.
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      transaction.hide(this);
      transaction.replace(((FragmentActivity) getActivity()).getFullContainerId(),
              fragment, fragment.getClass().getSimpleName());
      transaction.commit();
    }
  }

  /**
   * Tells the user to adjust the selection, wipes both stored dates and the calendar's selection,
   * redraws, then leaves the screen.
   */
  private void clearAll() {
    Toast.makeText(getActivity(), getString(R.string.stradjustdateselectionpopup),
            Toast.LENGTH_SHORT).show();

    storeDateInPreference(getContext(), START_DATE, "");
    storeDateInPreference(getContext(), END_DATE, "");
    calendarView.clearSelections();
    calendarView.update();
    popFragment();
  }

  /**
   * Takes no action, so the direct calls in onViewCreated and onDayChange change nothing beyond
   * the check made just before them.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Declares a single callback that receives a Day.
   */
  public interface isFirestime {
    public void isFirsttimeRange(Day day);

  }
}
