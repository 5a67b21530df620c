/*
 * Hosts the app's main screen: a side drawer of menu rows over a fragment stack, with a toolbar
 * and a bound tracker service. onCreate builds the menu list from the built-in sections the user
 * has not hidden, draws it, then fetches the community's custom menus and redraws. A row tap asks
 * RootFragmentFactory for a fragment and makes it the root of an emptied back stack. On first
 * creation the screen shows the feed and opens any item a notification names. Permission and
 * activity results are routed back to the image picker, the augmented-reality launch, a waiting
 * smart-button handler and a card listener.
 */
package com.quadazo.spanishpeaks.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.fragment.BaseFragment;
import com.quadazo.spanishpeaks.fragment.EventDetailFragment;
import com.quadazo.spanishpeaks.fragment.MyRanchLifeFragment;
import com.quadazo.spanishpeaks.fragment.PADetailsFragment;
import com.quadazo.spanishpeaks.fragment.UserRequestListFragment;
import com.quadazo.spanishpeaks.hereandhounds.activity.EyeViewActivity;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.AppuntaConstants;
import com.quadazo.spanishpeaks.model.CardModel;
import com.quadazo.spanishpeaks.model.MemoryModel;
import com.quadazo.spanishpeaks.model.Menus;
import com.quadazo.spanishpeaks.model.NearByPlaces;
import com.quadazo.spanishpeaks.multipleimagepicker.ImagePicker;
import com.quadazo.spanishpeaks.navigation.StackController;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.service.GPSTracker;
import com.quadazo.spanishpeaks.service.TrackerService;
import com.quadazo.spanishpeaks.utils.RootFragmentFactory;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The home screen of a signed-in user or guest: a menu of the app's sections and the fragment stack of the chosen one
 */
public class MainActivity extends FragmentActivity implements ImagePicker.OnGetBitmapListener, StackController {
    /**
     * Request codes for the two permission prompts; onRequestPermissionsResult tells them apart by
     * these distinct values, so a new prompt needs a code of its own.
     */
    public static final int REQUEST_IMAGE_PERMISSIONS = 741;
    private static final int REQUEST_AR_PERMISSIONS = 742;

