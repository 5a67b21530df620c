/*
 * Checks the home feed of a member and of a guest on a tall screen: events grouped by date with
 * their badges, place cards, the places carousel, the announcements pager, smart buttons and
 * refresh. Each test may edit backend records through app.backend before signing in, then reads
 * visible texts of the feed list, pager pages or single cards. card walks the feed depth first to
 * the card frame holding a text, under either card id a row can carry; tap and back click or go
 * back and return the fragment shown after settling. The last test builds MyRanchLifeAdapter
 * directly to check a section of events without a category.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.shown;
import static com.quadazo.spanishpeaks.AppRunner.findText;
import static com.quadazo.spanishpeaks.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadazo.spanishpeaks.activity.GuestActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.MyRanchLifeAdapter;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.fragment.EventDetailFragment;
import com.quadazo.spanishpeaks.fragment.MyRanchLifeFragment;
import com.quadazo.spanishpeaks.fragment.PADetailsFragment;
import com.quadazo.spanishpeaks.fragment.RecurringDetailFragment;
import com.quadazo.spanishpeaks.fragment.UserRequestListFragment;
import com.quadazo.spanishpeaks.model.Event;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J12-J14: the home feed, the my places carousel and the announcements */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h5000dp")
public class FeedTest {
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

    private static List<String> feed(MainActivity home) {
        return visibleTexts(home.findViewById(R.id.fragment_feed_listview));
    }

    /** The feed card (either card of a row) showing this text */
    private static View card(MainActivity home, String text) {
        View card = card(home.findViewById(R.id.fragment_feed_listview), text);
        // The message lists the feed's texts, so a failed lookup shows what was there.
        assertNotNull("no card " + text + " in " + feed(home), card);
        return card;
    }

