/*
 * Shows the places and memories handed in by the launching Intent as tappable labels that move as
 * the device turns. onCreate builds one hidden label per point through PointsModel and the inline
 * renderer. onResume registers the rotation-vector sensor, or else the accelerometer and
 * magnetometer, and onSensorChanged turns their readings into an azimuth. placePoints runs after
 * layout and on every sensor update, and hides or positions each label by its distance and bearing
 * from the GPS fix in RanchLifeApplication.gps. Tapping a label starts FullScreenPreViewActivity
 * with both lists and closes this screen.
 */
package com.quadazo.spanishpeaks.hereandhounds.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FullScreenPreViewActivity;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.AppuntaConstants;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.location.LocationFactory;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.Point;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.appunta.android.point.renderer.PointRenderer;
import com.quadazo.spanishpeaks.hereandhounds.model.PointsModel;
import com.quadazo.spanishpeaks.model.Memory;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.Resource;
import com.quadazo.spanishpeaks.service.GPSTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Augmented-reality view: the nearby places and memories, each placed on screen by its bearing from the device
 * relative to the direction the device faces. The camera picture is not drawn (dark background).
 */
public class EyeViewActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * Extra keys used both to read this screen's Intent in onCreate and to build the preview's
     * Intent in openPreview.
     */
    private static final String NEARBYPLACE = "nearbyplace";
    private static final String MEMORY = "memory";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String ISIMAGE = "isImage";
    private static final String PREVIEW_URL = "preview_url";
    /** Horizontal angle of the view, in degrees */
    private static final float FIELD_OF_VIEW = 60f;

    private FrameLayout flPoints;
    private TextView tvMessage;
    /**
     * Both lists start empty, so PointsModel and openPreview get empty lists rather than null when
     * the Intent lacks an extra.
     */
    private ArrayList<OPA> places = new ArrayList<>();
    private ArrayList<Memory> memories = new ArrayList<>();
    private List<Point> points = new ArrayList<>();
    /**
     * Filled once in onCreate with one label per point; placePoints only changes the visibility
     * and translation of these views and never adds or removes any.
     */
    private final Map<Point, View> pointViews = new HashMap<>();

    private SensorManager sensorManager;
    /**
     * Latest accelerometer and magnetometer readings for the fallback path; both must be non-null
     * before a rotation matrix can be computed from them.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Fixed buffers that SensorManager fills in place on each event, so no arrays are allocated
     * per reading.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] remappedMatrix = new float[9];
    private final float[] orientation = new float[3];
    /** Direction the device faces, in degrees from north; 0 until a sensor reports */
    private float azimuth = 0;
    /**
     * Once placePoints finds a fix this stays true until the next onResume recomputes it.
     */
    private boolean hasLocation = false;

    private final PointRenderer pointRenderer = new PointRenderer() {
        @Override
        public View createView(Context context, Point point) {
            TextView textView = new TextView(context);
            textView.setText(point.getName());
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setBackgroundColor(Color.parseColor("#B3E07B39"));
            // 8dp converted to pixels, e.g. at density 2.0 the label gets 16px left and right and
            // 8px top and bottom.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            return textView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye_view);
        flPoints = findViewById(R.id.eye_view_fl_points);
        tvMessage = findViewById(R.id.eye_view_tv_message);

        // The list is copied into an ArrayList because openPreview passes it on with putExtra,
        // which takes a Serializable; without the extra the empty default stays.
        List<OPA> nearby = (List<OPA>) getIntent().getSerializableExtra(NEARBYPLACE);
        if (nearby != null) {
            places = new ArrayList<>(nearby);
        }
        List<Memory> memory = (List<Memory>) getIntent().getSerializableExtra(MEMORY);
        if (memory != null) {
            memories = new ArrayList<>(memory);
        }

        // Points are built once, so labels keep the order of this list in the frame and later ones
        // draw over earlier ones.
        points = PointsModel.getPoints(pointRenderer, places, memories);
        for (final Point point : points) {
            View view = point.getRenderer().createView(this, point);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(point);
                }
            });
            // Each label starts hidden and pinned to the top-left corner, so placePoints can
            // position it through translation alone.
            view.setVisibility(View.GONE);
            flPoints.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            pointViews.put(point, view);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GPSTracker gps = RanchLifeApplication.gps;
        hasLocation = gps != null && gps.getLocation() != null;

        // The rotation vector is preferred; the fallback needs both sensors, and with neither no
        // listener is registered and azimuth stays 0, so labels are placed as if the device faced
        // north.
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
        } else {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null && magnetometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        // Posting defers the first placement until flPoints has been laid out and its width and
        // height are no longer 0; it also shows labels when no sensor ever reports.
        flPoints.post(new Runnable() {
            @Override
            public void run() {
                placePoints();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every sensor this listener registered; gravity and geomagnetic keep their last
        // values for the next resume.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // True only when rotationMatrix holds a result from this event.
        boolean hasMatrix = false;
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            hasMatrix = true;
        } else {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The values are cloned because the framework may reuse the event's array for
                // later readings.
                gravity = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }
            if (gravity != null && geomagnetic != null) {
                // getRotationMatrix returns false when the readings give no usable matrix, and the
                // event is then skipped.
                hasMatrix = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            }
        }
        if (!hasMatrix) {
            return;
        }
        // the device is held upright, looking through its back
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);
        // getOrientation gives radians in -π..π; after conversion, adding 360 and taking the
        // remainder maps -180..180 to 0..360, e.g. -90 becomes 270.
        azimuth = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        placePoints();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shows the points within MAX_DISTANCE that lie in the field of view, across by their bearing relative to the
     * azimuth and higher up the farther they are
     */
    private void placePoints() {
        GPSTracker gps = RanchLifeApplication.gps;
        // the first fix may come while the view is open
        hasLocation = hasLocation || (gps != null && gps.getLocation() != null);
        // Without a fix every label is hidden and the waiting message replaces them.
        if (!hasLocation) {
            for (View view : pointViews.values()) {
                view.setVisibility(View.GONE);
            }
            tvMessage.setText(R.string.eye_view_waiting_location);
            tvMessage.setVisibility(View.VISIBLE);
            return;
        }
        Location device = LocationFactory.createLocation(gps.getLatitude(), gps.getLongitude(), gps.getAltitude());
        int width = flPoints.getWidth();
        int height = flPoints.getHeight();
        // Counts points within range even when they fall outside the field of view, so the message
        // appears only when nothing is within MAX_DISTANCE.
        int near = 0;
        for (Point point : points) {
            View view = pointViews.get(point);
            float distance = device.distanceTo(point.getLocation());
            if (distance > AppuntaConstants.MAX_DISTANCE) {
                view.setVisibility(View.GONE);
                continue;
            }
            near++;
            // bearingTo gives -180..180 and azimuth is 0..360, so the difference lies in
            // -540..180; the loops fold it into -180..180, e.g. bearing -170 and azimuth 170 give
            // -340, then 20.
            float relative = device.bearingTo(point.getLocation()) - azimuth;
            while (relative > 180) {
                relative -= 360;
            }
            while (relative < -180) {
                relative += 360;
            }
            // With a 60 degree field of view only points within 30 degrees either side of straight
            // ahead stay visible.
            if (Math.abs(relative) > FIELD_OF_VIEW / 2) {
                view.setVisibility(View.GONE);
                continue;
            }
            // Maps -30..30 degrees linearly onto 0..width, e.g. width 1080 and relative 15 give
            // 540 + 0.5 × 540 = 810.
            float x = width / 2f + relative / (FIELD_OF_VIEW / 2) * width / 2f;
            // Runs from three quarters of the height at distance 0 to one quarter at MAX_DISTANCE,
            // e.g. height 1600, distance 500 and MAX_DISTANCE 1000 give 1600 × 0.5 = 800; Math.max
            // keeps the divisor at least 1.
            float y = height * (0.75f - 0.5f * distance / Math.max(AppuntaConstants.MAX_DISTANCE, 1));
            // Measuring unconstrained gives the label's size before layout, so its centre can be
            // placed exactly on x and y.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.setTranslationX(x - view.getMeasuredWidth() / 2f);
            view.setTranslationY(y - view.getMeasuredHeight() / 2f);
            view.setVisibility(View.VISIBLE);
        }
        if (near == 0) {
            tvMessage.setText(getString(R.string.eye_view_nothing_near, AppuntaConstants.MAX_DISTANCE));
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full-screen preview of a point; the preview comes back here when it closes
     */
    private void openPreview(Point point) {
        Intent intent = new Intent(this, FullScreenPreViewActivity.class);
        // Both lists go back so the preview has all the points; the places list also lets the
        // preview find a place's image.
        intent.putExtra(NEARBYPLACE, places);
        intent.putExtra(MEMORY, memories);
        intent.putExtra(TITLE, point.getName());
        // Places always count as images; for memories this is replaced by the memory's own flag.
        intent.putExtra(ISIMAGE, true);
        if (point.getMemory() == null) {
            // placeImage returns null when no place has this id or the place has no resources.
            intent.putExtra(URL, placeImage(point.getId()));
        } else {
            intent.putExtra(URL, point.getMemory().getUrl());
            intent.putExtra(PREVIEW_URL, point.getMemory().getPreviewUrl());
            intent.putExtra(ISIMAGE, point.getMemory().isImage());
        }
        startActivity(intent);
        // This screen is closed rather than left behind the preview.
        finish();
    }

    /** The first picture of the place, else its icon */
    private String placeImage(int placeId) {
        for (OPA place : places) {
            // place.id is checked for null before it is compared with the int id.
            if (place.id != null && place.id == placeId && place.resources != null && !place.resources.isEmpty()) {
                for (Resource resource : place.resources) {
                    // The first resource whose category is not "icon", ignoring case; a null
                    // category also counts as not an icon.
                    if (!"icon".equalsIgnoreCase(resource.cateogry)) {
                        return resource.file;
                    }
                }
                // Every resource is an icon, so the first one is used.
                return place.resources.get(0).file;
            }
        }
        return null;
    }
}