    public Toolbar toolbarLayout;
    private DrawerLayout drawerLayout;
    private LinearLayout menuList;
    /**
     * Ordered menu entries shared by addBuiltInMenus, getCustomMenus and showMenus; the whole list
     * is also passed to RootFragmentFactory on each tap.
     */
    private final List<Menus> menus = new ArrayList<>();
    /**
     * One listener slot: each setOnCardResultListener call replaces the last, and a card result
     * that arrives while it is null is dropped.
     */
    private OnCardResultListener onCardResultListener;
    /**
     * Set from bindService's return in onCreate and cleared on unbind or disconnect;
     * doUnbindService checks it because unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean isBound = false;
    private ImagePicker imagePicker;

    private final ServiceConnection trackerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the flag is false, so doUnbindService later skips unbindService
            // for this connection.
            isBound = false;
        }
    };

    public interface OnCardResultListener {
        void onCardReceived(CardModel.cards card);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts TrackerService if needed and keeps it running while bound;
        // onDestroy releases the binding.
        isBound = bindService(new Intent(this, TrackerService.class), trackerConnection, Context.BIND_AUTO_CREATE);
        // Single-image picker; the chosen path comes back through onGetBitmap.
        imagePicker = new ImagePicker.Builder()
                .with(this).setAllowMultipleSelect(false).setOnGetBitmapListener(this).build();

        drawerLayout = findViewById(R.id.home_drawer_layout);
        menuList = findViewById(R.id.home_menu_list);
        ImageButton menuButton = findViewById(R.id.home_menu_button);
        DrawerArrowDrawable menuIcon = new DrawerArrowDrawable(this);
        menuIcon.setColor(ContextCompat.getColor(this, R.color.white));
        menuButton.setImageDrawable(menuIcon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        UserPreferences preferences = UserPreferences.getInstance();
        // Trimming drops the joining space when a part is missing: name "Ann" with no surname
        // gives "Ann", and both empty give "", so the header keeps whatever text the layout set.
        String userName = (preferences.getName() + " " + preferences.getSurname()).trim();
        if (!userName.isEmpty()) {
            ((TextView) findViewById(R.id.home_menu_user)).setText(userName);
        }

        // Order matters here: the built-ins are drawn at once, and the custom menus fetched
        // afterwards are placed relative to the settings entry already in the list.
        addBuiltInMenus();
        showMenus();
        getCustomMenus();

        // Only on first creation, so a re-created activity does not add the feed again or reopen
        // the notification's item.
        if (savedInstanceState == null) {
            replaceFragment(MyRanchLifeFragment.newInstance());
            openNotificationItem(getIntent());
        }
    }

    @Override
    protected void initContentView() {
        // Makes the layout's toolbar the action bar, with white title text and no up arrow.
        setContentView(R.layout.activity_main);
        toolbarLayout = findViewById(R.id.activity_fragment_toolbar);
        toolbarLayout.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbarLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * The built-in sections, less those the user has hidden
     */
    private void addBuiltInMenus() {
        // The two arrays are parallel: index i pairs an id with its title, so both must change
        // together.
        String[] strIds = {"my_feed", "community_calendar", "upcoming_events", "fitness", "programming", "parks",
                "clubs", "neighbors", "settings"};
        int[] names = {R.string.menu_my_feed, R.string.community_calendar, R.string.happenning_ntoday,
                R.string.reoccurring_fitness, R.string.reoccurring_programming, R.string.parks_amp_amenities,
                R.string.clubs, R.string.menu_neighbors, R.string.menu_settings};
        // Hidden ids come from UserPreferences as a JSON list of strings such as
        // ["fitness","clubs"]; an empty string leaves hidden null and every built-in is shown.
        List<String> hidden = null;
        String hiddenJson = UserPreferences.getInstance().getHiddenMenu();
        if (!TextUtils.isEmpty(hiddenJson)) {
            hidden = new Gson().fromJson(hiddenJson, new TypeToken<List<String>>() {
            }.getType());
        }
        for (int i = 0; i < strIds.length; i++) {
            if (hidden != null && hidden.contains(strIds[i])) {
                continue;
            }
            Menus menu = new Menus();
            // The temp id comes from the position in the full array, not in the filtered list, so
            // hiding a section never shifts the others: "fitness" is always 4 and "settings"
            // always 9.
            menu.setTempID(i + 1);
            menu.setStrId(strIds[i]);
            menu.setName(getString(names[i]));
            menus.add(menu);
        }
    }

    /**
     * Adds the community's own menus (events or places) after the built-in ones
     */
    private void getCustomMenus() {
        ApiClient.getClient().create(ApiInterface.class)
                .getCustomMenus()
                .enqueue(new ApiCallback<ResponseBody>(this, false) {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        try {
                            JsonElement body = JsonParser.parseString(response.string());
                            // The response may be a bare JSON array or an object holding it under
                            // "menus"; if that object has no "menus" array, the method returns
                            // with the menu unchanged.
                            JsonArray list = body.isJsonArray() ? body.getAsJsonArray() : body.getAsJsonObject().getAsJsonArray("menus");
                            if (list == null) {
                                return;
                            }
                            Gson gson = new Gson();
                            // The insertion point is the index of the "settings" entry, so custom
                            // menus land just before it; if settings is hidden, they go at the
                            // end. With all nine built-ins shown, settings sits at 8, two custom
                            // menus take 8 and 9, and settings moves to 10.
                            int position = menus.size();
                            for (Menus menu : menus) {
                                if ("settings".equals(menu.getStrId())) {
                                    position = menus.indexOf(menu);
                                }
                            }
                            for (JsonElement element : list) {
                                Menus menu = gson.fromJson(element, Menus.class);
                                // Prefixing "100" to the server id keeps custom temp ids apart
                                // from the built-in 1 to 9: id 7 becomes 1007.
                                menu.setTempID(Integer.parseInt("100" + menu.getId()));
                                menus.add(position++, menu);
                            }
                            // Redraws every row from the updated list so the new entries appear.
                            showMenus();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showMenus() {
        // This runs twice, after the built-ins and again after the custom menus; clearing first
        // keeps rows from being duplicated.
        menuList.removeAllViews();
        // Converts 16dp to pixels for the current screen: at density 2.0 that is 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (final Menus menu : menus) {
            TextView item = new TextView(this);
            item.setText(menu.getName());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(ContextCompat.getColor(this, R.color.black));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    // The factory gets the temp id and the full list; a null result means the row
                    // opens nothing, though the drawer has already closed.
                    BaseFragment fragment = RootFragmentFactory.getFragment(menu.getTempID(), menus);
                    if (fragment != null) {
                        showRootFragment(fragment);
                    }
                }
            });
            menuList.addView(item);
        }
    }

