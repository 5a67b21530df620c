/*
 * Drives the app under Robolectric to check the event lists reached from the side menu, from a
 * feed smart button, from search and from the community calendar. Each test may edit records
 * through app.backend before signIn and launch, then opens a menu and reads the list shown. The
 * helpers all work on the fragment's ListView: titles reads every adapter item as an Event, row
 * scrolls a named item into view and returns its child view, tapRow clicks that row, and search
 * drives the search screen and its date picker before reading the list again.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.shown;
import static com.quadazo.spanishpeaks.AppRunner.findText;
import static com.quadazo.spanishpeaks.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.fragment.EventDetailFragment;
import com.quadazo.spanishpeaks.fragment.RecurringDetailFragment;
import com.quadazo.spanishpeaks.fragment.RecurringFragment;
import com.quadazo.spanishpeaks.model.Event;
import com.sybemex.cosmocalendar.model.Day;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J17, J18: event lists of the menu and of smart buttons, their search, and the community calendar */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class EventListTest {
    /**
     * Replaced in setUp before each test and stopped in tearDown after it.
     */
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Looked up afresh on each call, so it reads the list in the view tree shown now, after any
     * menu change.
     */
    private static ListView list(MainActivity home) {
        return home.findViewById(R.id.fragment_recurring_listview);
    }

    /** The names of the listed events */
    private static List<String> titles(MainActivity home) {
        // Titles come from the adapter rather than from rows on screen, so items scrolled out of
        // view still count; every item must be an Event or the cast throws.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(home).getAdapter().getCount(); i++) {
            titles.add(((Event) list(home).getAdapter().getItem(i)).name);
        }
        return titles;
    }

    /** Scrolls to the event's row and returns it */
    private View row(MainActivity home, String name) {
        int position = titles(home).indexOf(name);
        list(home).setSelection(position);
        app.settle();
        // A ListView keeps child views only for visible rows, so the adapter position becomes a
        // child index by subtracting the first visible position; e.g. position 13 with first
        // visible 10 gives child 3.
        return list(home).getChildAt(position - list(home).getFirstVisiblePosition());
    }

    private Fragment tapRow(MainActivity home, String name) {
        row(home, name).findViewById(R.id.view_community_item_fl_parent).performClick();
        // The fragment is read only after settling, so shown returns the one the tap opened.
        app.settle();
        return shown(home);
    }

    private static Calendar day(int offset) {
        // Counted from the current date in the default time zone, so day(3) is three days after
        // the day the tests run.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar;
    }

    /** Searches the list shown with a keyword and, when given, a date range picked in the calendar */
    private List<String> search(MainActivity home, String keyword, Calendar from, Calendar to) {
        shadowOf(home).clickMenuItem(R.id.menu_community_search);
        app.settle();
        AppRunner.type(home, R.id.fragment_search_event_edt_search, keyword);
        // With no start date the date picker is skipped and only the keyword filters; an empty
        // keyword with a range, as in the third search, filters by dates alone.
        if (from != null) {
            home.findViewById(R.id.fragment_search_event_ll_date).performClick();
            app.settle();
            // The range is set by tapping the start day first and the end day second, and only
            // then does Done confirm it.
            tapDay(home.findViewById(R.id.fragment_calender_cv), from);
            tapDay(home.findViewById(R.id.fragment_calender_cv), to);
            home.findViewById(R.id.fragment_calender_btn_done).performClick();
            app.settle();
        }
        home.findViewById(R.id.fragment_search_event_btn_search).performClick();
        app.settle();
        return titles(home);
    }

    private static void tapDay(View calendar, Calendar date) {
        View cell = dayCell(calendar, date);
        // Only one month forward is tried, so a date must lie in the month shown or the next;
        // otherwise cell stays null and the click throws.
        if (cell == null) {
            calendar.findViewWithTag("next_month").performClick();
            cell = dayCell(calendar, date);
        }
        cell.performClick();
    }

    private static View dayCell(View view, Calendar date) {
        // Day cells are known by their Day tag; only year and day of year are compared, so the
        // hour in either calendar does not matter.
        if (view.getTag() instanceof Day) {
            Calendar day = ((Day) view.getTag()).getCalendar();
            return day.get(Calendar.YEAR) == date.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)
                    ? view : null;
        }
        // Other views are searched depth first and the first matching cell wins; null means no
        // cell in this subtree holds the date.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsOfTheMenuAndOfASmartButtonShowTheirEventsAndOpenThem() {
        // Menu 1 gets items 17 and 18 and smart button 506 the dining and fitness flags before
        // sign-in; the Trail Rides check below expects menu 1 to be fetched as GET menus/1.
        app.backend.find("menus", "id", "1").add("item_ids", JsonParser.parseString("[17, 18]"));
        app.backend.find("smart_buttons", "id", "506").add("listing_flags", JsonParser.parseString("[\"dining\", \"fitness\"]"));
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();

        assertTrue(app.openMenu(home, "Fitness") instanceof RecurringFragment);
        assertEquals(Collections.singletonList("Sunrise Yoga"), titles(home));
        // Sunrise Yoga opens a recurring-event detail, while Breakfast Ride below opens the
        // single-event detail with its id in the event_id argument.
        assertEquals(RecurringDetailFragment.class, tapRow(home, "Sunrise Yoga").getClass());

        app.openMenu(home, "Trail Rides");
        assertTrue(app.backend.requests.contains("GET menus/1"));
        assertEquals(Arrays.asList("Sunset Trail Ride", "Breakfast Ride"), titles(home));
        Fragment ride = tapRow(home, "Breakfast Ride");
        assertEquals(EventDetailFragment.class, ride.getClass());
        assertEquals(18, ride.getArguments().getInt("event_id"));

        app.openMenu(home, "My Feed");
        findText(home.findViewById(R.id.recyclerSmartbutton), "This Week at the Ranch").performClick();
        app.settle();
        assertEquals(Arrays.asList("Sunrise Yoga", "Friday Fish Fry"), titles(home));
        assertEquals(RecurringDetailFragment.class, tapRow(home, "Friday Fish Fry").getClass());
    }

    @Test
    public void searchFiltersTheListByNameAndByDatesAndMayFindNothing() {
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();
        app.openMenu(home, "Community Calendar");

        // "ride" matching "Ride" shows the match ignores case, "rodeo" must give an empty list,
        // and the empty keyword with days 3 to 4 keeps only events in that range.
        assertEquals(Arrays.asList("Sunset Trail Ride", "Breakfast Ride"), search(home, "ride", null, null));
        assertEquals(Collections.emptyList(), search(home, "rodeo", null, null));
        assertEquals(Arrays.asList("Sunset Trail Ride", "Chef's Table", "Friday Fish Fry", "Movie Under the Stars"),
                search(home, "", day(3), day(4)));
    }

    @Test
    public void communityCalendarListsEveryComingEventAndUpcomingOnlyThisWeeks() {
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();
        app.openMenu(home, "Community Calendar");
        assertTrue(app.backend.requests.contains("GET events/all"));
        // The expected list checks the order of the calendar as well as its content.
        assertEquals(Arrays.asList("Welcome Reception", "Stargazing Night", "Sunrise Yoga", "Elk Viewing Tour", "Hiking Club",
                "Barn Dance", "Sunset Trail Ride", "Chef's Table", "Friday Fish Fry", "Movie Under the Stars",
                "Wine Pairing Dinner", "Family Fishing Derby", "Ranch History Talks", "Breakfast Ride", "Fall Roundup"), titles(home));
        // Badges are read from the row's visible texts, so row first scrolls it into view.
        assertTrue(visibleTexts(row(home, "Stargazing Night")).containsAll(Arrays.asList("Reserved", "Limited Availability")));
        Fragment event = tapRow(home, "Fall Roundup");
        assertEquals(EventDetailFragment.class, event.getClass());
        assertEquals(9, event.getArguments().getInt("event_id"));

        // Barn Dance must stay and Fall Roundup, listed in the full calendar, must be left out.
        app.openMenu(home, "Upcoming Events");
        assertTrue(titles(home).contains("Barn Dance"));
        assertTrue(!titles(home).contains("Fall Roundup"));
        assertEquals(EventDetailFragment.class, tapRow(home, "Barn Dance").getClass());
    }
}