    private static View card(View view, String text) {
        // A row can hold two cards with different ids; either counts, and the card frame itself is
        // returned so its own badges are read and its own click is used.
        if (view.getId() == R.id.view_feed_regular_item_fl_parent || view.getId() == R.id.view_feed_regular_item_fl_parent1) {
            return findText(view, text) != null ? view : null;
        }
        // Other views are searched depth first and the first card holding the text wins; null
        // means none in this subtree does.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view and returns the fragment shown then */
    private Fragment tap(MainActivity home, View view) {
        view.performClick();
        // Settling before shown makes the returned fragment the one the tap opened.
        app.settle();
        return shown(home);
    }

    private Fragment back(MainActivity home) {
        // Used to check the feed comes back after a detail and to get the MyRanchLifeFragment
        // instance for refresh.
        home.onBackPressed();
        app.settle();
        return shown(home);
    }

    private static JsonObject json(String text) {
        // Gson's getAsJsonObject throws when the text is not a JSON object.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void feedGroupsMyEventsByDateWithTheirBadgesOpensThemAndRefreshes() {
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();
        // Spring Potluck must not appear: the feed filtered down to these eight names must equal
        // the first seven in this order, so order and absence are checked together.
        List<String> names = Arrays.asList("Pro Shop 20% Off", "Stargazing Night", "Sunrise Yoga", "Barn Dance",
                "Sunset Trail Ride", "Movie Under the Stars", "Fall Roundup", "Spring Potluck");
        assertEquals(names.subList(0, 7), feed(home).stream().filter(names::contains).collect(Collectors.toList()));
        // The header for two days ahead uses the default locale, e.g. "Wednesday, May 01" as
        // checked in the last test.
        String inTwoDays = new SimpleDateFormat("EEEE, MMM dd", Locale.getDefault()).format(day(2));
        assertTrue(feed(home).containsAll(Arrays.asList("Today", "Pool Closed", inTwoDays)));
        assertTrue(visibleTexts(card(home, "Stargazing Night")).contains("Reserved"));
        assertTrue(visibleTexts(card(home, "Barn Dance")).contains("Saved"));
        assertTrue(visibleTexts(card(home, "Movie Under the Stars")).containsAll(Arrays.asList("Waitlisted", "No Availability")));
        assertTrue(visibleTexts(card(home, "Sunrise Yoga")).contains("Reserved"));
        assertTrue(feed(home).contains("The pool is closed for cleaning."));

        Fragment event = tap(home, card(home, "Barn Dance"));
        assertEquals(EventDetailFragment.class, event.getClass());
        // Barn Dance opens the event detail with id 1 in event_id, and back must return to the
        // feed.
        assertEquals(1, event.getArguments().getInt("event_id"));
        assertTrue(back(home) instanceof MyRanchLifeFragment);
        Fragment recurring = tap(home, card(home, "Sunrise Yoga"));
        assertEquals(RecurringDetailFragment.class, recurring.getClass());
        assertTrue(back(home) instanceof MyRanchLifeFragment);
        // The pool notice opens the place detail with id 11.
        Fragment place = tap(home, card(home, "The pool is closed for cleaning."));
        assertTrue(place instanceof PADetailsFragment);
        assertEquals(11, place.getArguments().getInt("id"));
        MyRanchLifeFragment myFeed = (MyRanchLifeFragment) back(home);

        // User 1 now saves event 9; loads counts the earlier GET events/mine requests so refresh
        // must add exactly one, after which Fall Roundup shows Saved.
        app.backend.find("events", "id", "9").getAsJsonArray("saved_by").add(1);
        long loads = app.backend.requests.stream().filter("GET events/mine"::equals).count();
        myFeed.onRefresh();
        app.settle();
        assertEquals(loads + 1, app.backend.requests.stream().filter("GET events/mine"::equals).count());
        assertTrue(visibleTexts(card(home, "Fall Roundup")).contains("Saved"));
    }

    @Test
    public void aPlaceReservationAndTheSecondCardOfARowShowTheirOwnState() {
        // Two events for today saved by user 1: Late Show with reservations and a maximum of 20,
        // Night Swim with neither; Late Show must not show Limited Availability.
        app.backend.list("events").add(json("{\"id\": 91, \"name\": \"Late Show\", \"category\": \"regular\", \"day\": 0,"
                + " \"open_time_local\": \"22:00\", \"close_time_local\": \"23:00\", \"resources\": [], \"is_reservation\": true,"
                + " \"max_reservation\": 20, \"ticket_settings\": [], \"saved_by\": [1]}"));
        app.backend.list("events").add(json("{\"id\": 92, \"name\": \"Night Swim\", \"category\": \"regular\", \"day\": 0,"
                + " \"open_time_local\": \"23:00\", \"close_time_local\": \"23:30\", \"resources\": [], \"ticket_settings\": [],"
                + " \"saved_by\": [1]}"));
        JsonObject pavilion = app.backend.find("places", "id", "12");
        // An approved booking of place 12 for user 1 dated tomorrow, written as yyyy-MM-dd by
        // LocalDate, which the feed must show as a Picnic Pavilion card marked Reserved.
        pavilion.add("bookings", JsonParser.parseString("[{\"id\": 9001, \"user_id\": 1, \"date\": \"" + LocalDate.now().plusDays(1)
                + "\", \"time\": \"10:00\", \"service_id\": null, \"state\": \"approved\", \"options\": {}, \"amount\": 0}]"));
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();

        assertTrue(visibleTexts(card(home, "Stargazing Night")).contains("Reserved"));
        assertFalse(visibleTexts(card(home, "Late Show")).contains("Limited Availability"));

        View reservation = card(home, "Picnic Pavilion");
        assertTrue(visibleTexts(reservation).contains("Reserved"));
        float density = home.getResources().getDisplayMetrics().density;
        // The expected height is 120dp in pixels, truncated by the int cast; density 1.0 gives 120
        // and density 2.625 gives 315.
        assertEquals((int) (120 * density), reservation.findViewById(R.id.cv_image).getLayoutParams().height);
        Fragment place = tap(home, reservation);
        assertTrue(place instanceof PADetailsFragment);
        assertEquals(12, place.getArguments().getInt("id"));
    }

    @Test
    public void aGuestSeesTheGuestGreetingTheirExperienceAndAnEmptyExperienceShowsTheHint() {
        // A feed smart button that points to guest experience 3; the test scrolls to the last
        // button to reach it.
        app.backend.list("smart_buttons").add(json("{\"id\": 990, \"scope\": \"Feed\", \"title\": \"Quiet Week\","
                + " \"type\": \"smart-button:guest-experience\", \"guest_experience_id\": \"3\"}"));
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstTime(false);
        Activity guest = app.start(new Intent(RuntimeEnvironment.getApplication(), GuestActivity.class));
        AppRunner.type(guest, R.id.activity_guest_edt_passphrase, "ELK2026");
        // click returns the activity started by signing in with the passphrase, which must be
        // MainActivity.
        MainActivity home = (MainActivity) app.click(guest, R.id.activity_guest_btn_signin);
        assertEquals("Elk Weekend", ((TextView) home.findViewById(R.id.fragment_feed_tv_name)).getText().toString());
        assertTrue(feed(home).containsAll(Arrays.asList("Welcome Reception", "Elk Viewing Tour", "Pool Closed")));
        assertFalse(feed(home).contains("Barn Dance"));
        // The hint must stay hidden while the experience has events, and show once Quiet Week is
        // chosen and Welcome Reception is gone.
        assertFalse(home.findViewById(R.id.txtUserHint).isShown());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpAnnouncement)).getAdapter().getCount());

        RecyclerView buttons = home.findViewById(R.id.recyclerSmartbutton);
        // A RecyclerView lays out only the items near view, so it is scrolled to the last one
        // before its text is searched.
        buttons.scrollToPosition(buttons.getAdapter().getItemCount() - 1);
        app.settle();
        tap(home, findText(buttons, "Quiet Week"));
        assertTrue(home.findViewById(R.id.txtUserHint).isShown());
        assertFalse(feed(home).contains("Welcome Reception"));
    }

    @Test
    public void myPlacesCarouselShowsWhetherEachIsOpenAndOpensThePlace() {
        // Every day of place 11 opens 00:00 to 23:59, so Lakeside Pool reads Open Now whatever the
        // time; place 14 gets no open periods at all, and Fitness Center must read Closed.
        JsonObject allDay = app.backend.find("places", "id", "11").getAsJsonObject("open_periods");
        for (String day : allDay.keySet()) {
            allDay.add(day, json("{\"open\": \"00:00\", \"close\": \"23:59\"}"));
        }
        app.backend.find("places", "id", "14").add("open_periods", new JsonObject());
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();
        ViewPager carousel = home.findViewById(R.id.vpPAlist);
        assertEquals(Arrays.asList("Lakeside Pool", "Open Now"), visibleTexts(page(carousel, "Lakeside Pool")));
        assertEquals(Arrays.asList("Fitness Center", "Closed"), visibleTexts(page(carousel, "Fitness Center")));

        Fragment place = tap(home, page(carousel, "Lakeside Pool"));
        assertTrue(place instanceof PADetailsFragment);
        assertEquals(11, place.getArguments().getInt("id"));
    }

    /**
     * Climbs from the title's text view to the pager's direct child, so the whole page's texts are
     * compared and the page itself is clicked.
     */
    private static View page(ViewPager pager, String title) {
        View view = findText(pager, title);
        while (view.getParent() != pager) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void announcementsShowTheCurrentOnesAndTheirButtonsFollowTheirTarget() {
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();
        ViewPager announcements = home.findViewById(R.id.vpAnnouncement);
        // A member sees four announcements, against two for the guest above.
        assertEquals(4, announcements.getAdapter().getCount());
        assertTrue(visibleTexts(announcements).containsAll(Arrays.asList("Fall Roundup", "See the event")));

        // Page 0 opens event 9, page 1 the request list, page 2 place 13, and page 3 place 21 with
        // the clubs string as its title.
        Fragment event = announcement(home, 0, "See the event");
        assertEquals(EventDetailFragment.class, event.getClass());
        assertEquals(9, event.getArguments().getInt("event_id"));
        assertTrue(announcement(home, 1, "Ask the front desk") instanceof UserRequestListFragment);
        Fragment place = announcement(home, 2, "See the garden");
        assertEquals(13, place.getArguments().getInt("id"));
        Fragment club = announcement(home, 3, "Meet the club");
        assertTrue(club instanceof PADetailsFragment);
        assertEquals(21, club.getArguments().getInt("id"));
        assertEquals(home.getString(R.string.clubs), club.getArguments().getString("title"));
    }

    /** Shows the feed's announcement of this index, taps its button and returns the fragment shown then */
    private Fragment announcement(MainActivity home, int index, String button) {
        // Each earlier tap leaves a detail fragment shown, so one back step returns to the feed
        // before the pager is read.
        if (!(shown(home) instanceof MyRanchLifeFragment)) {
            back(home);
        }
        ViewPager announcements = home.findViewById(R.id.vpAnnouncement);
        // Without smooth scrolling the page becomes current at once, before its button is
        // searched.
        announcements.setCurrentItem(index, false);
        app.settle();
        return tap(home, findText(announcements, button));
    }

    /**
     * A Date rather than a Calendar, since SimpleDateFormat.format takes a Date.
     */
    private static java.util.Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    @Test
    public void eventsWithoutACategoryAreShownInTheirSection() {
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();
        // The adapter is built directly with a click listener that does nothing, so no screen
        // opens.
        MyRanchLifeAdapter adapter = new MyRanchLifeAdapter(home, event -> { }, false);
        ArrayList<Event> events = new ArrayList<>();
        for (String name : Arrays.asList("Bake Sale", "Book Club", "Quilting Bee")) {
            // Each event gets only a name and a null category from Gson.
            events.add(new Gson().fromJson("{\"name\": \"" + name + "\", \"category\": null}", Event.class));
        }
        HashMap<String, ArrayList<Event>> sections = new HashMap<>();
        sections.put("2030-05-01", events);
        // addEvents takes the events by date key together with the list of keys in order.
        adapter.addEvents(sections, new ArrayList<>(Arrays.asList("2030-05-01")));
        View header = adapter.getHeaderView(0, null, new FrameLayout(home));
        // 1 May 2030 falls on a Wednesday, so the header reads "Wednesday, May 01".
        assertEquals("Wednesday, May 01", ((TextView) header.findViewById(R.id.txtHeader)).getText().toString());
        View row = adapter.getView(0, null, new FrameLayout(home));
        // All three names must appear in the row at position 0.
        for (String name : Arrays.asList("Bake Sale", "Book Club", "Quilting Bee")) {
            assertNotNull(name, AppRunner.find(row, name));
        }
    }
}
