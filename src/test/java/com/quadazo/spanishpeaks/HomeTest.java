/*
 * Checks the home's drawer menu, navigation opened from a notification intent, and the settings
 * actions, through AppRunner, which signs a user in against a fake backend, launches activities
 * and logs each request as a "METHOD path" string. Each test gets a fresh AppRunner in setUp and
 * stops it in tearDown. menu reads the drawer's row texts in display order, so the expected list
 * is compared position by position.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.PaymentSelectionActivity;
import com.quadazo.spanishpeaks.activity.StartupActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.fragment.EventDetailFragment;
import com.quadazo.spanishpeaks.fragment.MyRanchLifeFragment;
import com.quadazo.spanishpeaks.fragment.PADetailsFragment;
import com.quadazo.spanishpeaks.fragment.PAFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10, J11: the home's menu, a notification's item, settings */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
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
     * Assumes every drawer row is a TextView and collects their texts in child order.
     */
    private static List<String> menu(MainActivity home) {
        ViewGroup list = home.findViewById(R.id.home_menu_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void menuComesFromTheBackendLessHiddenItemsAndOpensItsScreen() {
        app.signIn(2);
        MainActivity home = (MainActivity) app.launch();
        // The feed is the first screen shown after launch.
        assertTrue(shown(home) instanceof MyRanchLifeFragment);
        // This is user 2's menu as the backend serves it, with the hidden items already left out,
        // ending in Settings.
        assertEquals(Arrays.asList("My Feed", "Community Calendar", "Upcoming Events", "Programming", "Parks & Amenities",
                "Clubs", "Neighbors", "Trail Rides", "Picnic Areas", "Settings"), menu(home));

        assertTrue(app.openMenu(home, "Picnic Areas") instanceof PAFragment);
        // The menu request path carries 2, the same number as the signed-in user.
        assertTrue(app.backend.requests.contains("GET menus/2"));
    }

    @Test
    public void notificationArnOpensItsItemOverTheFeed() {
        app.signIn(1);
        // The base intent carries FLAG_ACTIVITY_CLEAR_TOP the way a notification tap would; each
        // start copies it with new Intent, so extras from the first start do not leak into the
        // second.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "event:1" value opens event 1's detail on top of the feed.
        MainActivity home = app.start(new Intent(notification).putExtra("arn", "event:1"));
        assertTrue(shown(home) instanceof EventDetailFragment);
        assertTrue(AppRunner.visibleTexts(home).contains("Barn Dance"));
        // the stack goes back to the feed, each time
        home.popToRootFragment();
        home.pushFragment(EventDetailFragment.newInstance(2));
        app.settle();
        home.popToRootFragment();
        app.settle();
        assertTrue(shown(home) instanceof MyRanchLifeFragment);

        // A plain number in arn, together with itemType "place", opens that place's detail instead
        // of an event.
        home = app.start(new Intent(notification).putExtra("arn", "12").putExtra("itemType", "place"));
        assertTrue(shown(home) instanceof PADetailsFragment);
        assertTrue(AppRunner.visibleTexts(home).contains("Picnic Pavilion"));
    }

    @Test
    public void settingsOpensPaymentMethodsAndSignsOut() {
        app.signIn(1);
        MainActivity home = (MainActivity) app.launch();
        app.openMenu(home, "Settings");
        home.findViewById(R.id.setting_payment_methods).performClick();
        // The payment methods screen is checked through the next started activity's class name
        // instead of by driving it.
        assertEquals(PaymentSelectionActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // app.click returns the activity the click leads to; signing out must go to the startup
        // screen, send DELETE auth and leave the stored token empty.
        assertEquals(StartupActivity.class, app.click(home, R.id.setting_sign_out).getClass());
        assertTrue(app.backend.requests.contains("DELETE auth"));
        assertTrue(UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getUserToken().isEmpty());
    }
}
