/*
 * Robolectric tests of the event screens reached from the feed or a menu list: reserving,
 * cancelling, claiming, enrolling, saving, following, reminders, tickets, guests and payment, each
 * checked through the texts shown, toasts, dialogs and the requests and lists the backend
 * replacement records. setUp signs in user 1 and launches the home activity; each helper taps a
 * view, settles the app and returns the fragment then in the full container. The last two tests
 * build DateListAdapter straight from JSON to check how a date row is filled and how its button
 * reacts. The qualifier makes the screen 411dp wide and 5000dp tall.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.dialogMessage;
import static com.quadazo.spanishpeaks.AppRunner.findText;
import static com.quadazo.spanishpeaks.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.DateListAdapter;
import com.quadazo.spanishpeaks.fragment.EventDetailFragment;
import com.quadazo.spanishpeaks.fragment.RecurringDetailFragment;
import com.quadazo.spanishpeaks.fragment.RecurringSearchFragment;
import com.quadazo.spanishpeaks.model.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19, J20: an event's details and actions, its dates, and reserving it for neighbours, family and tickets */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h5000dp")
public class EventDetailTest {
    private AppRunner app;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        app.signIn(1);
        // launch follows the app to the screen it settles on, which the cast expects to be
        // MainActivity; a test signing in another user launches again.
        home = (MainActivity) app.launch();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Fragment shown() {
        // The fragment in the full-screen container; tap and tapDate return it after settling.
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_full_container);
    }

    /** Taps the view (or the part of it that takes taps) showing this text and returns the fragment shown then */
    private Fragment tap(View root, String text) {
        // findText matches only visible views, so the failure lists the visible texts to show what
        // was on screen instead.
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        }
        // The matched label may not take taps itself, so the search climbs parents until one has a
        // click listener, e.g. from a card's title up to the card.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // Settling lets the app's requests and fragment changes finish; started activities stay
        // queued because follow isn't called, so tests can read them with getNextStartedActivity.
        view.performClick();
        app.settle();
        return shown();
    }

    /**
     * The id variant, for buttons that take taps themselves.
     */
    private Fragment tap(int id) {
        home.findViewById(id).performClick();
        app.settle();
        return shown();
    }

    /** Opens the event from the feed */
    private Fragment fromFeed(String name) {
        return tap(home.findViewById(R.id.fragment_feed_listview), name);
    }

    /** Opens the event from the list of this menu item */
    private Fragment fromList(String menuItem, String name) {
        // openMenu taps the menu item and settles, leaving the list fragment shown.
        app.openMenu(home, menuItem);
        ListView list = home.findViewById(R.id.fragment_recurring_listview);
        // Searched through the adapter's Event names, as the list may have no view yet for the
        // row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Event) list.getAdapter().getItem(i)).name.equals(name)) {
                // Scrolls the row into view and settles so that tap can find its text.
                list.setSelection(i);
                app.settle();
                return tap(list, name);
            }
        }
        throw new AssertionError("no " + name);
    }

    private String text(int id) {
        TextView view = home.findViewById(id);
        // null when the view is hidden, so a test can assert a button is gone, as with the claimed
        // offer's reserve button.
        return view.isShown() ? view.getText().toString() : null;
    }

    /** The texts of the event's date rows: date, time, note and button */
    private List<List<String>> dates() {
        // Each child of the dates container is one row; a row's list holds only its visible texts,
        // so its last entry is the row's button.
        ViewGroup rows = home.findViewById(R.id.event_detail_ll_dates);
        List<List<String>> dates = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            dates.add(visibleTexts(rows.getChildAt(i)));
        }
        return dates;
    }

    private Fragment tapDate(int index) {
        ViewGroup rows = home.findViewById(R.id.event_detail_ll_dates);
        // Clicks the button inside the row at this index, counted from 0.
        rows.getChildAt(index).findViewById(R.id.row_tv_reserve).performClick();
        app.settle();
        return shown();
    }

    private static String toast() {
        // The text of the latest toast, so each check reads the message of the action just before
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eventDetailSavesFollowsCancelsAndOpensDirectionsAndTheCalendar() {
        Fragment event = fromFeed("Sunset Trail Ride");
        assertEquals(EventDetailFragment.class, event.getClass());
        assertEquals("Sunset Trail Ride", text(R.id.event_detail_tv_name));
        assertEquals("Trailhead Park\nTrailhead Rd, La Veta", text(R.id.event_detail_tv_place));
        assertEquals("Reserved", text(R.id.event_detail_tv_status));
        assertEquals("8 seats left", text(R.id.event_detail_tv_seats));

        tap(R.id.event_detail_btn_save);
        assertEquals("Sunset Trail Ride was saved to your events", toast());
        // Saving adds Saved to the status next to Reserved and turns the button into Unsave.
        assertEquals("Reserved · Saved", text(R.id.event_detail_tv_status));
        assertEquals("Unsave", text(R.id.event_detail_btn_save));
        tap(R.id.event_detail_btn_follow);
        assertEquals("You now follow Sunset Trail Ride: we will tell you when it changes", toast());

        tap(R.id.event_detail_btn_directions);
        // tap doesn't follow started activities, so the map intent is still queued here;
        // getNextStartedActivity takes it off, leaving the calendar intent next.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("geo:37.4168,-104.9402?q=37.4168,-104.9402"));
        tap(R.id.event_detail_btn_calendar);
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Sunset Trail Ride", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // The event starts reserved, so the button offers cancellation; cancelling drops Reserved
        // from the status and frees seats, 8 left becoming 10.
        assertEquals("Cancel Reservation", text(R.id.event_detail_btn_reserve));
        tap(R.id.event_detail_btn_reserve);
        assertEquals("Your reservation was cancelled", toast());
        assertEquals("Saved", text(R.id.event_detail_tv_status));
        assertEquals("10 seats left", text(R.id.event_detail_tv_seats));
        assertEquals("Reserve", text(R.id.event_detail_btn_reserve));
    }

    @Test
    public void anOfferIsClaimedOnceAndASubscriptionIsRequestedAndCancelled() {
        fromFeed("Pro Shop 20% Off");
        assertEquals("Claim Offer", text(R.id.event_detail_btn_reserve));
        tap(R.id.event_detail_btn_reserve);
        assertEquals("Thank you for claiming Pro Shop 20% Off", toast());
        assertEquals("Claimed", text(R.id.event_detail_tv_status));
        // A claimed offer can't be claimed again: the reserve button is hidden, so text returns
        // null.
        assertEquals(null, text(R.id.event_detail_btn_reserve));

        // Hiking Club comes from the Programming menu list and opens in RecurringDetailFragment.
        Fragment club = fromList("Programming", "Hiking Club");
        assertEquals(RecurringDetailFragment.class, club.getClass());
        assertEquals("Enroll", text(R.id.event_detail_btn_enroll));
        tap(R.id.event_detail_btn_enroll);
        assertEquals("Your enrollment in Hiking Club waits for approval", toast());
        assertEquals("Enrollment pending", text(R.id.event_detail_tv_status));
        assertEquals("Cancel Enrollment", text(R.id.event_detail_btn_enroll));
        tap(R.id.event_detail_btn_enroll);
        assertEquals("Your enrollment in Hiking Club was cancelled", toast());
        assertEquals("Enroll", text(R.id.event_detail_btn_enroll));
        // The backend records each request as its method and path; containsAll ignores order and
        // any other requests.
        assertTrue(app.backend.requests.containsAll(Arrays.asList("PUT events/11/claim", "POST events/8/subscription",
                "DELETE events/8/subscription")));
    }

    @Test
    public void dateRowsReserveCancelAndSetReminders() {
        Fragment yoga = fromFeed("Sunrise Yoga");
        assertEquals(RecurringDetailFragment.class, yoga.getClass());
        // The first date is reserved, so its row ends with Cancel; the second, not reserved,
        // offers Reserve.
        assertEquals("Cancel", dates().get(0).get(dates().get(0).size() - 1));
        assertTrue(dates().get(1).containsAll(Arrays.asList("Power yoga", "Reserve")));

        // Reserving a single date goes through the search fragment instead of reserving at once.
        assertEquals(RecurringSearchFragment.class, tapDate(1).getClass());
        // Confirm is tapped twice: the first tap shows the reservation to confirm and the second
        // sends it, as the neighbour test's list after its first tap shows.
        tap(R.id.fragment_recurring_search_confirm_reservation);
        tap(R.id.fragment_recurring_search_confirm_reservation);
        assertTrue(app.backend.requests.contains("POST events/502/reservation"));
        // After sending, the app is back on the event and the second date now offers Cancel.
        assertEquals(RecurringDetailFragment.class, shown().getClass());
        assertTrue(dates().get(1).contains("Cancel"));

        // Cancelling from a date row needs no confirmation; the toast shows right away.
        tapDate(0);
        assertEquals("Your reservation was cancelled", toast());
        assertTrue(dates().get(0).contains("Reserve"));

        fromList("Community Calendar", "Friday Fish Fry");
        assertTrue(dates().get(0).contains("Set Reminder"));
        // Reminders are per date: setting one changes only the tapped row, while the next date
        // still offers Set Reminder.
        tapDate(0);
        assertEquals("We will remind you of Friday Fish Fry", toast());
        assertTrue(dates().get(0).contains("Remove Reminder"));
        assertTrue(dates().get(1).contains("Set Reminder"));
        tapDate(0);
        assertEquals("Your reminder was removed", toast());
        assertTrue(dates().get(0).contains("Set Reminder"));
    }

    @Test
    public void reservingForANeighbourWithTicketsShowsItReservedInTheEventAndTheFeed() {
        fromFeed("Fall Roundup");
        assertEquals(RecurringSearchFragment.class, tap(R.id.event_detail_btn_reserve).getClass());
        View tickets = home.findViewById(R.id.frame_container_counts);
        // The ticket counters start at one adult and no child.
        assertEquals(Arrays.asList("Adult", "1", "Child", "0"), visibleTexts(tickets));
        // The Child label's parent holds that counter's plus button.
        ViewGroup child = (ViewGroup) findText(tickets, "Child").getParent();
        child.findViewById(R.id.imgPlus).performClick();
        assertEquals(Arrays.asList("Adult", "1", "Child", "1"), visibleTexts(tickets));

        // Typing starts a neighbour search; settling lets its response fill the list.
        AppRunner.type(home, R.id.fragment_search_pa_edt_search, "Ben");
        app.settle();
        tap(home.findViewById(R.id.fragment_un_following_listview), "Ben Carter");
        tap(R.id.fragment_recurring_search_confirm_reservation);
        // The confirmation list shows who the reservation is for and the tickets; the rows' Delete
        // texts are removed so only names, follower counts and ticket lines are compared.
        List<String> confirm = visibleTexts(home.findViewById(R.id.fragment_un_following_listview));
        confirm.removeIf("Delete"::equals);
        assertEquals(Arrays.asList("Ana Ortiz", "0 Followers", "Ben Carter", "1 Follower", "Adult ", "Count: 1", "Child ", "Count: 1"),
                confirm);
        tap(R.id.fragment_recurring_search_confirm_reservation);

        // The reservation just sent is the last in the backend's list: guest_ids holds the chosen
        // neighbour and spots the count of each ticket type.
        JsonObject reservation = app.backend.list("reservations").get(app.backend.list("reservations").size() - 1).getAsJsonObject();
        assertEquals("[2]", reservation.get("guest_ids").toString());
        assertEquals("{\"Adult\":1,\"Child\":1}", reservation.get("spots").toString());
        assertEquals(RecurringDetailFragment.class, shown().getClass());
        assertEquals("Reserved", text(R.id.event_detail_tv_status));
        assertEquals("27 seats left", text(R.id.event_detail_tv_seats));
        // Going back shows the feed again, whose card for the event must show Reserved too.
        home.onBackPressed();
        app.settle();
        View card = findText(home.findViewById(R.id.fragment_feed_listview), "Fall Roundup");
        // Climbs from the title to the card, as tap does, so the card's other texts are read.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        assertTrue(visibleTexts(card).contains("Reserved"));
    }

    @Test
    public void quickTypingListsEachNeighbourOnce() {
        fromFeed("Fall Roundup");
        tap(R.id.event_detail_btn_reserve);
        // Three searches start before any settling, so their responses overlap; the assertion is
        // that Ben Carter is listed once, not once per response.
        AppRunner.type(home, R.id.fragment_search_pa_edt_search, "Car");
        AppRunner.type(home, R.id.fragment_search_pa_edt_search, "Cart");
        AppRunner.type(home, R.id.fragment_search_pa_edt_search, "Carte");
        app.settle();
        assertEquals(1, visibleTexts(home.findViewById(R.id.fragment_un_following_listview)).stream().filter("Ben Carter"::equals).count());
    }

    @Test
    public void theGuestCounterOfAnEventWithSpotsPerPartyStartsAtOne() {
        fromFeed("Barn Dance");
        tap(R.id.event_detail_btn_reserve);
        // One tap on plus from the starting 1 must give 2.
        View counter = home.findViewById(R.id.relCount);
        counter.findViewById(R.id.imgPlus).performClick();
        assertEquals("2", ((TextView) counter.findViewById(R.id.txtCount)).getText().toString());
    }

    @Test
    public void aFamilyEventIsReservedForALinkedMember() {
        fromList("Community Calendar", "Family Fishing Derby");
        tap(R.id.event_detail_btn_reserve);
        // Tapping the search field alone lists the linked members, fetched with GET
        // users/linked_users.
        tap(R.id.fragment_search_pa_edt_search);
        tap(home.findViewById(R.id.fragment_un_following_listview), "Dan Ellis");
        tap(R.id.fragment_recurring_search_confirm_reservation);
        tap(R.id.fragment_recurring_search_confirm_reservation);
        assertTrue(app.backend.requests.contains("GET users/linked_users"));
        assertEquals("Reserved", text(R.id.event_detail_tv_status));
        assertEquals("18 seats left", text(R.id.event_detail_tv_seats));
    }

    @Test
    public void aPaidEventIsPaidOnThePaymentScreenThenReserved() {
        // Signs in user 2 and relaunches, so home becomes a new activity using that user.
        app.signIn(2);
        home = (MainActivity) app.launch();
        fromList("Community Calendar", "Wine Pairing Dinner");
        tap(R.id.event_detail_btn_reserve);
        tap(R.id.fragment_recurring_search_confirm_reservation);
        tap(R.id.fragment_recurring_search_confirm_reservation);
        // Here the second confirm opens a payment dialog instead of reserving; it shows the price
        // and the card, and its reserve button sends the reservation.
        Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(payment.getWindow().getDecorView()).containsAll(Arrays.asList("$45.00", "visa 4242")));
        payment.findViewById(R.id.fragment_payment_btn_reserve).performClick();
        app.settle();
        assertTrue(app.backend.requests.contains("POST events/2/reservation"));
        assertEquals("Reserved", text(R.id.event_detail_tv_status));
        assertEquals("Cancel Reservation", text(R.id.event_detail_btn_reserve));
    }

    @Test
    public void aFullEventIsRefusedWithTheBackendsMessage() {
        fromList("Community Calendar", "Chef's Table");
        assertEquals("No Availability", text(R.id.event_detail_tv_seats));
        tap(R.id.event_detail_btn_reserve);
        tap(R.id.fragment_recurring_search_confirm_reservation);
        tap(R.id.fragment_recurring_search_confirm_reservation);
        assertEquals("Sorry, Chef's Table is full", dialogMessage());
        // The refused request leaves no reservation of event 4 by user 1, checked in the backend's
        // list as JSON text.
        assertFalse(app.backend.list("reservations").toString().contains("\"event_id\":4,\"user_id\":1"));
    }

    /** The date rows' adapter of a reservable event of this JSON, as the event's screen makes it; taps note the row */
    private DateListAdapter dates(String json, List<Integer> taps) {
        Event event = new Gson().fromJson(json, Event.class);
        // Built as the event's screen builds it; the listener records only the tapped position and
        // ignores its other arguments.
        return new DateListAdapter(home, new ArrayList<>(event.getOccurrences()),
                (date, position, isEnrollment, isInterested, text) -> taps.add(position), true, true, event.category, event);
    }

    @Test
    public void aDateRowShownAgainForAnotherDateShowsThatDatesTimeAndButton() {
        DateListAdapter adapter = dates("{\"category\": \"recurring.regular\", \"relationship\": {\"subscription_status\": \"active\"},"
                + " \"occurrences\": [{\"date\": \"2030-05-01\", \"time\": \"09:00\", \"close_time\": \"10:00\","
                + " \"relationship\": {\"is_reserved\": true, \"can_be_cancelled\": false}},"
                + " {\"date\": \"2030-05-02\", \"reservations_left\": 5, \"relationship\": {\"is_reserved\": false}}]}", new ArrayList<>());
        // A row made without a view to reuse.
        View row = adapter.getView(0, null, new LinearLayout(home));
        TextView time = row.findViewById(R.id.row_tv_time);
        TextView reserve = row.findViewById(R.id.row_tv_reserve);
        assertEquals("9:00 AM ~ 10:00 AM", time.getText().toString());
        assertEquals("Cancel", reserve.getText().toString());
        // Passing row as the view to reuse checks that each field is reset: the second date has no
        // time, so the time text is empty, and with 5 reservations left its button reads Reserve
        // and is enabled.
        adapter.getView(1, row, new LinearLayout(home));
        assertEquals("", time.getText().toString());
        assertEquals("Reserve", reserve.getText().toString());
        assertTrue(reserve.isEnabled());
    }

    @Test
    public void aDateWithoutItsOwnRelationshipGetsItsButtonAndTap() {
        List<Integer> taps = new ArrayList<>();
        DateListAdapter adapter = dates("{\"category\": \"recurring.regular\", \"relationship\": {\"subscription_status\": \"active\"},"
                + " \"occurrences\": [{\"date\": \"2030-05-03\", \"time\": \"09:00\", \"close_time\": \"10:00\"}]}", taps);
        // An occurrence with no relationship of its own, under an active subscription.
        TextView reserve = adapter.getView(0, null, new LinearLayout(home)).findViewById(R.id.row_tv_reserve);
        // The button is disabled, yet performClick still runs its listener, since performClick
        // doesn't check the enabled state, so the tap is recorded with position 0.
        assertFalse(reserve.isEnabled());
        reserve.performClick();
        assertEquals(List.of(0), taps);
    }
}
