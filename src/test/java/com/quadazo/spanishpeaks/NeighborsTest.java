/*
 * Exercises the neighbours screens (full list, followed and follower lists, the search dialog,
 * role-filtered smart buttons) and a neighbour's detail with its mail, dial and map intents and
 * its follow toggle. Tests first edit the fake backend's JSON tables through app.backend.list and
 * user, then open the screen with openNeighbors and drive it with tap, which finds a text, climbs
 * to its nearest clickable ancestor and settles. Results are read from visible texts, from intents
 * the shadow application recorded, and from the backend's tables and request log. The last test
 * uses FollowingUsersAdapter directly and waits on its asynchronous filter with a latch.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.findText;
import static com.quadazo.spanishpeaks.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.FollowingUsersAdapter;
import com.quadazo.spanishpeaks.fragment.FollowingFragment;
import com.quadazo.spanishpeaks.fragment.NeighborDetailFragment;
import com.quadazo.spanishpeaks.model.FollowingUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J21-J22: neighbours (all, followed, following me, search, role buttons) and a neighbour's details */
@RunWith(RobolectricTestRunner.class)
public class NeighborsTest {
    private AppRunner app;
    /**
     * Set by openNeighbors; tap(String) and shown read it, so they only work after openNeighbors.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Signs the user in and opens Neighbors from the menu */
    private void openNeighbors(int userId) {
        app.signIn(userId);
        main = (MainActivity) app.launch();
        app.openMenu(main, "Neighbors");
    }

    /** Taps the shown text (or the row holding it) inside the view and lets the app settle */
    private void tap(View root, String text) {
        View view = findText(root, text);
        // On failure the message lists every visible text under the root.
        assertTrue(text + " not in " + visibleTexts(root), view != null);
        // A text usually sits inside a row that owns the click listener, so the loop climbs
        // parents until it reaches one with a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    private void tap(String text) {
        tap(main.getWindow().getDecorView(), text);
    }