    /**
     * Makes the fragment the root of an empty stack
     */
    private void showRootFragment(Fragment fragment) {
        // Pops every back-stack entry at once, so the new fragment is not placed over screens of
        // the previous section.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Resets chrome a detail screen may have changed: the toolbar is shown and the up arrow is
        // turned off.
        showHideToolBar(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        replaceFragment(fragment);
    }

    /**
     * Shows the feed again, for the given guest experience
     */
    public void refresh(String guestExperienceId) {
        // The guest experience id is passed to a new feed, which then replaces the whole stack.
        showRootFragment(MyRanchLifeFragment.newInstance(guestExperienceId));
    }

    /**
     * Opens the item a tapped notification names: "arn" as "type:id" (or an id with "itemType"), else the requests
     */
    private void openNotificationItem(Intent intent) {
        String category = intent.getStringExtra("category");
        String arn = intent.getStringExtra("arn");
        String itemType = intent.getStringExtra("itemType");
        // With no arn, a category or item type alone opens the request list; an intent with none
        // of the three, such as a launcher start, opens nothing extra.
        if (TextUtils.isEmpty(arn)) {
            if (!TextUtils.isEmpty(category) || !TextUtils.isEmpty(itemType)) {
                replaceFragment(UserRequestListFragment.newInstance(), true);
            }
            return;
        }
        // Without a colon, the arn is used as the id and itemType gives the type; a null itemType
        // falls to the default case.
        String type = itemType == null ? "" : itemType;
        String id = arn;
        // For "event:42", type is "event" and id is "42", which opens EventDetailFragment for 42;
        // only the first two parts of the split are used.
        if (arn.contains(":")) {
            String[] data = arn.split(":");
            type = data[0];
            id = data[1];
        }
        // The three known types need an id that Integer.parseInt accepts; any other type opens the
        // request list. Event and club hide the toolbar while place keeps it, and onBackPressed
        // shows it again.
        switch (type) {
            case "event":
                showLogoTitle(true);
                showHideToolBar(false);
                replaceFragment(EventDetailFragment.newInstance(Integer.parseInt(id)), true);
                break;
            case "place":
                showLogoTitle(true);
                showHideToolBar(true);
                replaceFragment(PADetailsFragment.newInstance(Integer.parseInt(id), getString(R.string.parks_amp_amenities)), true);
                break;
            case "club":
                showLogoTitle(true);
                showHideToolBar(false);
                replaceFragment(PADetailsFragment.newInstance(Integer.parseInt(id), getString(R.string.clubs)), true);
                break;
            default:
                replaceFragment(UserRequestListFragment.newInstance(), true);
                break;
        }
    }

    public void showHideToolBar(boolean show) {
        // Uses GONE rather than INVISIBLE, so a hidden bar gives up its space in the layout.
        findViewById(R.id.linearLayout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void pushFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void pushFragment(Fragment fragment, boolean back) {
        replaceFragment(fragment, back);
    }

    @Override
    public void popFragment() {
        // Pops synchronously, so the previous fragment is current when this returns;
        // popToRootFragment instead schedules its pop.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void popToRootFragment() {
        // A null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry; the pop is
        // queued, not run at once.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void popCalendarFragment() {
        // Goes through onBackPressed, so an open drawer is closed first and the toolbar is shown
        // again.
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back only while there is an entry to pop; otherwise the default handling
        // runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it touches the fragment stack.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // Shows the toolbar again after each back step, because event and club items hide it.
            showHideToolBar(true);
        }
    }

    /**
     * Asks for what the augmented-reality view still needs, then opens it
     */
    public void checkPermissions() {
        // Only permissions not yet granted are requested. With both granted the AR view opens at
        // once; otherwise the answer comes back through onRequestPermissionsResult.
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            startAugmentedReality();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_AR_PERMISSIONS);
        }
    }

