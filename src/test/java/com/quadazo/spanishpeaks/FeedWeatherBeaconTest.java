/*
 * Drives the home feed against a local weather server and a simulated set of nearby beacons, and
 * checks the feed's temperature and icon and the beacon view with its dialog and track reports.
 * setUp points the weather client at the local server, empties the beacon set, turns on Bluetooth
 * LE and location, and signs user 1 in; tearDown stops both the app and the server. Weather checks
 * wait through await, which keeps draining the main looper while the weather client answers on its
 * own thread. Beacon and timer checks instead advance the main looper's clock with idleFor and
 * then call settle.
 */
package com.quadazo.spanishpeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.estimote.coresdk.service.BeaconsNearDevice;
import com.quadazo.spanishpeaks.service.TrackerService;
import com.quadazo.spanishpeaks.service.weather.Service.APIManager;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import weather.WeatherServer;

/** J15, J16: the weather of the device's location and the beacons near the device on the feed */
@RunWith(RobolectricTestRunner.class)
public class FeedWeatherBeaconTest {
    /**
     * Every beacon placed below uses this identifier and differs only by the numbers passed after
     * it.
     */
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    private AppRunner app;
    private WeatherServer weather;
    private ShadowLocationManager location;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        weather = WeatherServer.start();
        // The property is set before setClient is called, so the client built there can read the
        // local server's address.
        System.setProperty("spanishpeaks.weather_url", weather.url());
        APIManager.setClient();
        // The beacon set is static, so it is emptied here to keep beacons placed by an earlier
        // test from showing on this feed.
        BeaconsNearDevice.clear();
        Context context = RuntimeEnvironment.getApplication();
        // The Bluetooth LE feature, the enabled adapter and the fine-location permission are all
        // set before sign-in and launch, so the home finds scanning and location available from
        // its first start.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location must be enabled both globally and for the GPS provider before simulateLocation
        // can deliver fixes to the app.
        location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every test in this class runs as user 1.
        app.signIn(1);
    }

    @After
    public void tearDown() {
        app.stop();
        weather.stop();
    }

    /**
     * Builds a GPS fix for the given coordinates, stamped with the current time.
     */
    private static Location at(double latitude, double longitude) {
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setTime(System.currentTimeMillis());
        return place;
    }

    /** Lets the main looper run until the condition holds (the weather service answers on its own client) */
    private static void await(BooleanSupplier condition) {
        // The deadline is 10 seconds; on timeout the method returns quietly, so the assertion
        // after each await is what reports a failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Draining the main looper runs the callbacks that the weather client's thread posted
            // there, which is what updates the feed's views.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reads the text of a TextView found by id in the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsTheWeatherOfTheLocationAndFollowsTheTracker() {
        // The fix is simulated before launch so it is already there when the feed first asks for a
        // location.
        location.simulateLocation(at(37.4135, -104.9281));
        Activity home = app.launch();
        // 46°F and the cloudy icon are what the local weather server answers for this fix.
        await(() -> text(home, R.id.fragment_feed_tv_temp).equals("46°F"));
        assertEquals("46°F", text(home, R.id.fragment_feed_tv_temp));
        assertEquals(home.getString(R.string.wi_cloudy), text(home, R.id.fragment_feed_tv_icon_temp));

        // the home binds the tracker, which broadcasts the next location
        Robolectric.setupService(TrackerService.class);
        // Both temperature and icon must change for this second fix, which shows the feed fetched
        // new weather instead of keeping the first answer.
        location.simulateLocation(at(21.3069, -157.8583));
        await(() -> text(home, R.id.fragment_feed_tv_temp).equals("71°F"));
        assertEquals("71°F", text(home, R.id.fragment_feed_tv_temp));
        assertEquals(home.getString(R.string.wi_cloudy_gusts), text(home, R.id.fragment_feed_tv_icon_temp));
    }

    /**
     * Counts logged requests that match "POST beacons/<identifier>/track" exactly, so other
     * requests for the same beacon, such as its GET, are not counted.
     */
    private long tracked(String identifier) {
        return app.backend.requests.stream().filter(("POST beacons/" + identifier + "/track")::equals).count();
    }

    @Test
    public void nearBeaconShowsItsPlaceAndReportsTrackedBeaconsOnly() {
        Activity home = app.launch();
        // The feed is launched first and the beacon placed afterwards, so the beacon icon has to
        // appear on an already running feed after settle.
        BeaconsNearDevice.place(UUID, 100, 1, 2.0);
        app.settle();
        View beacon = home.findViewById(R.id.frgment_beacons_iv);
        assertEquals(View.VISIBLE, beacon.getVisibility());

        beacon.performClick();
        app.settle();
        // Tapping the icon fetches the beacon's place from the backend under the identifier this
        // beacon maps to.
        assertTrue(app.backend.requests.contains("GET beacons/pavilion-entrance"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Picnic Pavilion", ((TextView) dialog.findViewById(R.id.view_feed_dialog_item_tv_title)).getText().toString());
        // The dialog's smart button list holds three items for this place.
        assertEquals(3, ((RecyclerView) dialog.findViewById(R.id.view_feed_dialog_item_rv_smartbtn)).getAdapter().getItemCount());

        // 61 seconds of looper time must produce exactly one track request for the pavilion
        // beacon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.settle();
        assertEquals(1, tracked("pavilion-entrance"));

        // walking on to the pool gate, which is not tracked
        BeaconsNearDevice.remove(UUID, 100, 1);
        // The count staying at 1 after another 121 seconds shows that reports for the removed
        // beacon stopped and that the new beacon sends none.
        BeaconsNearDevice.place(UUID, 100, 2, 1.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        app.settle();
        assertEquals(1, tracked("pavilion-entrance"));

        // the feed gone (another menu item), nothing is reported any more
        home.findViewById(R.id.home_menu_button).performClick();
        ViewGroup menu = home.findViewById(R.id.home_menu_list);
        // Taps the menu's last row, whatever it is, so that another screen replaces the feed.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        app.settle();
        // The tracked beacon is placed again, so an unchanged count can only mean the feed no
        // longer reports.
        BeaconsNearDevice.place(UUID, 100, 1, 0.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.settle();
        assertEquals(1, tracked("pavilion-entrance"));
    }

    @Test
    public void closingTheBeaconDialogStopsItsSlideshow() throws InterruptedException {
        Activity home = app.launch();
        BeaconsNearDevice.place(UUID, 100, 1, 2.0);
        app.settle();
        // Timer threads already alive are recorded first, so only threads started by opening the
        // dialog are checked later.
        Set<Thread> before = slideshows();
        home.findViewById(R.id.frgment_beacons_iv).performClick();
        app.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_feed_dialog_item_iv_cancel).performClick();
        app.settle();
        Set<Thread> running = slideshows();
        running.removeAll(before);
        for (Thread thread : running) {
            // A cancelled timer's thread exits on its own schedule, so each new thread gets up to
            // 2 seconds to end before it is counted.
            thread.join(2000);
        }
        // Whatever is still alive after the joins is a timer that closing the dialog did not stop;
        // the set must be empty.
        running.removeIf(thread -> !thread.isAlive());
        assertEquals(Collections.emptySet(), running);
    }

    /** The threads of java.util.Timer alive now */
    private static Set<Thread> slideshows() {
        // Matches the default "Timer-" names that java.util.Timer gives its threads; other timers
        // in the process match too, which is why the test compares against an earlier snapshot.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }
}