    /**
     * Reads whichever fragment currently fills the home's full container.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(main.getFullContainerId());
    }

    private JsonObject user(int id) {
        // Looks the user up in the backend's users table, with the id given as a string.
        return app.backend.find("users", "id", String.valueOf(id));
    }

    private static Intent nextIntent() {
        // Robolectric removes each intent as it hands it out, so each call returns the next one
        // and calls must follow the taps in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void neighboursAllFollowedFollowersSearchAndRoleButton() {
        // User 3 following user 1 gives user 1 exactly one follower, shown as "1 Follower".
        user(3).getAsJsonArray("following").add(1);
        // A listing button with user_role_id "2" must list only users of that role; the dialog
        // later shows user 3 with "staff" and not user 2.
        app.backend.list("smart_buttons").add(JsonParser.parseString("{\"id\": 9101, \"scope\": \"Users\", "
                + "\"title\": \"Staff Directory\", \"type\": \"smart-button:user-listing\", \"user_role_id\": \"2\"}"));
        openNeighbors(1);
        List<String> all = visibleTexts(main);
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Ben Carter", "Cora Diaz", "1 Follower", "Staff Directory")));
        // Two users in the backend must not appear in user 1's full list.
        assertFalse(all.contains("Ana Ortiz") || all.contains("Dan Ellis"));

        tap("Members You Are Following");
        // The followed list shows user 2, whom user 1 already follows, and leaves out user 3.
        assertTrue(visibleTexts(main).contains("Ben Carter") && !visibleTexts(main).contains("Cora Diaz"));
        main.onBackPressed();
        app.settle();
        tap("Members Following You");
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Ben Carter", "Cora Diaz")));
        // Both lists are fetched under user 1's id.
        assertTrue(app.backend.requests.containsAll(Arrays.asList("GET users/1/followings", "GET users/1/followers")));
        main.onBackPressed();
        app.settle();

        tap("Search Members");
        Dialog search = ShadowDialog.getLatestDialog();
        ListView found = search.findViewById(R.id.rv_search_neighbor);
        ((EditText) search.findViewById(R.id.view_search_edt_search)).setText("zzz");
        // settle lets the filter publish its result: "zzz" matches nobody, and "cor" matches
        // exactly one row.
        app.settle();
        assertEquals(0, found.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.view_search_edt_search)).setText("cor");
        app.settle();
        assertEquals(1, found.getAdapter().getCount());
        // The search dialog is dismissed so that the next tap searches the home's views again.
        search.dismiss();

        tap("Staff Directory");
        // The staff list opens in a dialog, so its texts are read from that dialog's window.
        List<String> staff = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(staff.toString(), staff.containsAll(Arrays.asList("Cora Diaz", "staff")) && !staff.contains("Ben Carter"));
    }

    @Test
    public void neighbourDetailShowsWhatIsSharedFollowsCallsMailsAndMaps() {
        // A phone button with scope "User" appears on a neighbour's detail screen, and tapping it
        // dials its own number.
        app.backend.list("smart_buttons").add(JsonParser.parseString("{\"id\": 9102, \"scope\": \"User\", "
                + "\"title\": \"Call the Office\", \"type\": \"smart-button:phone\", \"phone\": \"719-555-0100\"}"));
        openNeighbors(1);
        tap("Cora Diaz");
        assertTrue(shown() instanceof NeighborDetailFragment);
        TextView email = main.findViewById(R.id.txtEmail);
        assertEquals("cora@spanishpeaks.example", email.getText().toString());
        // User 3 shares an email address but neither phone nor address, so those two views stay
        // hidden.
        assertFalse(main.findViewById(R.id.txtPhone).isShown() || main.findViewById(R.id.txtAddressLable).isShown());
        ((Spanned) email.getText()).getSpans(0, email.length(), ClickableSpan.class)[0].onClick(email);
        assertEquals("mailto:cora@spanishpeaks.example", nextIntent().getDataString());

        // Following returns to the following screen and adds user 3 to user 1's backend list.
        tap("Follow Neighbor");
        assertTrue(shown() instanceof FollowingFragment);
        assertTrue(user(1).getAsJsonArray("following").contains(new JsonPrimitive(3)));
        assertTrue(visibleTexts(main).contains("2 Followers"));

        tap("Ben Carter");
        // User 2's detail is the other way round: no email, but a phone number and an address that
        // can be tapped.
        assertFalse(main.findViewById(R.id.txtEmail).isShown());
        tap("719-555-0102");
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:719-555-0102", dial.getDataString());
        tap("4 Aspen Loop");
        // The address goes into the map query with its spaces encoded as %20.
        assertEquals("http://maps.google.co.in/maps?q=4%20Aspen%20Loop", nextIntent().getDataString());
        tap("Call the Office");
        assertEquals("tel:719-555-0100", nextIntent().getDataString());

        tap("Unfollow Neighbor");
        assertTrue(shown() instanceof FollowingFragment);
        // Unfollowing user 2 leaves only user 3, and the toggle request is posted under the
        // neighbour's id, not the signed-in user's.
        assertEquals("[3]", user(1).getAsJsonArray("following").toString());
        assertTrue(app.backend.requests.contains("POST users/2/toggle_following"));
    }

    @Test
    public void neighbourPickedInAChatOfTheDetailScreenShowsAndFollows() {
        // A respondable admin-request button opens a chat, and its child listing button is what
        // the chat offers for picking a role-2 user.
        app.backend.list("smart_buttons").add(JsonParser.parseString("{\"id\": 9103, \"scope\": \"Users\", "
                + "\"title\": \"Ask the Office\", \"type\": \"smart-button:admin-request\", \"is_respondable\": true, \"children\": ["
                + "{\"id\": 9104, \"title\": \"Pick a Staff Member\", \"type\": \"smart-button:user-listing\", \"user_role_id\": \"2\"}]}"));
        openNeighbors(1);
        tap("Ask the Office");
        // app.follow returns the activity that the home started.
        Activity chat = app.follow(main);
        assertTrue(chat instanceof DetailActivity);
        tap(chat.getWindow().getDecorView(), "Pick a Staff Member");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cora Diaz");
        // The picked neighbour's detail opens inside the chat activity rather than on the home.
        assertTrue(AppRunner.shown(chat) instanceof NeighborDetailFragment);
        assertEquals("cora@spanishpeaks.example", ((TextView) chat.findViewById(R.id.txtEmail)).getText().toString());
        tap(chat.getWindow().getDecorView(), "Follow Neighbor");
        assertTrue(user(1).getAsJsonArray("following").contains(new JsonPrimitive(3)));
        // After following from the chat, the indicator view is no longer shown.
        assertFalse(chat.findViewById(R.id.view_indicator).isShown());
    }

    @Test
    public void detailOfAFollowerLeftOutOfTheSearchKeepsRunning() {
        // User 4 following user 1 puts user 4 among the followers, although user 4 is left out of
        // the search.
        user(4).getAsJsonArray("following").add(1);
        openNeighbors(1);
        tap("Members Following You");
        tap("Dan Ellis");
        assertTrue(shown() instanceof NeighborDetailFragment);
        RecyclerView buttons = shown().getView().findViewById(R.id.rvSmartbutton);
        // Clicks the title of the first smart button on user 4's detail directly inside its row.
        buttons.getChildAt(0).findViewById(R.id.txtTitle).performClick();
        app.settle();
        assertTrue(shown() instanceof NeighborDetailFragment);
        // The screen stays on the detail, and user 1's following list is still only user 2.
        assertEquals("[2]", user(1).getAsJsonArray("following").toString());
    }

    @Test
    public void aSearchedNeighbourNotFollowedKeepsTheRowOfOneNotFollowed() {
        openNeighbors(1);
        tap("Search Members");
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.view_search_edt_search)).setText("cor");
        app.settle();
        TextView cora = findText(search.findViewById(R.id.rv_search_neighbor), "Cora Diaz");
        // A searched user whom user 1 does not follow is shown in the secondary text colour.
        assertEquals(main.getColor(R.color.item_secondary_text_color), cora.getCurrentTextColor());
    }

    /** Filters the adapter's list by the text, as the search does, and waits for the list filtered */
    private static void filter(FollowingUsersAdapter adapter, String text) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The filter works off the main thread and delivers its result through the main looper, so
        // the listener counts the latch down only once the looper runs.
        adapter.getFilter().filter(text, count -> done.countDown());
        // Checks the latch every 10 ms and drains the main looper in between until the filtered
        // list arrives.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSearchClearedKeepsEachNeighbourOnceAndLeavesOutARemovedOne() throws Exception {
        // The adapter is built on its own, with a listener that does nothing, so its lists can be
        // changed directly.
        FollowingUsersAdapter adapter = new FollowingUsersAdapter(RuntimeEnvironment.getApplication(), (user, editable) -> { });
        FollowingUser ben = new Gson().fromJson("{\"id\": 2, \"first_name\": \"Ben\", \"last_name\": \"Carter\"}", FollowingUser.class);
        FollowingUser cora = new Gson().fromJson("{\"id\": 3, \"first_name\": \"Cora\", \"last_name\": \"Diaz\"}", FollowingUser.class);
        adapter.addUnFollowUsers(new ArrayList<>(List.of(ben)));
        // An empty filter stands for a cleared search; user 3 is added after it, so a later
        // rebuild must not count anyone twice.
        filter(adapter, "");
        adapter.addUnFollowUsers(new ArrayList<>(List.of(cora)));
        // Two users, each listed once.
        assertEquals(2, adapter.getCount());
        adapter.removeUser(ben);
        // Filtering again after removing user 2 must not bring that user back, leaving user 3 as
        // the only row.
        filter(adapter, "");
        assertEquals(1, adapter.getCount());
        assertEquals(cora, adapter.getItem(0));
    }
}
