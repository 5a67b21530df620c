/*
 * Robolectric tests that sign Ana in, open the home screen and press smart buttons by their title.
 * They check which fragment, activity, dialog or outside intent each press leads to, and which
 * requests the backend replacement recorded. press is the core helper, and pressOnFeed,
 * pressOnScreen and pressInChat differ only in which RecyclerView they hand it. press binds each
 * row itself, clicks the titled view, then drains the started-activity queue: it starts intents
 * that name a component through AppRunner and collects the rest in the intents list, which tests
 * read by position. The tall screen qualifier on the class keeps long lists laid out, so code that
 * reads row views at a given position can find them.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.shown;
import static com.quadazo.spanishpeaks.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.SignUpFollowActivity;
import com.quadazo.spanishpeaks.fragment.ChatFragment;
import com.quadazo.spanishpeaks.fragment.EventDetailFragment;
import com.quadazo.spanishpeaks.fragment.ImageGalleryFragment;
import com.quadazo.spanishpeaks.fragment.ImageSliderFragment;
import com.quadazo.spanishpeaks.fragment.PADetailsFragment;
import com.quadazo.spanishpeaks.fragment.PAFragment;
import com.quadazo.spanishpeaks.fragment.PaymentFragment;
import com.quadazo.spanishpeaks.fragment.RecurringDetailFragment;
import com.quadazo.spanishpeaks.fragment.RecurringFragment;
import com.quadazo.spanishpeaks.fragment.RecurringSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * J26, J29-J31: smart buttons of every kind from the feed, places, events, users, chats and dialogs; server actions and
 * their hints; the gallery, links, file downloads, calls, mails and texts
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SmartButtonsTest {
    /**
     * Replaced in setUp for every test and stopped in tearDown, so backend data and recorded
     * requests don't carry over from one test to the next; JUnit also builds a new test instance
     * per method, so the intents list starts empty each time.
     */
    private AppRunner app;
    /** The intents without a component (dialer, maps ...) the app started */
    private final List<Intent> intents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    /**
     * JUnit runs this after each test whether it passed or failed, so a failing assertion still
     * stops the runner.
     */
    @After
    public void tearDown() {
        app.stop();
    }

    /** Signs Ana in and returns the home screen showing the feed */
    private Activity feed() {
        // Signing in must come before launch: as SplashActivityTest shows, a launch with nothing
        // saved lands on StartupActivity, not MainActivity.
        app.signIn(1);
        return app.launch();
    }

    /** Presses the smart button of this title in the list (binding its row as the list would) and lets the app settle */
    private Activity press(Activity activity, RecyclerView list, String title) {
        // Each row is created and bound through the adapter instead of being read from the
        // laid-out list, so a button is found even when its row would be off screen; every
        // position gets a holder of that position's own view type.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Only this row is searched, and rows are tried from position 0, so if two rows hold
            // the same title the earlier one is pressed.
            View view = AppRunner.find(holder.itemView, title);
            if (view != null) {
                view.performClick();
                app.settle();
                Intent next;
                // getNextStartedActivity removes each intent as it returns it, so the loop empties
                // the whole queue and an intent from an earlier press can't be taken for this one.
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    // An intent without a component (dial, geo, sms, chooser) is only recorded, in
                    // order; in linkCallEmailAndTextButtons the dial, mail and text presses fill
                    // positions 0, 1 and 2.
                    if (next.getComponent() == null) {
                        intents.add(next);
                    } else {
                        // The activity that app.start returns replaces the one handed in, so a
                        // press that opens DetailActivity gives the caller that activity; if
                        // several such intents were queued, the last one started is returned.
                        activity = app.start(next);
                    }
                }
                // With no component intent queued, the caller gets back the same activity it
                // passed, so it can keep pressing on that screen.
                return activity;
            }
        }
        // The message lists every visible text of every row, as titles builds it, to show what was
        // on offer instead.
        throw new AssertionError("no button \"" + title + "\" in " + titles(list));
    }

    /** Presses a smart button of the feed */
    private Activity pressOnFeed(Activity main, String title) {
        return press(main, main.findViewById(R.id.recyclerSmartbutton), title);
    }

    /** Presses a smart button of the screen on top (the one list of them it shows) */
    private Activity pressOnScreen(Activity activity, String title) {
        return press(activity, smartButtons(shown(activity).getView()), title);
    }

    private static RecyclerView smartButtons(View view) {
        // Ids are tried in this order and the first one found in the view wins, so a view holding
        // more than one of these lists gives the earlier one here.
        for (int id : new int[]{R.id.fragment_pa_details_rv_smartbutton, R.id.event_detail_rv_smartbutton, R.id.rvSmartbutton, R.id.recyclerSmartbutton}) {
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        throw new AssertionError("no smart buttons on " + view);
    }

    /**
     * Rows are bound the same way press binds them, and each row adds all of its visible non-empty
     * texts, so the result is one flat list of strings and a row can add several of them (the help
     * center greeting next to its topics).
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collect(holder.itemView, titles);
        }
        return titles;
    }

    private static void collect(View view, List<String> texts) {
        // Only the view's own visibility flag is read, not its parents', and empty texts are
        // skipped; the walk adds a view's text before it visits its children.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Back to the feed */
    private void back(Activity main) {
        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back-stack entry,
        // however deep the navigation went. Dialogs and other activities are left alone, which is
        // why the tests dismiss dialogs and finish DetailActivity themselves.
        app.settle();
    }

    /** Taps what is clickable in the list row showing this text */
    private void tapRow(Activity activity, String text) {
        // findText searches the whole window, so the first view with this text is used, wherever
        // it sits.
        View row = AppRunner.findText(activity.getWindow().getDecorView(), text);
        // The climb stops at the row, the direct child of an AdapterView or RecyclerView, so the
        // text must sit inside such a list.
        while (!(row.getParent() instanceof android.widget.AdapterView) && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The row must hold a view with a click listener, since clickable gives null when none is
        // found.
        clickable(row).performClick();
        app.settle();
    }

    /**
     * Depth-first, with the view itself checked before its children, so the outermost and earliest
     * clickable view is returned, or null if nothing in the subtree has a listener.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pressInChat(Activity activity, String title) {
        // Searches the shown fragment's recycler_view, where the chat's messages offer their
        // buttons, instead of one of the lists smartButtons knows; the activity that press returns
        // is dropped.
        press(activity, shown(activity).getView().findViewById(R.id.recycler_view), title);
    }

    private static long count(List<String> requests, String request) {
        // Counts exact matches, for requests that may be sent more than once, such as POST
        // events/8/subscription expected once and later twice.
        return requests.stream().filter(request::equals).count();
    }

    private static Dialog dialog() {
        // getLatestDialog still returns a dialog after it is dismissed; the isShowing check makes
        // null mean that no dialog is up, which accessCodeAndCheckInAnswerWithHints asserts after
        // tapping cancel.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * A dialog must be showing, since the decor view is read from whatever dialog() returns.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void navigationButtonsOpenTheirScreens() {
        Activity main = feed();
        pressOnFeed(main, "Trailhead Park");
        assertTrue(shown(main) instanceof PADetailsFragment);
        assertTrue(visibleTexts(main).contains("Start of the Wahatoya trail"));
        back(main);
        pressOnFeed(main, "Fly Fishing Club");
        assertTrue(visibleTexts(main).contains("Outings on the Cucharas River"));
        back(main);
        pressOnFeed(main, "Barn Dance");
        assertTrue(shown(main) instanceof EventDetailFragment);
        assertTrue(visibleTexts(main).contains("Live country band"));
        back(main);
        pressOnFeed(main, "This Week at the Ranch");
        assertTrue(shown(main) instanceof RecurringFragment);
        // backend.requests holds one "METHOD path" string per call, so the recurring screen is
        // shown to have loaded its event list.
        assertTrue(app.backend.requests.contains("GET events/list"));
        back(main);
        pressOnFeed(main, "Parks & Trails");
        assertTrue(shown(main) instanceof PAFragment);
        List<String> texts = visibleTexts(main);
        // The places list is checked for the entries it should show and for Fitness Center, which
        // it must leave out.
        assertTrue(texts.containsAll(List.of("Trailhead Park", "Lakeside Pool", "Community Garden Plots")));
        assertFalse(texts.contains("Fitness Center"));
        back(main);
        pressOnFeed(main, "Ranch Staff");
        // The staff button and, later, the residents button each show a dialog listing only their
        // own kind of user: Cora appears only among the staff and Ben only among the residents.
        assertTrue(dialogTexts().contains("Cora Diaz"));
        assertFalse(dialogTexts().contains("Ben Carter"));
        dialog().dismiss();
        // No back is needed here: the dialog was dismissed by hand, and this press changes the
        // feed's own event list instead of opening a new screen.
        pressOnFeed(main, "Family Weekend");
        List<String> events = visibleTexts(main.findViewById(R.id.fragment_feed_listview));
        assertTrue(events.containsAll(List.of("Elk Viewing Tour", "Welcome Reception")));
        assertFalse(events.contains("Barn Dance"));
        app.openMenu(main, "Neighbors");
        pressOnScreen(main, "Residents");
        assertTrue(dialogTexts().contains("Ben Carter"));
        assertFalse(dialogTexts().contains("Cora Diaz"));
    }

    @Test
    public void reservationAndPaymentButtons() {
        Activity main = feed();
        // The press starts DetailActivity through an intent with a component, so press returns it
        // and its extras can be read.
        Activity detail = pressOnFeed(main, "Book the Picnic Pavilion");
        assertEquals("calendarEvent", detail.getIntent().getStringExtra("type"));
        assertEquals("12", detail.getIntent().getStringExtra("id"));
        // Finished here rather than popped with back, since back only clears fragments of the main
        // activity.
        detail.finish();
        pressOnFeed(main, "Elk Viewing Tour Seats");
        assertTrue(shown(main) instanceof RecurringSearchFragment);
        back(main);
        pressOnFeed(main, "Trail Fund Donation");
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("PaymentFragment") instanceof PaymentFragment);
        // Location and camera are granted before the press, and the test then only checks that
        // places were requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        pressOnFeed(main, "Explore Around You");
        assertTrue(app.backend.requests.contains("GET places"));
    }

    @Test
    public void requestButtonsReachTheChat() {
        Activity main = feed();
        pressOnFeed(main, "Guest Passes");
        assertTrue(shown(main) instanceof ChatFragment);
        assertTrue(visibleTexts(main).containsAll(List.of("Request a Guest Pass", "Guest Pass Rules", "Call the Gatehouse")));
        back(main);
        // This press opens the chat in its own activity, and the request it created is the newest
        // entry in the backend's user_requests list.
        Activity chat = pressOnFeed(main, "Contact the Ranch Office");
        JsonObject started = lastRequest();
        assertEquals(514, started.get("smart_button_id").getAsInt());
        assertEquals(started.get("id").getAsString(), chat.getIntent().getStringExtra("id"));
        assertEquals("smart-button:admin-request", chat.getIntent().getStringExtra("modelType"));
        assertTrue(chat.getIntent().getBooleanExtra("respondable", false));
        assertTrue(chat.getIntent().getBooleanExtra("showBack", false));
        assertTrue(shown(chat) instanceof ChatFragment);
        chat.finish();
        // Each pair is a title and the smart_button_id expected on the request it creates;
        // getAsString reads the numeric JSON id 511 as "511", so the two can be compared as
        // strings.
        String[][] kinds = {{"Tonight's Menus", "511"}, {"Find a Local Service", "512"}, {"Report a Maintenance Issue", "513"}};
        for (String[] kind : kinds) {
            pressOnFeed(main, kind[0]);
            assertEquals(kind[1], lastRequest().get("smart_button_id").getAsString());
            assertTrue(kind[0], shown(main) instanceof ChatFragment);
            // These chats open inside the main activity, and they get the request id as the param1
            // argument rather than as an intent extra.
            assertEquals(lastRequest().get("id").getAsString(), shown(main).getArguments().getString("param1"));
            back(main);
        }
    }

    private JsonObject lastRequest() {
        // The newest request is the last element; an empty list makes the get throw
        // IndexOutOfBoundsException.
        JsonArray requests = app.backend.list("user_requests");
        return requests.get(requests.size() - 1).getAsJsonObject();
    }

    @Test
    public void actionButtonsRunOnPlacesClubsAndRetailers() {
        Activity main = feed();
        pressOnFeed(main, "Fly Fishing Club");
        // Before joining, the club offers no Leave button; once left, it shows Join again, so each
        // press changes which button the club offers.
        assertFalse(titles(smartButtons(shown(main).getView())).contains("Leave the Club"));
        pressOnScreen(main, "Join the Club");
        assertTrue(app.backend.requests.contains("POST clubs/21/membership"));
        pressOnScreen(main, "Leave the Club");
        assertTrue(app.backend.requests.contains("DELETE clubs/21/membership"));
        assertTrue(titles(smartButtons(shown(main).getView())).contains("Join the Club"));
        back(main);
        pressOnFeed(main, "Peak Outfitters");
        pressOnScreen(main, "Follow Peak Outfitters");
        assertTrue(app.backend.requests.contains("POST retails/31/membership"));
        pressOnScreen(main, "Unfollow Peak Outfitters");
        assertTrue(app.backend.requests.contains("DELETE retails/31/membership"));
        // The marketplace sign-up opens in its own activity and gets the retailer id 31 as its
        // retail_Id extra.
        Activity signUp = pressOnScreen(main, "Sign Up for Member Offers");
        assertTrue(signUp instanceof SignUpFollowActivity);
        assertEquals("31", signUp.getIntent().getStringExtra("retail_Id"));
        signUp.finish();
    }

    @Test
    public void actionButtonsRunOnEvents() {
        Activity main = feed();
        pressOnFeed(main, "Barn Dance");
        pressOnScreen(main, "Directions to the Big Barn");
        // Reading positions 0 and 1 works only because intents starts empty in each test and these
        // two presses are the first ones here that start intents without a component.
        assertEquals("geo", intents.get(0).getData().getScheme());
        pressOnScreen(main, "Add to My Calendar");
        assertEquals(Intent.ACTION_INSERT, intents.get(1).getAction());
        pressOnScreen(main, "Reserve a Spot");
        assertTrue(shown(main) instanceof RecurringSearchFragment);
        back(main);
        app.openMenu(main, "Programming");
        tapRow(main, "Hiking Club");
        assertTrue(shown(main) instanceof RecurringDetailFragment);
        pressOnScreen(main, "I'm Interested");
        // Counting instead of contains: Interested sends exactly one POST for event 8, and
        // enrolling later sends a second POST to the same path, making two.
        assertEquals(1, count(app.backend.requests, "POST events/8/subscription"));
        pressOnScreen(main, "No Longer Interested");
        assertEquals(1, count(app.backend.requests, "DELETE events/8/subscription"));
        pressOnScreen(main, "Enroll in the Hiking Club");
        assertEquals(2, count(app.backend.requests, "POST events/8/subscription"));
    }

    @Test
    public void serverActionShowsItsItemsAndRunsAgainWithTheTypedText() {
        Activity main = feed();
        pressOnFeed(main, "Help Center");
        View help = shown(main).getView();
        assertTrue(titles(help.findViewById(R.id.recycler_view)).containsAll(List.of(
                "Hi Ana, how can we help? Search the help center below or pick a topic.", "Model home tours", "Guest passes")));
        ((EditText) help.findViewById(R.id.edtChatText)).setText("broken light");
        // Sending the typed text runs the server action again, and the results open in the
        // activity that app.follow returns, with the zendesk_search type extra.
        help.findViewById(R.id.imgSend).performClick();
        app.settle();
        Activity results = app.follow(main);
        assertEquals("zendesk_search", results.getIntent().getStringExtra("type"));
        RecyclerView items = shown(results).getView().findViewById(R.id.recycler_view);
        assertTrue(titles(items).containsAll(List.of("Maintenance requests: Report a broken light, a leak or trail damage"
                + " and the maintenance team follows up.", "Report a Maintenance Issue")));
        // Checked on the joined string, so Guest passes must not appear even as part of a longer
        // text.
        assertFalse(titles(items).toString().contains("Guest passes"));
    }

    @Test
    public void accessCodeAndCheckInAnswerWithHints() {
        Activity main = feed();
        pressOnFeed(main, "Tour the Aspen Model Home");
        // The press itself created the access code, so the first entry of the backend's
        // access_codes list is the code the dialog must show in bold.
        String code = app.backend.list("access_codes").get(0).getAsJsonObject().get("code").getAsString();
        assertTrue(dialogTexts().contains("Access code for The Aspen Model Home"));
        WebView html = dialog().findViewById(R.id.view_accesscode_dialog_item_wv);
        assertTrue(shadowOf(html).getLastLoadData().data.contains("<b>" + code + "</b>"));
        press(main, dialog().findViewById(R.id.view_accesscode_dialog_item_rv_smartbtn), "I Have Left The Aspen Model Home");
        assertTrue(dialogTexts().contains("Thanks for visiting The Aspen Model Home"));
        // Pressing the leave button inside the dialog both changes the dialog text and empties
        // access_codes.
        assertEquals(0, app.backend.list("access_codes").size());
        dialog().findViewById(R.id.view_accesscode_dialog_item_iv_cancel).performClick();
        app.settle();
        assertEquals(null, dialog());

        pressOnFeed(main, "Trailhead Park");
        pressOnScreen(main, "Check In at the Trailhead");
        assertTrue(dialogTexts().contains("Checked in at Trailhead Park"));
        // The number of GET smart_buttons calls is taken before cancel, so the assertion below
        // proves that closing the check-in dialog loads the buttons exactly once more.
        long loads = count(app.backend.requests, "GET smart_buttons");
        dialog().findViewById(R.id.view_accesscode_dialog_item_iv_cancel).performClick();
        app.settle();
        assertEquals(loads + 1, count(app.backend.requests, "GET smart_buttons"));
    }

    @Test
    public void buttonsPressedInsideDetailActivityRun() {
        // Storage is granted up front, so HOA Rules downloads straight away, unlike
        // fileDownloadAsksForStorageThenDownloadsAndShowsTheDocument, where the press first asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = feed();
        pressOnFeed(main, "Help Center");
        View help = shown(main).getView();
        ((EditText) help.findViewById(R.id.edtChatText)).setText("model documents services guest maintenance");
        help.findViewById(R.id.imgSend).performClick();
        app.settle();
        Activity results = app.follow(main);
        RecyclerView items = shown(results).getView().findViewById(R.id.recycler_view);
        press(results, items, "Report a Maintenance Issue");
        press(results, items, "Find a Local Service");
        // Maintenance and service each create one user request, and the HOA Rules download below
        // adds a third along with its single download.
        assertEquals(2, count(app.backend.requests, "POST user_requests"));
        press(results, items, "Tour the Aspen Model Home");
        assertTrue(dialogTexts().contains("Access code for The Aspen Model Home"));
        dialog().dismiss();
        press(results, items, "HOA Rules");
        assertEquals(1, shadowOf((DownloadManager) results.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(3, count(app.backend.requests, "POST user_requests"));
        results.finish();
        back(main);
        // the buttons of a chat shown in DetailActivity
        Activity chat = pressOnFeed(main, "Contact the Ranch Office");
        String id = lastRequest().get("id").getAsString();
        // In the chat's DetailActivity a request button updates the request with a PUT, Undo posts
        // to its run/undo path, and cancelling sends a second PUT that leaves the request closed.
        pressInChat(chat, "Gate or Access Problem");
        assertEquals(1, count(app.backend.requests, "PUT user_requests/" + id));
        pressInChat(chat, "Undo");
        assertEquals(1, count(app.backend.requests, "POST user_requests/" + id + "/run/undo"));
        pressInChat(chat, "Cancel This Request");
        assertEquals(2, count(app.backend.requests, "PUT user_requests/" + id));
        assertTrue(lastRequest().get("closed").getAsBoolean());
    }

    @Test
    public void galleryShowsItsThumbnailsAndSlidesThroughTheImages() {
        Activity main = feed();
        pressOnFeed(main, "Ranch Photos");
        assertTrue(shown(main) instanceof ImageGalleryFragment);
        RecyclerView grid = shown(main).getView().findViewById(R.id.recycler_view);
        // Three images give three thumbnails, each of which must be fetched from the backend files
        // path.
        assertEquals(3, grid.getAdapter().getItemCount());
        for (String thumbnail : new String[]{"elk-meadow-thumb.png", "big-barn-thumb.png", "wahatoya-trail-thumb.png"}) {
            app.awaitRequest("GET files/" + thumbnail, 1);
        }
        // Tapping the second thumbnail opens the slider at position 1, and the pager still holds
        // all three images.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv_image).performClick();
        app.settle();
        assertTrue(shown(main) instanceof ImageSliderFragment);
        ViewPager pager = shown(main).getView().findViewById(R.id.vpImageSlider);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        for (String image : new String[]{"big-barn.png", "elk-meadow.png", "wahatoya-trail.png"}) {
            app.awaitRequest("GET files/" + image, 1);
        }
    }

    @Test
    public void linkCallEmailAndTextButtons() {
        Activity main = feed();
        pressOnFeed(main, "Ranch Newsletter");
        WebView viewer = dialog().findViewById(R.id.wv_doc_viewer);
        // The viewer loads the file from the backend's own base URL plus the files path.
        assertEquals(app.backend.url() + "files/newsletter.html", shadowOf(viewer).getLastLoadedUrl());
        dialog().findViewById(R.id.iv_cancel).performClick();
        pressOnFeed(main, "Call the Ranch Office");
        assertEquals(Intent.ACTION_DIAL, intents.get(0).getAction());
        assertEquals("tel:719-555-0100", intents.get(0).getDataString());
        pressOnFeed(main, "Email the Ranch Office");
        // The mail press records a chooser, so the SENDTO intent is read from its EXTRA_INTENT; in
        // the mailto URI @ is encoded as %40 and the spaces of the subject, which is the button
        // title, as %20.
        Intent mail = intents.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office%40spanishpeaks.example?subject=Email%20the%20Ranch%20Office", mail.getDataString());
        pressOnFeed(main, "Text the Gatehouse");
        assertEquals(Intent.ACTION_VIEW, intents.get(2).getAction());
        assertEquals("sms:719-555-0110", intents.get(2).getDataString());
    }

    @Test
    public void fileDownloadAsksForStorageThenDownloadsAndShowsTheDocument() {
        Activity main = feed();
        pressOnFeed(main, "HOA Rules");
        // Without storage granted, the press asks for it and nothing is downloaded yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric doesn't answer permission requests, so the test grants the permission and
        // then hands the result to the activity with the request code it asked with.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        app.settle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(app.backend.url() + "files/hoa-rules.pdf", request.getUri().toString());
        // Runs of slashes are collapsed before checking the end of the path, so a doubled
        // separator can't fail the match.
        assertTrue(request.getDestination().getPath().replaceAll("/+", "/").endsWith("/Download/RanchLife/hoa-rules.pdf"));
        // the user does something else before the download completes
        back(main);
        pressOnFeed(main, "Call the Ranch Office");
        // Completion is broadcast after the user has gone back and pressed another button, and the
        // document viewer dialog still opens for the PDF.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        app.settle();
        WebView viewer = dialog().findViewById(R.id.wv_doc_viewer);
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=" + app.backend.url() + "files/hoa-rules.pdf",
                shadowOf(viewer).getLastLoadedUrl());
    }

    @Test
    public void aWorkflowRequestsDownloadIsConfirmed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = feed();
        pressOnFeed(main, "HOA Rules");
        // the download starts a workflow request whose chat offers the file as a button of that request
        JsonObject started = lastRequest();
        assertTrue(started.get("is_workflow").getAsBoolean());
        // The request's second message carries the file button; the test adds a user_request with
        // is_workflow to that button so it is offered as a button of this request.
        JsonObject offered = started.getAsJsonArray("messages").get(1).getAsJsonObject().getAsJsonObject("smart_button");
        offered.add("user_request", JsonParser.parseString("{\"id\": " + started.get("id") + ", \"is_workflow\": true}"));
        back(main);
        pressOnFeed(main, "HOA Rules");
        pressInChat(main, "HOA Rules");
        // Three downloads in all: the first press, the second press on the feed and the press in
        // the chat, of which only the chat press confirms the download once.
        assertEquals(3, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(1, count(app.backend.requests, "POST user_requests/" + started.get("id") + "/confirm_download"));
        assertEquals("[524]", started.get("confirmed_downloads").toString());
    }
}