    /**
     * Loads the places and memories around the user and shows them in the augmented-reality view
     */
    public void startAugmentedReality() {
        final GPSTracker gps = RanchLifeApplication.gps;
        // Refreshes the fix before it is read; each request below reads the tracker's coordinates
        // and accuracy when that request is made.
        gps.getLocation();
        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        startIndicator();
        // Two chained calls, places first and then memories; the AR screen opens only after both
        // succeed, and it carries both lists as extras.
        apiInterface.getNearByPlaces(gps.getLatitude(), gps.getLongitude(), AppuntaConstants.MAX_DISTANCE, gps.getAccuracy())
                .enqueue(new ApiCallback<NearByPlaces>(this) {
                    @Override
                    public void onSuccess(final NearByPlaces nearByPlaces) {
                        startIndicator();
                        apiInterface.getMemory(gps.getLatitude(), gps.getLongitude(), gps.getAccuracy())
                                .enqueue(new ApiCallback<MemoryModel>(MainActivity.this) {
                                    @Override
                                    public void onSuccess(MemoryModel memoryModel) {
                                        Intent intent = new Intent(MainActivity.this, EyeViewActivity.class);
                                        intent.putExtra("nearbyplace", nearByPlaces.places);
                                        intent.putExtra("memory", memoryModel.memories);
                                        startActivity(intent);
                                    }
                                });
                    }
                });
    }

    public void openImagePicker() {
        if (ActivityCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Only the write permission is checked. Below API 23, permissions are granted at
            // install, so the chooser opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asks for write and read together; the answer arrives in
                // onRequestPermissionsResult under REQUEST_IMAGE_PERMISSIONS.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_IMAGE_PERMISSIONS);
            } else {
                imagePicker.createImageChooser();
            }
        } else {
            imagePicker.createImageChooser();
        }
    }

    @Override
    public void onGetBitmap(ArrayList<String> imgPathList) {
        // A single path is sent as a local broadcast with action "custom-event-name" and the path
        // under "message", reaching only receivers registered with LocalBroadcastManager for that
        // action. No paths, or more than one, are only logged, since the picker is set to single
        // selection.
        if (!imgPathList.isEmpty()) {
            if (imgPathList.size() == 1) {
                Intent intent = new Intent("custom-event-name");
                intent.putExtra("message", imgPathList.get(0));
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            } else {
                Log.e(this.getClass().getSimpleName(), "multiple onGetBitmap: " + imgPathList.size());
            }
        } else {
            Log.e(this.getClass().getSimpleName(), "onGetBitmap: images not found");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A pending smart-button download gets the result first; the switch below still runs for
        // the same call.
        if (requestCode == SmartButtonEventHandler.REQUESTCODE_FILEDOWNLOAD && SmartButtonEventHandler.waitingForPermission != null) {
            SmartButtonEventHandler.waitingForPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            case REQUEST_IMAGE_PERMISSIONS: {
                // Only the first result is checked, and that is the write permission, since it was
                // listed first in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.createImageChooser();
                } else {
                    Toast.makeText(MainActivity.this, "You are not able to pick photo from gallery", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_AR_PERMISSIONS: {
                // Any denial shows a message and stops; an empty result, as when the prompt is
                // cancelled, opens nothing.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(MainActivity.this, R.string.home_ar_permissions, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (grantResults.length > 0) {
                    startAugmentedReality();
                }
            }
        }
    }

    public void setOnCardResultListener(OnCardResultListener onCardResultListener) {
        this.onCardResultListener = onCardResultListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is the card-selection request; the card arrives as a serializable extra under the
        // key PaymentSelectionActivity.data.
        if (resultCode == RESULT_OK && requestCode == 1234 && data != null) {
            CardModel.cards cardData = (CardModel.cards) data.getSerializableExtra(PaymentSelectionActivity.data);

            if (cardData != null && onCardResultListener != null) {
                onCardResultListener.onCardReceived(cardData);
            }
        }

        // Picker results are passed on whatever the result code, so the picker also receives
        // cancels and null data.
        if (requestCode == ImagePicker.REQUEST_CODE) {
            imagePicker.onActivityResult(requestCode, data);
        }
    }

    public void doUnbindService() {
        // The isBound check means repeated calls, from onDestroy or elsewhere, unbind at most
        // once.
        if (isBound) {
            unbindService(trackerConnection);
            isBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }
}
