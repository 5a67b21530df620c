/*
 * Robolectric tests that drive the app's parks, amenities, clubs and reservation screens against
 * the AppRunner's backend state. Each test first seeds that state with smart buttons, opening
 * hours or bookings. It then signs a user in, launches the app and taps visible text. It asserts
 * on the texts on screen, the fragment shown, toasts, dialogs, started intents, and the backend's
 * recorded requests and stored records. The helpers find views by their text and climb to a
 * clickable ancestor. They drive the booking calendar through its month arrows and its day cells
 * tagged with a Day.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.shown;
import static com.quadazo.spanishpeaks.AppRunner.dialogMessage;
import static com.quadazo.spanishpeaks.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.fragment.PADetailsFragment;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.fragment.PAFragment;
import com.quadazo.spanishpeaks.fragment.PAReservationFragment;
import com.quadazo.spanishpeaks.fragment.ParkReservationFragment;
import com.sybemex.cosmocalendar.model.Day;
import com.sybemex.cosmocalendar.view.CalendarView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J23-J25: parks, amenities, clubs and retailers, their details, memberships and reservations */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PlacesTest {
    /**
     * A new runner is built before each test and stopped after it, so backend changes made by one
     * test do not reach the next.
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

    /** Taps the shown view with this text (or the row that holds it) and lets the app settle */
    private void tap(Activity activity, String text) {
        View view = AppRunner.findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        // The text is often a label inside a clickable row, so the loop climbs to the nearest
        // ancestor with a click listener. If no ancestor has one, it stops at the root and clicks
        // that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    /**
     * Signing in comes before the launch, so the app starts as this user. The main activity is
     * returned because the menu's fragments are shown inside it and shown() is asked about it.
     */
    private Activity open(int userId, String menuItem) {
        app.signIn(userId);
        Activity main = app.launch();
        app.openMenu(main, menuItem);
        return main;
    }

    /** Adds a smart button to the state, as the backend's staff would */
    private JsonObject button(String scope, int objectId, String title, String type) {
        JsonObject button = new JsonObject();
        button.addProperty("id", app.backend.newId());
        button.addProperty("scope", scope);
        button.addProperty("scope_object_id", String.valueOf(objectId));
        button.addProperty("title", title);
        button.addProperty("type", type);
        app.backend.list("smart_buttons").add(button);
        return button;
    }

    /**
     * Returns the place record's own open_periods object, so edits to it change what the backend
     * serves. Its keys are lower-case weekday names, as built in the opening-hours test.
     */
    private JsonObject hours(int placeId) {
        return app.backend.findById("places", placeId).getAsJsonObject("open_periods");
    }

    /** Shows the date's month, its reserved dates loaded as on any month change */
    private void showMonth(Activity detail, LocalDate date) {
        CalendarView calendar = detail.findViewById(R.id.fragment_calender_cv);
        calendar.findViewWithTag("next_month").performClick();
        app.settle();
        if (date.getMonth() == LocalDate.now().getMonth()) {
            calendar.findViewWithTag("previous_month").performClick();
        }
        app.settle();
    }

    private void pickDay(Activity detail, LocalDate date) {
        showMonth(detail, date);
        dayCell(detail.findViewById(R.id.fragment_calender_cv), date).performClick();
        app.settle();
    }

    /**
     * Gathers every view tagged with a Day and returns the first one whose date equals the given
     * date. Throws when the shown month has no such cell.
     */
    private static View dayCell(CalendarView calendar, LocalDate date) {
        List<View> cells = new ArrayList<>();
        collectCells(calendar, cells);
        for (View cell : cells) {
            Calendar c = ((Day) cell.getTag()).getCalendar();
            // Calendar.MONTH counts from zero, so 1 is added: a Calendar month of 2 becomes March,
            // month 3, for LocalDate.
            if (LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).equals(date)) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    /**
     * Walks the tree depth first. It does not look inside a view already tagged with a Day.
     */
    private static void collectCells(View view, List<View> cells) {
        if (view.getTag() instanceof Day) {
            cells.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    /**
     * Expected texts come from the app's own string resources, so the assertions follow any change
     * of wording.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void parksListShowsWhatIsOpenAndOpensAPlace() {
        // Gives today's weekday as a lower-case English name, for example "friday", which is the
        // key form open_periods uses. Locale.US keeps the lower-casing independent of the device
        // locale.
        String today = LocalDate.now().getDayOfWeek().name().toLowerCase(Locale.US);
        JsonObject allDay = new JsonObject();
        allDay.addProperty("open", "00:00");
        allDay.addProperty("close", "23:59");
        // Place 15 is opened from 00:00 to 23:59 today, so it reads Open Now at whatever time the
        // test runs. Removing today's period from place 12 makes it read Closed.
        hours(15).add(today, allDay);
        hours(12).remove(today);

        Activity main = open(1, "Parks & Amenities");
        List<String> texts = visibleTexts(main);
        // The status text sits two entries after the place name in the screen's text order.
        assertEquals("Open Now", texts.get(texts.indexOf("Trailhead Park") + 2));
        assertEquals("Closed", texts.get(texts.indexOf("Picnic Pavilion") + 2));

        tap(main, "Trailhead Park");
        assertTrue(shown(main) instanceof PADetailsFragment);
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Trailhead Park", "Open Now", "Trailhead Rd, La Veta")));
    }

    @Test
    public void placeMenuAndPlaceListingButtonListTheirPlaces() {
        // A listing button on place 15 that lists places 13 and 14, which the test expects to
        // appear as the garden plots and the fitness center.
        JsonObject listing = button("place", 15, "Nearby Amenities", "smart-button:place-listing");
        listing.add("place_ids", JsonParser.parseString("[13, 14]"));

        // This menu item lists only some of the places: the pool must not appear.
        Activity main = open(1, "Picnic Areas");
        List<String> texts = visibleTexts(main);
        assertTrue(texts.containsAll(Arrays.asList("Picnic Pavilion", "Trailhead Park")));
        assertFalse(texts.contains("Lakeside Pool"));

        tap(main, "Trailhead Park");
        tap(main, "Nearby Amenities");
        assertTrue(shown(main) instanceof PAFragment);
        texts = visibleTexts(main);
        assertTrue(texts.containsAll(Arrays.asList("Community Garden Plots", "Fitness Center")));
        assertFalse(texts.contains("Picnic Pavilion"));
    }

    @Test
    public void placeIsReservedForTheDayAndCancelledShowsDirectionsAndOpensAService() {
        // The same action button both reserves and cancels: the first tap reserves place 13 for
        // today and the second tap cancels it.
        button("place", 13, "Hold a Plot Today", "smart-button:action").addProperty("action", "place:reserve");
        Activity main = open(1, "Parks & Amenities");
        tap(main, "Community Garden Plots");

        tap(main, "Hold a Plot Today");
        assertEquals("Community Garden Plots is reserved for you today", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(main).contains("Reservation: reserved on " + LocalDate.now()));
        tap(main, "Hold a Plot Today");
        assertEquals("Your reservation at Community Garden Plots was cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(visibleTexts(main).contains("Reservation: reserved on " + LocalDate.now()));

        tap(main, "Directions");
        // The Directions tap starts a geo: intent built from the place's coordinates.
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(directions.getData().toString().startsWith("geo:37.4087,-104.9342"));

        main.onBackPressed();
        app.settle();
        tap(main, "Fitness Center");
        // The fitness center lists its services with prices, one of them free. Select taps the
        // first Select found on screen. The amount extra 4000 matches the $ 40.00 shown, so
        // amounts are passed in cents, and the duration is 60.
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Personal Training", "$ 40.00", "Tennis Court", "FREE")));
        tap(main, "Select");
        Intent booking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("calendarEventService", booking.getStringExtra("type"));
        assertEquals("14", booking.getStringExtra("id"));
        assertEquals("1", booking.getStringExtra("sid"));
        assertEquals("4000", booking.getStringExtra("amount"));
        assertEquals("60", booking.getStringExtra("duration"));
    }

    @Test
    public void clubMembershipAndARetailerReachedFromTheClub() {
        // Club 21 gets enroll and withdraw actions and a link to 31. The retailer reached through
        // club_id 31 gets its own follow action.
        button("club", 21, "Enroll", "smart-button:action").addProperty("action", "club:enroll");
        button("club", 21, "Withdraw", "smart-button:action").addProperty("action", "club:enroll:cancel");
        button("club", 21, "Our Outfitter", "smart-button:club").addProperty("club_id", "31");
        button("club", 31, "Follow", "smart-button:action").addProperty("action", "retail:enroll");
        Activity main = open(1, "Clubs");
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Fly Fishing Club", "Book Club")));

        tap(main, "Fly Fishing Club");
        assertTrue(visibleTexts(main).contains("Membership required"));
        tap(main, "Enroll");
        assertEquals("You joined Fly Fishing Club", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(main).contains("Membership: active"));
        tap(main, "Withdraw");
        assertEquals("You left Fly Fishing Club", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(main).contains("Membership required"));

        tap(main, "Our Outfitter");
        assertTrue(visibleTexts(main).contains("Peak Outfitters"));
        tap(main, "Follow");
        assertEquals("You now follow Peak Outfitters", ShadowToast.getTextOfLatestToast());
        // Following stores user id 1 in the members array of retail record 31.
        assertTrue(app.backend.findById("retails", 31).getAsJsonArray("members").contains(new JsonPrimitive(1)));
        assertTrue(visibleTexts(main).contains("Membership: active"));
    }

    @Test
    public void leavingAClubTheUserIsNotInShowsTheBackendsMessage() {
        // User 1 is not a member of club 21 at the start. The withdraw request fails, and its
        // message from the backend is shown as a dialog.
        button("club", 21, "Withdraw", "smart-button:action").addProperty("action", "club:enroll:cancel");
        Activity main = open(1, "Clubs");
        tap(main, "Fly Fishing Club");
        tap(main, "Withdraw");
        assertEquals("You are not a member of Fly Fishing Club", dialogMessage());
    }

    /** Opens the place's details and then its booking calendar through the button of this title */
    private Activity bookingCalendar(int userId, String place, String button) {
        // The visible weeks are set after sign-in so that they override the profile's value. Four
        // weeks cover the dates a week ahead that the tests use. follow returns the detail
        // activity started by the button.
        Activity main = open(userId, "Parks & Amenities");
        // kept at sign-in from the user's profile
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setVisible_place_calendar_weeks(4);
        tap(main, place);
        tap(main, button);
        return app.follow(main);
    }

    private static LocalDate pavilionDay() {
        // A week ahead, moved on to Monday when it falls on a Sunday, so the tests never book the
        // pavilion on a Sunday.
        LocalDate date = LocalDate.now().plusDays(7);
        if (date.getDayOfWeek() == DayOfWeek.SUNDAY) {
            date = date.plusDays(1);
        }
        return date;
    }

    // the pavilion's options screen for its 8 to 10 slot on the given day
    private Activity pavilionOptions(LocalDate date) {
        // User 2 books the pavilion, place 12, through a place-reservation button whose place_id
        // points at that same place.
        button("place", 12, "Reserve a Time", "smart-button:place-reservation").addProperty("place_id", "12");
        Activity detail = bookingCalendar(2, "Picnic Pavilion", "Reserve a Time");
        pickDay(detail, date);
        tap(detail, "Reserve 8:00 AM - 10:00 AM");
        return detail;
    }

    private void book(int placeId, int userId, LocalDate date, String time) {
        // Puts an approved booking straight into the place record, without going through the app.
        // It is a free booking with no service, and its time is given as "HH:mm". The bookings
        // array is created on the first use.
        JsonObject booking = JsonParser.parseString("{\"state\": \"approved\", \"service_id\": null, \"amount\": 0}").getAsJsonObject();
        booking.addProperty("id", app.backend.newId());
        booking.addProperty("user_id", userId);
        booking.addProperty("date", date.toString());
        booking.addProperty("time", time);
        JsonObject place = app.backend.findById("places", placeId);
        if (!place.has("bookings")) {
            place.add("bookings", new JsonArray());
        }
        place.getAsJsonArray("bookings").add(booking);
    }

    @Test
    public void freeSlotIsReservedAndCancelledFromTheCalendar() {
        // The date is a week ahead, inside the four visible weeks, so its cell can be tapped.
        Activity detail = bookingCalendar(1, "Community Garden Plots", "Book");
        LocalDate date = LocalDate.now().plusDays(7);
        pickDay(detail, date);
        assertTrue(shown(detail) instanceof PAReservationFragment);

        tap(detail, "Reserve 7:00 AM - 8:00 AM");
        // The reservation request names the place, the ISO date and the slot's start time.
        assertTrue(app.backend.requests.contains("POST places/13/reservations/" + date + "/07:00"));
        assertEquals(string(R.string.reservationApproved), ShadowToast.getTextOfLatestToast());
        tap(detail, "Cancel 7:00 AM - 8:00 AM");
        assertEquals(string(R.string.reservationCanceled), ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(detail).contains("Reserve 7:00 AM - 8:00 AM"));
        assertFalse(app.backend.findById("places", 13).getAsJsonArray("bookings").iterator().hasNext());
    }

    @Test
    public void leavingBeforeTheReservationIsAnsweredStillReserves() {
        Activity main = open(1, "Parks & Amenities");
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setVisible_place_calendar_weeks(4);
        tap(main, "Community Garden Plots");
        tap(main, "Book");
        // Builds the detail activity from the started intent, instead of following it, so the test
        // holds its controller and can destroy it.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        app.settle();
        LocalDate date = LocalDate.now().plusDays(7);
        pickDay(controller.get(), date);
        // Clicked without settling, so the reservation is still unanswered when the activity is
        // left and destroyed. The settle afterwards lets the pending request finish, and the toast
        // and the stored booking must still appear.
        AppRunner.findText(controller.get().getWindow().getDecorView(), "Reserve 7:00 AM - 8:00 AM").performClick();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        app.settle();
        assertEquals(string(R.string.reservationApproved), ShadowToast.getTextOfLatestToast());
        assertEquals(date.toString(), app.backend.findById("places", 13).getAsJsonArray("bookings").get(0).getAsJsonObject().get("date").getAsString());
    }

    @Test
    public void anOptionTakenBackIsNeitherPaidNorReserved() {
        Activity detail = pavilionOptions(pavilionDay());
        // The parent of the Grill label is the option row that holds its minus button and count.
        View grill = (View) AppRunner.findText(detail.getWindow().getDecorView(), "Grill").getParent();
        // The Grill count drops to 0. With the grill the amount is $40.00, as in the next test;
        // without it the amount is $25.00, so the grill adds $15.00. The booking then stores 2500
        // with Grill set to 0.
        grill.findViewById(R.id.imgMinus).performClick();
        assertEquals("0", ((TextView) grill.findViewById(R.id.txtCount)).getText().toString());
        app.click(detail, R.id.fragment_recurring_search_confirm_reservation);
        app.click(detail, R.id.fragment_confirm_reservation);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("$25.00", ((TextView) payment.findViewById(R.id.fragment_payment_tv_amount)).getText().toString());
        payment.findViewById(R.id.fragment_payment_btn_reserve).performClick();
        app.settle();
        JsonObject booking = app.backend.findById("places", 12).getAsJsonArray("bookings").get(0).getAsJsonObject();
        assertEquals("2500 {\"Grill\":0}", booking.get("amount") + " " + booking.get("options"));
    }

    @Test
    public void optionsAndAmountArePaidWithTheSavedCard() {
        LocalDate date = pavilionDay();
        Activity detail = pavilionOptions(date);
        assertTrue(shown(detail) instanceof ParkReservationFragment);
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("Guests", "Grill")));
        app.click(detail, R.id.fragment_recurring_search_confirm_reservation);
        app.click(detail, R.id.fragment_confirm_reservation);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("$40.00", ((TextView) payment.findViewById(R.id.fragment_payment_tv_amount)).getText().toString());
        // User 2's saved card is shown as the payment source. The booking records it as card_id,
        // and the booking waits as pending.
        assertEquals("visa 4242", ((TextView) payment.findViewById(R.id.fragment_payment_tv_source)).getText().toString());
        payment.findViewById(R.id.fragment_payment_btn_reserve).performClick();
        app.settle();

        JsonObject booking = app.backend.findById("places", 12).getAsJsonArray("bookings").get(0).getAsJsonObject();
        // The amount is stored in cents: 4000 for the $40.00 shown, with the grill's count of 1
        // kept in options.
        assertEquals(date + " 08:00 pending 4000 ccof:501 {\"Grill\":1}", booking.get("date").getAsString() + " "
                + booking.get("time").getAsString() + " " + booking.get("state").getAsString() + " " + booking.get("amount")
                + " " + booking.get("card_id").getAsString() + " " + booking.get("options"));
        assertEquals(string(R.string.reservationSucess), ShadowToast.getTextOfLatestToast());
        // back on the timetable, the slot now the user's; back again leaves the booking screens
        assertTrue(shown(detail) instanceof PAReservationFragment);
        assertTrue(visibleTexts(detail).contains("Cancel 8:00 AM - 10:00 AM"));
        detail.onBackPressed();
        // A second back press leaves the booking screens and finishes the detail activity.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void bookedSlotsAndDaysAreRefused() {
        LocalDate date = LocalDate.now().plusDays(7);
        // Keeps date and full in one month so that one showMonth shows both. A date on the last
        // day of a month moves to the 1st, and full becomes the 2nd.
        if (date.plusDays(1).getMonth() != date.getMonth()) {
            date = date.plusDays(1);
        }
        LocalDate full = date.plusDays(1);
        // Hours 7 to 18 give twelve bookings, "07:00" to "18:00". Filling every slot of the day
        // disables its calendar cell.
        for (int hour = 7; hour < 19; hour++) {
            book(13, 2, full, String.format(Locale.US, "%02d:00", hour));
        }
        // A single booking by another user leaves the day enabled but disables its 7:00 slot.
        book(13, 2, date, "07:00");
        Activity detail = bookingCalendar(1, "Community Garden Plots", "Book");
        showMonth(detail, date);
        CalendarView calendar = detail.findViewById(R.id.fragment_calender_cv);
        assertFalse(dayCell(calendar, full).isEnabled());
        assertTrue(dayCell(calendar, date).isEnabled());
        dayCell(calendar, date).performClick();
        app.settle();

        // another's booking: shown, not to be tapped
        assertFalse(AppRunner.findText(detail.getWindow().getDecorView(), "7:00 AM - 8:00 AM").isEnabled());
        // The 8:00 booking is added after the timetable loaded. The screen still offers the slot,
        // and the backend's refusal appears as a dialog.
        book(13, 2, date, "08:00");
        tap(detail, "Reserve 8:00 AM - 9:00 AM");
        assertEquals("This time is already reserved", dialogMessage());
    }

    @Test
    public void placeTimesCompareByTheHourOfTheDay() {
        // a morning time has passed in the afternoon; noon has not passed in the morning
        boolean afternoon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
        // Only the hour of the day decides the expected result. In the afternoon "11:59" has
        // passed; in the morning "12:00" has not.
        assertEquals(afternoon, OPA.isEalierThanNow(afternoon ? "11:59" : "12:00"));
    }
}
