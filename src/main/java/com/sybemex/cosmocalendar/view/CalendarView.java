/*
 * Draws a month as a Sunday-first grid of day cells under a header with previous and next buttons
 * and a row of short week day names, and keeps which days are selected or disabled. Days are
 * compared through key(), a year-month-day number, so the selected and disabled sets outlive the
 * Month that changeMonth rebuilds. Every setter, every cell tap through
 * SelectionManager.toggleDay, and clearSelections end in update(), which rebuilds all cells from
 * these sets. init must create titleView and daysGrid before its own update() call, as update
 * writes to both.
 */
package com.sybemex.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybemex.cosmocalendar.listeners.OnDaySelectListener;
import com.sybemex.cosmocalendar.listeners.OnMonthChangeListener;
import com.sybemex.cosmocalendar.model.Day;
import com.sybemex.cosmocalendar.model.Month;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Month grid with day selection, built in code: a header (previous month, title, next month), a row of week day
 * names and a grid of day cells. Each day cell shows its day of month and has its {@link Day} as tag; the header
 * buttons have the tags "previous_month" and "next_month".
 */
public class CalendarView extends LinearLayout {

    public static final int SELECTION_SINGLE = 0;
    /**
     * English names matched by setWeekofDays; index 0 is Sunday, so index i maps to the Calendar
     * constant i + Calendar.SUNDAY.
     */
    private static final String[] WEEK_DAY_NAMES = {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final int COLOR_TEXT = Color.BLACK;
    private static final int COLOR_DISABLED = 0xFFBDBDBD;
    private static final int COLOR_SELECTED = 0xFF3F51B5;

    /**
     * Held at day 1 of the shown month, since init sets day 1 and changeMonth only adds whole
     * months, so adding a month never has to clamp the day; Month is rebuilt from it.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private Month month;
    /**
     * Keys from key() of the selected days; they are kept across month changes, so a day picked in
     * one month is drawn selected again when its month comes back.
     */
    private final Set<Integer> selectedDays = new HashSet<>();
    /**
     * Keys from key() of the days given to setDisabledDays, apart from the week day and past day
     * rules that isDisabled adds.
     */
    private final Set<Integer> disabledDays = new HashSet<>();
    /**
     * Calendar DAY_OF_WEEK values, Sunday being 1, of the week days setWeekofDays closes.
     */
    private final Set<Integer> closedWeekDays = new HashSet<>();
    private boolean isFromPark;
    private int selectionType = SELECTION_SINGLE;
    private OnDaySelectListener onDaySelectListener;
    private OnMonthChangeListener onMonthChangeListener;
    private final SelectionManager selectionManager = new SelectionManager();

    private TextView titleView;
    private LinearLayout daysGrid;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // clear() zeroes the time fields, so the shown month starts at midnight of day 1.
        shownMonth.clear();
        Calendar today = Calendar.getInstance();
        shownMonth.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        month = new Month(shownMonth);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = headerButton("\u2039", "previous_month");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        TextView next = headerButton("\u203A", "next_month");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(COLOR_TEXT);
        header.addView(previous);
        // Zero width with weight 1 lets the title take all the space left between the two buttons.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekRow = new LinearLayout(getContext());
        weekRow.setOrientation(HORIZONTAL);
        // getShortWeekdays is indexed by the Calendar constants, Sunday 1 through Saturday 7, with
        // index 0 unused, which is why the loop runs from SUNDAY to SATURDAY.
        String[] shortNames = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView label = cell();
            label.setText(shortNames[i]);
            label.setTextColor(COLOR_DISABLED);
            weekRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        daysGrid = new LinearLayout(getContext());
        daysGrid.setOrientation(VERTICAL);
        addView(daysGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        update();
    }

    public void setOnDaySelectedListener(OnDaySelectListener listener) {
        onDaySelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    /**
     * @param selectionType 0 selects a single day (selecting a day unselects the others); any other type lets
     *                      several days be selected
     */
    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
        update();
    }

    public int getSelectionType() {
        return selectionType;
    }

    /**
     * @param days times in milliseconds of the days that can't be selected
     */
    public void setDisabledDays(Set<Long> days) {
        // Replaces rather than adds to the previous set; each time is read in the default time
        // zone and only its date counts, so any time during a day maps to that day's key.
        disabledDays.clear();
        Calendar c = Calendar.getInstance();
        for (Long time : days) {
            c.setTimeInMillis(time);
            disabledDays.add(key(c));
        }
        update();
    }

    /**
     * @param weekDays English names of the week days that can't be selected, e.g. "Monday"
     */
    public void setWeekofDays(List<String> weekDays) {
        // Cleared first, so null clears every closed week day; names matching none of the seven
        // are ignored, and trimming plus case-insensitive matching lets " monday " close Monday.
        closedWeekDays.clear();
        if (weekDays != null) {
            for (int i = 0; i < WEEK_DAY_NAMES.length; i++) {
                for (String name : weekDays) {
                    if (WEEK_DAY_NAMES[i].equalsIgnoreCase(name.trim())) {
                        closedWeekDays.add(i + Calendar.SUNDAY);
                    }
                }
            }
        }
        update();
    }

    /**
     * @param isFromPark true for a park reservation calendar, where days before today can't be selected
     */
    public void setIsFromPark(boolean isFromPark) {
        this.isFromPark = isFromPark;
        update();
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void clearSelections() {
        selectionManager.clearSelections();
    }

    /**
     * Redraws the day cells of the shown month with their selected and disabled states.
     */
    public void update() {
        // The title shows the default locale's full month name and the year of shownMonth.
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        daysGrid.removeAllViews();
        List<Day> days = month.getDays();
        // Blank cells before day 1: DAY_OF_WEEK counts from Sunday as 1, so a month starting on a
        // Wednesday (4) gets offset 3.
        int offset = days.get(0).getCalendar().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        LinearLayout row = null;
        // Rounds offset plus day count up to whole weeks: offset 3 with 31 days gives (3 + 31 + 6)
        // / 7 = 5 rows, 35 cells, of which the last is blank.
        int cells = ((offset + days.size() + 6) / 7) * 7;
        for (int i = 0; i < cells; i++) {
            // A row starts at every seventh cell, so row is set before the first addView uses it.
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                daysGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView cell = cell();
            int index = i - offset;
            // Cells before day 1 or after the last day stay blank, with no tag and no click
            // listener.
            if (index >= 0 && index < days.size()) {
                final Day day = days.get(index);
                cell.setText(String.valueOf(day.getCalendar().get(Calendar.DAY_OF_MONTH)));
                cell.setTag(day);
                boolean disabled = isDisabled(day);
                // Selected colors win over disabled ones, so a day selected before it became
                // disabled is still drawn selected.
                boolean selected = selectedDays.contains(key(day.getCalendar()));
                cell.setEnabled(!disabled);
                if (selected) {
                    cell.setBackgroundColor(COLOR_SELECTED);
                    cell.setTextColor(Color.WHITE);
                } else {
                    cell.setTextColor(disabled ? COLOR_DISABLED : COLOR_TEXT);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggleDay re-checks isDisabled, so a disabled day stays unchanged
                        // however its listener is reached.
                        selectionManager.toggleDay(day, true);
                    }
                });
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void changeMonth(int amount) {
        // With shownMonth on day 1, adding -1 to March gives 1 February, and January minus one
        // rolls to December of the year before.
        shownMonth.add(Calendar.MONTH, amount);
        month = new Month(shownMonth);
        update();
        // The listener gets the new Month only after the grid has been redrawn.
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChanged(month);
        }
    }

    private boolean isDisabled(Day day) {
        Calendar c = day.getCalendar();
        // Any one of three rules disables a day: its date in disabledDays, its week day closed, or
        // on a park calendar a date before today; today stays selectable since only a strictly
        // smaller key counts.
        return disabledDays.contains(key(c))
                || closedWeekDays.contains(c.get(Calendar.DAY_OF_WEEK))
                || (isFromPark && key(c) < key(Calendar.getInstance()));
    }

    private static int key(Calendar c) {
        // MONTH is 0-based and both month and day stay below 100, so keys are unique and ordered
        // like dates: 15 March 2024 gives 2024 * 10000 + 2 * 100 + 15 = 20240215.
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private TextView cell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        // 8dp in pixels: at density 2 the padding is 16 pixels, and the cast drops any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return cell;
    }

    private TextView headerButton(String text, String tag) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setTextColor(COLOR_TEXT);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        return button;
    }

    /**
     * Selects and unselects days of this calendar.
     */
    public class SelectionManager {

        /**
         * Selects the day, or unselects it if it is selected; a disabled day is left as it is.
         *
         * @param notify whether to tell the OnDaySelectListener
         */
        public void toggleDay(Day day, boolean notify) {
            // A disabled day is neither selected nor unselected, and the listener isn't told.
            if (isDisabled(day)) return;
            int key = key(day.getCalendar());
            // remove returning true means the day was selected, so this tap unselects it; in
            // single mode that can leave no day selected.
            if (!selectedDays.remove(key)) {
                if (selectionType == SELECTION_SINGLE) {
                    // Single mode drops every other selection before the new day is added.
                    selectedDays.clear();
                }
                selectedDays.add(key);
            }
            // Redraws before notifying, so the listener already sees the updated grid.
            update();
            if (notify && onDaySelectListener != null) {
                onDaySelectListener.onDayChange(day);
            }
        }

        public void clearSelections() {
            // Redraws so every cell loses its selected colors.
            selectedDays.clear();
            update();
        }
    }
}
