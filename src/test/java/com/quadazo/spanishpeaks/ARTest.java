/*
 * Robolectric tests of the augmented-reality screen opened from a feed smart button: they fix the
 * device's GPS position and a rotation vector sensor, add the button to the backend replacement,
 * and check which point names show for a given radius and facing bearing. lookAround opens the
 * screen, face turns the simulated device and settles, and points reads the names on screen;
 * tapping a point follows the app into its photo or video preview. setUp gives each test a fresh
 * AppRunner and backend, which tearDown stops.
 */
package com.quadazo.spanishpeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.activity.FullScreenPreViewActivity;
import com.quadazo.spanishpeaks.activity.FullScreenVideoViewActivity;
import com.quadazo.spanishpeaks.hereandhounds.activity.EyeViewActivity;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.AppuntaConstants;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

/** J36: the augmented-reality view of the places and memories near the device, and its photo and video previews */
@RunWith(RobolectricTestRunner.class)
public class ARTest {
    private AppRunner app;
    /**
     * Shadow sensor added to the SensorManager in setUp; face sends every rotation event through
     * it.
     */
    private final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

    @Before
    public void setUp() throws Exception {
        // A new AppRunner starts a new backend for each test.
        app = new AppRunner();
        Context context = RuntimeEnvironment.getApplication();
        // Granted up front so the screen gets location and camera access without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        // the device stands south of the Lakeside Pool
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Location and the GPS provider are switched on before the fix is simulated; the fix has 8
        // m accuracy and the current time.
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4080);
        here.setLongitude(-104.9318);
        here.setAccuracy(8);
        here.setTime(System.currentTimeMillis());
        location.simulateLocation(here);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(rotation);
        // Signs in user 1 after the position is set; the feed itself is only launched inside
        // lookAround.
        app.signIn(1);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Presses a feed button opening the augmented-reality view within this radius and returns the screen it opens */
    private Activity lookAround(int radius) {
        // The button goes into the backend's smart_buttons list before launch, so the feed loaded
        // at launch includes it; radius is the reach in metres, e.g. 400 in the first test.
        JsonObject button = new JsonObject();
        button.addProperty("id", 1901);
        button.addProperty("scope", "Feed");
        button.addProperty("title", "Look Around");
        button.addProperty("type", SmartButtonEventHandler.TAG_AR);
        button.addProperty("radius", radius);
        app.backend.list("smart_buttons").add(button);
        Activity main = app.launch();
        RecyclerView list = main.findViewById(R.id.recyclerSmartbutton);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each item is bound into a new holder rather than read from laid-out rows, so rows off
        // screen are checked too; that holder isn't attached, so find, which ignores visibility,
        // is used instead of findText.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View title = AppRunner.find(holder.itemView, "Look Around");
            if (title != null) {
                title.performClick();
                app.settle();
                // follow starts each activity the click queued and returns the last, the
                // augmented-reality screen.
                return app.follow(main);
            }
        }
        throw new AssertionError("no Look Around button");
    }

    /** The names of the points shown */
    private static List<String> points(Activity eye) {
        // Only visible TextViews with text are collected, so points aside or beyond reach don't
        // appear.
        return AppRunner.visibleTexts(eye.findViewById(R.id.eye_view_fl_points));
    }

    /** Turns the upright device to face this bearing (degrees from north): its rotation vector x, y, z, w */
    private void face(double bearing) {
        // The values combine a 90 degree tilt about x, standing the device upright, with a turn of
        // -bearing about the vertical axis, negative because bearings run clockwise; bearing 0
        // gives {0.707, 0, 0, 0.707} and bearing 90 gives {0.5, -0.5, -0.5, 0.5}.
        float cos = (float) (Math.cos(Math.toRadians(-bearing) / 2) * Math.sqrt(0.5));
        float sin = (float) (Math.sin(Math.toRadians(-bearing) / 2) * Math.sqrt(0.5));
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                        .setValues(new float[]{cos, sin, sin, cos}).setTimestamp(System.nanoTime()).build());
        // Settles so the screen redraws its points for the new orientation before the caller
        // asserts.
        app.settle();
    }

    @Test
    public void buttonShowsTheNearbyPointsByBearingAndTheirPreviews() {
        Activity eye = lookAround(400);
        assertTrue(eye instanceof EyeViewActivity);
        // the memories server-side within reach: not the summit, 6 km away
        assertEquals(2, ((List<?>) eye.getIntent().getSerializableExtra("memory")).size());
        // facing north: the pool and the elk photo; the pavilion (693 m) is beyond the radius, the rest aside
        assertEquals(List.of("Lakeside Pool", "Elk at the Lake"), points(eye));
        face(90);
        assertEquals(List.of("First Snow on the Peaks"), points(eye));

        // findText needs the label visible, so this point can only be tapped after facing east.
        AppRunner.findText(eye.findViewById(R.id.eye_view_fl_points), "First Snow on the Peaks").performClick();
        app.settle();
        Activity preview = app.follow(eye);
        assertTrue(preview instanceof FullScreenPreViewActivity);
        assertEquals("First Snow on the Peaks", ((TextView) preview.findViewById(R.id.tvTitle)).getText().toString());
        // click settles and returns the activity the video button opened.
        Activity video = app.click(preview, R.id.video_btn);
        assertTrue(video instanceof FullScreenVideoViewActivity);
        assertEquals("https://media.spanishpeaks.example/memories/first-snow.mp4", video.getIntent().getStringExtra("url"));
        // Closing the video finishes only its own activity; the preview is still used next.
        app.click(video, R.id.ivClose);
        assertTrue(video.isFinishing());

        // closing the preview comes back to the view of the same points
        Activity back = app.click(preview, R.id.ivClose);
        assertTrue(back instanceof EyeViewActivity);
        assertEquals(List.of("Lakeside Pool", "Elk at the Lake"), points(back));
        AppRunner.findText(back.findViewById(R.id.eye_view_fl_points), "Elk at the Lake").performClick();
        app.settle();
        Activity photo = app.follow(back);
        assertEquals("https://media.spanishpeaks.example/memories/elk-at-the-lake.jpg", photo.getIntent().getStringExtra("url"));
        // A photo's preview hides the video button, unlike the video memory's preview above.
        assertEquals(View.GONE, photo.findViewById(R.id.video_btn).getVisibility());
    }

    @Test
    public void pointsShowOnceTheFirstFixComesWhileTheViewIsOpen() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // With no last known fix the screen starts in its waiting state.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Set before the activity starts, in place of the radius a smart button carries in
        // lookAround.
        AppuntaConstants.MAX_DISTANCE = 400;
        OPA pool = new Gson().fromJson(app.backend.findById("places", 11), OPA.class);
        // The place is wrapped in an ArrayList so the Serializable overload of putExtra takes it.
        Activity eye = app.start(new Intent(context, EyeViewActivity.class).putExtra("nearbyplace", new ArrayList<>(List.of(pool))));
        assertEquals(context.getString(R.string.eye_view_waiting_location),
                ((TextView) eye.findViewById(R.id.eye_view_tv_message)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4080);
        here.setLongitude(-104.9318);
        // The first fix only arrives once the screen is open; face(0) then sends a north-facing
        // rotation and settles.
        location.simulateLocation(here);
        face(0);
        assertEquals(List.of("Lakeside Pool"), points(eye));
    }

    @Test
    public void nothingWithinTheRadius() {
        // With 100 m no point is within reach, so the list is empty and the message names the
        // radius.
        Activity eye = lookAround(100);
        assertEquals(List.of(), points(eye));
        assertEquals("No places or memories within 100 m of you",
                ((TextView) eye.findViewById(R.id.eye_view_tv_message)).getText().toString());
    }
}
