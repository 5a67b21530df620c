/*
 * Robolectric tests of the chat opened by feed smart buttons, of the user's request list, and of
 * two image pickers. setUp adds two Feed buttons to the backend: a form with nested user-text
 * steps and action children, and an admin request with a photo action. It also registers a media
 * store in place of the device's. Chat tests press a feed button by binding its list row, type
 * into the chat box, and tap texts. They then check the chat's texts, the backend's requests and
 * the last upload. Picker tests save one-colour PNGs, touch the picker's grid as a finger would,
 * and read the result intent.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.shown;
import static com.quadazo.spanishpeaks.AppRunner.findText;
import static com.quadazo.spanishpeaks.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.adapter.ChatAdapter;
import com.quadazo.spanishpeaks.fragment.ChatFragment;
import com.quadazo.spanishpeaks.fragment.UserRequestListFragment;
import com.quadazo.spanishpeaks.model.ChatModel;
import com.quadazo.spanishpeaks.multipleimagepicker.ImagePickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J27, J28, J37: requests and their chat, my requests, picking images */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class RequestsTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // The form's children appear as choices in the chat. "For Saturday" is nested under "A Day
        // Pass", so it appears only after that choice is made.
        app.backend.list("smart_buttons").add(JsonParser.parseString("{\"id\": 9901, \"scope\": \"Feed\","
                + " \"title\": \"Request a Guest Pass\", \"type\": \"smart-button:form\", \"is_respondable\": true, \"children\": ["
                + "{\"id\": 9902, \"title\": \"A Day Pass\", \"type\": \"smart-button:user-text\", \"is_submittable\": true,"
                + " \"children\": [{\"id\": 9903, \"title\": \"For Saturday\", \"type\": \"smart-button:user-text\", \"is_submittable\": true}]},"
                + "{\"id\": 9904, \"title\": \"Undo\", \"type\": \"smart-button:action\", \"action\": \"chat:undo\"},"
                + "{\"id\": 9905, \"title\": \"Cancel\", \"type\": \"smart-button:action\", \"action\": \"user-request:cancel\", \"is_submittable\": true},"
                + "{\"id\": 9906, \"title\": \"Share My Location\", \"type\": \"smart-button:action\", \"action\": \"location:share\"},"
                + "{\"id\": 9907, \"title\": \"Attach a Photo\", \"type\": \"smart-button:action\", \"action\": \"image:upload\"}]}"));
        app.backend.list("smart_buttons").add(JsonParser.parseString("{\"id\": 9910, \"scope\": \"Feed\","
                + " \"title\": \"Send the Office a Photo\", \"type\": \"smart-button:admin-request\", \"is_respondable\": true, \"children\": ["
                + "{\"id\": 9911, \"title\": \"Attach a Photo\", \"type\": \"smart-button:action\", \"action\": \"image:upload\"}]}"));
        // Media queries and inserts for the "media" authority reach DeviceImages, so picture() and
        // both pickers share one list of images.
        Robolectric.setupContentProvider(DeviceImages.class, "media");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void requestChatAnswersTextAndTheNextStep() {
        Activity main = feed();
        pressOnFeed(main, "Request a Guest Pass");
        assertTrue(shown(main) instanceof ChatFragment);
        assertEquals("Request a Guest Pass", ((TextView) main.findViewById(R.id.header_name)).getText().toString());
        // The greeting uses the signed-in user's name and lists the form's choices.
        assertTrue(visibleTexts(main).containsAll(List.of("Hi Ana, welcome to Request a Guest Pass. Please choose:", "A Day Pass", "Cancel")));
        send(main, "Two guests on Saturday");
        assertTrue(visibleTexts(main).containsAll(List.of("Two guests on Saturday", "Thanks, Ana. We have your message and will answer here.")));
        tap(main, "A Day Pass");
        assertTrue(visibleTexts(main).containsAll(List.of("A Day Pass: please choose:", "For Saturday")));
        // Choosing a step updates the open request with a PUT on its id.
        assertTrue(app.backend.requests.contains("PUT user_requests/" + ((ChatFragment) shown(main)).requestId));
    }

    @Test
    public void undoRemovesTheLastStepAndCancelClosesTheRequest() {
        Activity main = feed();
        pressOnFeed(main, "Request a Guest Pass");
        tap(main, "A Day Pass");
        tap(main, "Undo");
        assertFalse(visibleTexts(main).contains("For Saturday"));
        // Undo takes back the last step: its nested choice disappears and the chosen choice is no
        // longer repeated, so "A Day Pass" is left once, as the option.
        assertEquals(1, visibleTexts(main).stream().filter("A Day Pass"::equals).count());
        tap(main, "Undo");
        assertEquals("There is nothing to undo", AppRunner.dialogMessage());
        tap(main, "Cancel");
        assertTrue(visibleTexts(main).contains("Your request has been cancelled."));
        send(main, "Still there?");
        // After Cancel, sending more to the request is refused with a dialog.
        assertEquals("This request has been cancelled", AppRunner.dialogMessage());
    }

    @Test
    public void anEarlierChatKeepsItsOwnRequestAfterALaterOneCloses() {
        // A form nested inside a form: each one is respondable, so each opens its own chat with
        // its own request.
        app.backend.list("smart_buttons").add(JsonParser.parseString("{\"id\": 9920, \"scope\": \"Feed\","
                + " \"title\": \"Plan a Party\", \"type\": \"smart-button:form\", \"is_respondable\": true, \"children\": ["
                + "{\"id\": 9921, \"title\": \"Book the Clubhouse\", \"type\": \"smart-button:form\", \"is_respondable\": true}]}"));
        Activity main = feed();
        pressOnFeed(main, "Plan a Party");
        ChatFragment party = (ChatFragment) shown(main);
        String partyRequest = party.requestId;
        tap(main, "Book the Clubhouse");
        assertTrue(shown(main) instanceof ChatFragment && shown(main) != party);
        main.onBackPressed();
        app.settle();
        assertTrue(shown(main) == party);
        assertTrue(visibleTexts(main).contains("Hi Ana, welcome to Plan a Party. Please choose:"));
        send(main, "Forty guests");
        // Back on the first chat, a message must still go to the first chat's own request.
        assertTrue(app.backend.requests.contains("POST user_requests/" + partyRequest + "/messages"));
    }

    @Test
    public void locationAndPhotoAreSharedInTheChat() throws Exception {
        picture("red.png", 0xffff0000);
        picture("blue.png", 0xff0000ff);
        Activity main = feed();
        pressOnFeed(main, "Request a Guest Pass");
        // Play services has no location service under Robolectric (getLastLocation fails with ApiException 17):
        // the chat's client is given the device's last location instead
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coordinates of the last location that the replaced client returns.
        Location here = new Location("fused");
        here.setLatitude(45.2618);
        here.setLongitude(-111.308);
        // The private location client of the shown chat is swapped by reflection, after the chat
        // is open and before the share is tapped.
        Field client = ChatFragment.class.getDeclaredField("mFusedLocationClient");
        client.setAccessible(true);
        client.set(shown(main), new FusedLocationProviderClient(RuntimeEnvironment.getApplication()) {
            @Override
            public Task<Location> getLastLocation() {
                return Tasks.forResult(here);
            }
        });
        tap(main, "Share My Location");
        findText(main.getWindow().getDecorView(), "Location shared").performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The shared location opens a maps search with the latitude and longitude at six decimals,
        // so 45.2618 becomes 45.261800.
        assertEquals("https://www.google.com/maps/?q=45.261800,-111.308000", map.getDataString());

        tap(main, "Attach a Photo");
        // The photo action asks for storage permission with request code 741. A denial shows a
        // toast, and a grant starts the picker.
        assertEquals(741, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(741, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You are not able to pick photo from gallery", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(741, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity picker = startPicker();
        assertTrue(picker instanceof ImagePickerActivity);
        // Position 1 is blue.png, the second picture saved. A single tap picks it and closes the
        // picker, and the upload must then be blue.
        touch(picker, 1, false);
        assertTrue(picker.isFinishing());
        assertEquals(0xff0000ff, uploaded().getPixel(10, 10));
        assertTrue(visibleTexts(main).contains("Thanks, Ana. We have your photo and will answer here."));
    }

    @Test
    public void adminRequestChatsInDetailActivityAndOpensAgain() throws Exception {
        picture("red.png", 0xffff0000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = feed();
        Activity chat = pressOnFeed(main, "Send the Office a Photo");
        // With no open request, the admin button opens a detail activity of type chatWithReload.
        assertEquals("chatWithReload", chat.getIntent().getStringExtra("type"));
        assertTrue(shown(chat) instanceof ChatFragment);
        send(chat, "The gate at lot 12 is stuck");
        tap(chat, "Attach a Photo");
        touch(startPicker(), 0, false);
        assertEquals(0xffff0000, uploaded().getPixel(10, 10));
        chat.finish();
        // the open request is opened again, not started anew
        chat = pressOnFeed(main, "Send the Office a Photo");
        // While the request is open, pressing the button again opens it as type chat, with its
        // messages, and no second request is created.
        assertEquals("chat", chat.getIntent().getStringExtra("type"));
        assertTrue(visibleTexts(chat).containsAll(List.of("The gate at lot 12 is stuck", "Thanks, Ana. We have your photo and will answer here.")));
        assertEquals(1, app.backend.list("user_requests").size());
    }

    @Test
    public void aChatRowShownAgainForAnotherMessageShowsOnlyThatMessage() {
        Activity main = feed();
        // Four messages: a user's button choice, an admin's button choice, a user's upload and a
        // user's message still processing.
        ChatModel chat = new Gson().fromJson("{\"user_request\": {\"messages\": ["
                + "{\"sender\": \"user\", \"smart_button\": {\"title\": \"A Day Pass\"}},"
                + " {\"sender\": \"admin\", \"smart_button\": {\"title\": \"Cancel\"}},"
                + " {\"sender\": \"user\", \"upload\": {}}, {\"sender\": \"user\", \"is_processing\": true}]}}", ChatModel.class);
        ChatAdapter adapter = new ChatAdapter(main, chat, (type, message, request) -> { }, chat.getUserRequest());
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        // A single holder is bound to a user row and then to an admin row, as a recycled view
        // would be. getRule returns 0 when the right-align rule is not set, so the earlier row's
        // rule must not remain.
        ChatAdapter.MyViewHolder button = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(button, 0);
        adapter.bindViewHolder(button, 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.itemView.findViewById(R.id.txtTitle).getLayoutParams();
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        // In the same way, a holder bound first to an upload and then to a processing message must
        // hide the image again.
        ChatAdapter.MyViewHolder message = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(message, 2);
        adapter.bindViewHolder(message, 3);
        assertEquals(View.GONE, message.itemView.findViewById(R.id.imgUpload).getVisibility());
    }

    @Test
    public void myRequestsListsTheRequestsAndOpensThemAgain() {
        Activity main = feed();
        pressOnFeed(main, "Request a Guest Pass");
        String guestPass = ((ChatFragment) shown(main)).requestId;
        // Both back calls pop the whole back stack, so the next press starts again from the feed.
        back(main);
        pressOnFeed(main, "Find a Local Service");
        back(main);
        ViewPager announcements = main.findViewById(R.id.vpAnnouncement);
        // The second page of the announcements holds the entry to the request list. It is shown
        // without animation.
        announcements.setCurrentItem(1, false);
        app.settle();
        tap(main, "Ask the front desk");
        assertTrue(shown(main) instanceof UserRequestListFragment);
        assertTrue(visibleTexts(main).containsAll(List.of("Request a Guest Pass", "Find a Local Service")));
        tap(main, "Request a Guest Pass");
        assertTrue(shown(main) instanceof ChatFragment);
        // Opening a listed request fetches it by id rather than starting a new one.
        assertEquals("GET user_requests/" + guestPass, app.backend.requests.get(app.backend.requests.size() - 1));
        assertTrue(visibleTexts(main).contains("Hi Ana, welcome to Request a Guest Pass. Please choose:"));
    }

    @Test
    public void galleryPickerReturnsOneOrSeveralImages() throws Exception {
        String red = picture("red.png", 0xffff0000);
        String blue = picture("blue.png", 0xff0000ff);
        // The library picker: single select returns the chosen path under "KEY_IMAGE_URI". With
        // "KEY_ALLOW_MULTIPLE_SELECT", a long press starts a selection, a tap adds to it, and OK
        // returns the paths under "KEY_IMAGES" in the order selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.renvetix.imagepicker.gallerypicker.ImagePickerActivity.class);
        Activity picker = Robolectric.buildActivity(com.renvetix.imagepicker.gallerypicker.ImagePickerActivity.class, intent).setup().get();
        app.settle();
        assertEquals(List.of("red.png", "blue.png"), visibleTexts(picker));
        touch(picker, 1, false);
        assertEquals(blue, shadowOf(picker).getResultIntent().getStringExtra("KEY_IMAGE_URI"));

        intent.putExtra("KEY_ALLOW_MULTIPLE_SELECT", true);
        picker = Robolectric.buildActivity(com.renvetix.imagepicker.gallerypicker.ImagePickerActivity.class, intent).setup().get();
        app.settle();
        touch(picker, 0, true);
        touch(picker, 1, false);
        assertTrue(visibleTexts(picker).contains("2 selected"));
        picker.findViewById(R.id.menu_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(red, blue), shadowOf(picker).getResultIntent().getStringArrayListExtra("KEY_IMAGES"));
    }

    @Test
    public void multiplePickerMarksAndReturnsSeveralImages() throws Exception {
        String red = picture("red.png", 0xffff0000);
        String blue = picture("blue.png", 0xff0000ff);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.KEY_ALLOW_MULTIPLE_SELECT, true);
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        app.settle();
        touch(picker, 0, true);
        assertTrue(marked(picker, 0));
        touch(picker, 1, false);
        // In multiple-select mode, a tap only marks the image and does not close the picker.
        assertFalse(picker.isFinishing());
        assertTrue(marked(picker, 1));
        assertTrue(visibleTexts(picker).contains("2 selected"));
        picker.findViewById(R.id.menu_ok).performClick();
        assertEquals(Arrays.asList(red, blue), shadowOf(picker).getResultIntent().getStringArrayListExtra(ImagePickerActivity.KEY_IMAGES));
    }

    @Test
    public void galleryPickerReadsPathAndNameOfAnyColumnOrder() throws Exception {
        // This provider answers the columns in another order, so the picker must find the path and
        // the name by column name, not by position.
        Robolectric.setupContentProvider(NewerDeviceImages.class, "media");
        String red = picture("red.png", 0xffff0000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.renvetix.imagepicker.gallerypicker.ImagePickerActivity.class);
        Activity picker = Robolectric.buildActivity(com.renvetix.imagepicker.gallerypicker.ImagePickerActivity.class, intent).setup().get();
        app.settle();
        assertEquals(List.of("red.png"), visibleTexts(picker));
        touch(picker, 0, false);
        assertEquals(red, shadowOf(picker).getResultIntent().getStringExtra("KEY_IMAGE_URI"));
    }

    @Test
    public void pickersClosedWhileLoadingLeaveNoDialog() {
        // the images are still being read when the picker closes
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        for (Class<? extends Activity> type : List.of(ImagePickerActivity.class, com.renvetix.imagepicker.gallerypicker.ImagePickerActivity.class)) {
            ActivityController<? extends Activity> picker = Robolectric.buildActivity(type).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            picker.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }

    /** Whether the picker's image at this position is marked as selected */
    private static boolean marked(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.activity_image_picker_rcv);
        // isActivated on the row's select image reflects the mark. The holder for the position is
        // expected to be laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_gallery_iv_select).isActivated();
    }

    /** The device's media store: the images it holds, answered as MediaStore's provider would */
    public static class DeviceImages extends ContentProvider {
        private static final List<String> COLUMNS = List.of(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME);
        private final List<Object[]> rows = new ArrayList<>();
        /** The order of the columns the provider answers when asked for all of them */
        protected List<String> all = COLUMNS;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection == null ? all.toArray(new String[0]) : projection);
            for (Object[] row : rows) {
                Object[] values = new Object[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row[COLUMNS.indexOf(cursor.getColumnName(i))];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Object[] row = new Object[COLUMNS.size()];
            // _ID is the 1-based insertion index, and the returned URI ends with that same id.
            row[0] = rows.size() + 1;
            for (int i = 1; i < row.length; i++) {
                // The other columns are read from the values as strings.
                row[i] = values.getAsString(COLUMNS.get(i));
            }
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A media store of a newer device, which orders the columns of its images otherwise */
    public static class NewerDeviceImages extends DeviceImages {
        public NewerDeviceImages() {
            all = List.of(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA);
        }
    }

    /** Saves a picture of one colour on the device, adds it to the media store and returns its path */
    private static String picture(String name, int color) throws IOException {
        // A 64 by 48 image of one colour, saved in the app's external files directory. Pictures
        // appear in the pickers in the order they are saved, so the first is at position 0.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** The image the backend received last */
    private Bitmap uploaded() {
        JsonArray uploads = app.backend.list("uploads");
        // The last upload's data is Base64 of the image bytes and is decoded back into a bitmap.
        String data = uploads.get(uploads.size() - 1).getAsJsonObject().get("data").getAsString();
        byte[] bytes = Base64.getDecoder().decode(data);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Starts the image picker the app asked for and lets it list the device's images */
    private Activity startPicker() {
        // Whatever activity the app asked to start, the intent is run as ImagePickerActivity.
        // assertNotNull checks that a start was requested at all.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        app.settle();
        return picker;
    }

    /** Taps (or long-presses) the picker's image at this position, as a finger would */
    private void touch(Activity picker, int position, boolean longPress) {
        RecyclerView grid = picker.findViewById(R.id.activity_image_picker_rcv);
        // The grid's child at the position is used, which holds only while every item is laid out;
        // the tall screen in the test's config keeps all of them on screen. The touch lands 5
        // pixels inside the item's top-left corner.
        View item = grid.getChildAt(position);
        float x = item.getLeft() + 5;
        float y = item.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Idling one second between down and up is longer than the platform's long-press
            // timeout, so the press counts as long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    private Activity feed() {
        app.signIn(1);
        return app.launch();
    }

    private void back(Activity main) {
        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        app.settle();
    }

    /** Taps the visible text on the activity's screen */
    private void tap(Activity activity, String text) {
        // Unlike a row tap, this clicks the view holding the text itself. When the text is
        // missing, the error lists the texts that are on screen.
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + visibleTexts(activity));
        }
        view.performClick();
        app.settle();
    }

    /** Presses the feed's smart button of this title (binding its row as the list would); returns the activity on screen then */
    private Activity pressOnFeed(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.recyclerSmartbutton);
        // Each position gets a new holder that is bound directly, so buttons outside the laid-out
        // rows can be pressed too. The first row whose title matches is clicked, and the activity
        // then on screen is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            TextView button = holder.itemView.findViewById(R.id.txtTitle);
            if (button.getText().toString().equals(title)) {
                button.performClick();
                app.settle();
                return app.follow(main);
            }
        }
        throw new AssertionError("no button " + title);
    }

    private void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtChatText)).setText(text);
        activity.findViewById(R.id.imgSend).performClick();
        app.settle();
    }
}
