package com.quadazo.spanishpeaks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Runs the app in Robolectric against a fresh backend replacement, as the device would: starts the activities the
 * app starts and lets the HTTP exchanges and the main looper run until the screen settles.
 */
public class AppRunner {
    public final Backend backend;

    public AppRunner() throws IOException {
        // as on a device, Retrofit hands its callbacks to the main looper only when it finds the Dalvik VM
        System.setProperty("java.vm.name", "Dalvik");
        backend = Backend.start();
        // Set before setClient(), which is then called, so the client points at this backend.
        System.setProperty("spanishpeaks.api_url", backend.url());
        // Built once here and again in signIn(), after the token is saved.
        ApiClient.setClient();
        // the manifest's content provider, which Robolectric does not start by itself
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Saves the user of the backend's data as signed in, as the sign-in screen would, and returns the token */
    public String signIn(int userId) {
        JsonObject user = backend.find("users", "id", String.valueOf(userId));
        String token = backend.newSession(user);
        UserPreferences preferences = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserToken(token);
        preferences.setUserId(userId);
        preferences.setEmail(user.get("email").getAsString());
        preferences.setName(user.get("first_name").getAsString());
        preferences.setSurname(user.get("last_name").getAsString());
        preferences.setHiddenMenu(user.get("hidden_menus").toString());
        preferences.setVisible_place_calendar_weeks(user.get("visible_place_calendar_weeks").getAsInt());
        preferences.setFirstTime(false);
        preferences.setGuest(false);
        Constants.user = User.NORMAL;
        // Rebuilt after the preferences hold the token, so later calls go out as this user.
        ApiClient.setClient();
        return token;
    }

    public void stop() {
        backend.stop();
    }

    /** Lets the main looper and the backend run until nothing is left to do */
    public void settle() {
        // After 15 s the loop gives up and returns without failing. A test that is still busy then
        // fails on its own assertions instead.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            // A do-while, so the looper is always idled at least once, even when nothing is
            // running.
            do {
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives OkHttp's threads, AsyncTask's pool and the backend time to post
                // their results to the main looper.
                Thread.sleep(10);
            } while ((callsRunning() || tasksRunning() || !backend.isQuiet(50) || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < deadline);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs whatever was posted between the last idle and the exit check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean callsRunning() {
        // Counts only calls that are already executing on OkHttp's dispatcher.
        return ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() > 0;
    }

    /** Whether an AsyncTask of the app (e.g. a picker reading the device's images) is still working in the background */
    private static boolean tasksRunning() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    /** Waits until the backend has had this request the given number of times (sent from another thread), then settles */
    public void awaitRequest(String request, int times) {
        long deadline = System.currentTimeMillis() + 10000;
        // Matches whole request strings such as "POST events/8/subscription". After 10 s it stops
        // waiting and settles anyway.
        while (backend.requests.stream().filter(request::equals).count() < times && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        settle();
    }

    /** Starts the manifest's launcher activity and follows the app to the screen it settles on */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity of the intent and follows every activity it starts in turn */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        Activity activity;
        try {
            // Needs an explicit component. follow() skips intents without one before they ever get
            // here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        // start() and follow() call each other, so a chain of started activities is followed to
        // its last screen.
        return (T) follow(activity);
    }

    /** Follows the activities started from this one until the app settles; returns the one on screen */
    public Activity follow(Activity activity) {
        Intent next;
        // Each intent is taken off Robolectric's queue. An implicit one (a map or calendar intent)
        // is dropped here and is no longer there for getNextStartedActivity().
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            activity = start(next);
        }
        // Returns the activity passed in when nothing new was started.
        return activity;
    }

    /** Types the text into the activity's EditText of this id */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the activity's view of this id, lets the app settle and returns the activity on screen then */
    public Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
        return follow(activity);
    }

    /** The message of the dialog shown last, or null when none is showing */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message is the message view of a platform AlertDialog; other dialogs give
        // null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The texts of every visible TextView on the activity's screen */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of every visible TextView inside the view */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** Opens the home screen's menu, taps the item of this name, lets the app settle and returns the screen shown */
    public Fragment openMenu(Activity home, String item) {
        home.findViewById(R.id.home_menu_button).performClick();
        // find(), not findText(), so a menu item is found before it is shown.
        find(home.findViewById(R.id.home_menu_list), item).performClick();
        settle();
        return shown(home);
    }

    /** The fragment on top of the activity's fragment stack */
    public static Fragment shown(Activity activity) {
        // Only works on the app's FragmentActivity; any other activity throws ClassCastException.
        FragmentActivity holder = (FragmentActivity) activity;
        return holder.getSupportFragmentManager().findFragmentById(holder.getFullContainerId());
    }

    /** The first TextView inside the view, shown or not (e.g. a row not yet attached), showing exactly this text, or null */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible TextView inside the view showing exactly this text, or null */
    public static TextView findText(View view, String text) {
        // isShown() is false when any ancestor is hidden or the view is not attached to a window,
        // so a whole hidden subtree is skipped.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden subtrees add nothing. Texts come out depth-first, in child order, which is the
        // order the tests compare lists in.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out, so a cleared field does not show up as "".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the activity's screen under target/screenshots and returns it */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of 0, which a window that has not been
        // laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
