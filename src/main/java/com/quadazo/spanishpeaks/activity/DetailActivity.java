/*
 * Hosts one detail screen chosen by the "type" intent extra. onCreate reads that string and the
 * extras it needs, builds a chat, Zendesk or calendar fragment, and places it in the
 * fragment_detail container through replaceFragments without adding it to the back stack. As a
 * StackController the activity lets hosted fragments push and pop further screens through the
 * inherited replaceFragment and the support fragment manager. Image picking runs from
 * openImagePicker through the permission callback and onActivityResult into the shared
 * ImagePicker, and the one chosen path goes out as a local broadcast. A card result from request
 * code 1234 is handed to the listener registered with setOnCardResultListener.
 */
package com.quadazo.spanishpeaks.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.fragment.CalenderFragmentSingle;
import com.quadazo.spanishpeaks.fragment.ChatFragment;
import com.quadazo.spanishpeaks.fragment.ZendeskFragment;
import com.quadazo.spanishpeaks.model.CardModel;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.ZendeskActionModel;
import com.quadazo.spanishpeaks.multipleimagepicker.ImagePicker;
import com.quadazo.spanishpeaks.navigation.StackController;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.util.ArrayList;

/**
 * Extends the shared FragmentActivity base, so its fragment helpers, indicator and dialogs are
 * available here, and getFullContainerId is overridden so every base replaceFragment call also
 * lands in fragment_detail.
 */
public class DetailActivity extends FragmentActivity implements ImagePicker.OnGetBitmapListener, StackController {
    /**
     * Hidden in every recognised branch of onCreate.
     */
    LinearLayout llToolbar;
    /**
     * Set by a hosted screen through setOnCardResultListener and called from onActivityResult when
     * request 1234 returns card data.
     */
    private MainActivity.OnCardResultListener onCardResultListener;
    /**
     * Built once in onCreate for single selection with this activity as its bitmap listener;
     * openImagePicker, onRequestPermissionsResult and onActivityResult all drive this same
     * instance.
     */
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls the overridden initContentView first, so the toolbar setup and
        // the static linearLayout lookup run against activity_fragment before the next line swaps
        // in activity_detail.
        super.onCreate(savedInstanceState);
        // From here on, findViewById for llToolbar, ivBackFromDetails and fragment_detail resolves
        // in activity_detail.
        setContentView(R.layout.activity_detail);
        llToolbar = findViewById(R.id.llToolbar);
        imagePicker = new ImagePicker.Builder()
                .with(this).setAllowMultipleSelect(false).setOnGetBitmapListener(this).build();

        // Picks the branch below; a value matching none of them places no fragment, and only the
        // back-arrow listener is set.
        String type = getIntent().getStringExtra("type");

        // Differs from the "chat" branch only by the extra true argument passed to
        // ChatFragment.newInstance.
        if (type.equals("chatWithReload")) {
            llToolbar.setVisibility(View.GONE);
            String modelId = getIntent().getStringExtra("id");
            String modelType = getIntent().getStringExtra("modelType");
            // getBooleanExtra returns false when the extra is absent, so a caller must set
            // respondable and showBack explicitly to enable them.
            Boolean respondable = getIntent().getBooleanExtra("respondable", false);
            Boolean showBack = getIntent().getBooleanExtra("showBack", false);
            String title = getIntent().getStringExtra("title");
            ChatFragment chatFragment = ChatFragment.newInstance(modelId, true, modelType, respondable, showBack, title);
            // Both flags false, so the first fragment is not on the back stack and the arrow below
            // finishes the activity while nothing else has been pushed.
            replaceFragments(chatFragment, false, false);
        } else if (type.equals("chat")) {
            llToolbar.setVisibility(View.GONE);
            String modelId = getIntent().getStringExtra("id");
            String modelType = getIntent().getStringExtra("modelType");
            Boolean respondable = getIntent().getBooleanExtra("respondable", false);
            Boolean showBack = getIntent().getBooleanExtra("showBack", false);
            String title = getIntent().getStringExtra("title");
            ChatFragment chatFragment = ChatFragment.newInstance(modelId, modelType, respondable, showBack, title);
            replaceFragments(chatFragment, false, false);
        } else if (type.equals("zendesk")) {
            llToolbar.setVisibility(View.GONE);
            // This branch reads the model under "zendeskModel" and passes an empty title, while
            // "zendesk_search" reads "chatModel" and passes the title extra.
            ZendeskActionModel zendeskActionModel = (ZendeskActionModel) getIntent().getSerializableExtra("zendeskModel");
            String modelType = getIntent().getStringExtra("modelType");
            Boolean respondable = getIntent().getBooleanExtra("respondable", false);
            Boolean showBack = getIntent().getBooleanExtra("showBack", false);
            ZendeskFragment zendeskFragment = ZendeskFragment.newInstance(zendeskActionModel, modelType, respondable, showBack, "");
            replaceFragments(zendeskFragment, false, false);
        } else if (type.equals("calendarEvent")) {
            llToolbar.setVisibility(View.GONE);
            ImageView ivBackFromDetails = findViewById(R.id.ivBackFromDetails);
            // Hiding the arrow means the click listener set after the branches cannot be tapped on
            // calendar screens.
            ivBackFromDetails.setVisibility(View.GONE);
            OPA data = (OPA) getIntent().getSerializableExtra("data");
            String id = getIntent().getStringExtra("id");
            ArrayList<String> selectedDaysList = getIntent().getStringArrayListExtra("days");
            Fragment fragment = CalenderFragmentSingle.newInstance();
            Bundle args = new Bundle();
            args.putSerializable("data", data);
            args.putString("id", id);
            args.putSerializable("days", selectedDaysList);
            fragment.setArguments(args);
            replaceFragments(fragment, false, false);
        } else if (type.equals("calendarEventSingle")) {
            llToolbar.setVisibility(View.GONE);
            ImageView ivBackFromDetails = findViewById(R.id.ivBackFromDetails);
            ivBackFromDetails.setVisibility(View.GONE);
            OPA data = (OPA) getIntent().getSerializableExtra("data");
            String id = getIntent().getStringExtra("id");
            ArrayList<String> selectedDaysList = getIntent().getStringArrayListExtra("days");
            Fragment fragment = CalenderFragmentSingle.newInstance();
            Bundle args = new Bundle();
            args.putSerializable("data", data);
            args.putString("id", id);
            args.putBoolean("isService", false);
            args.putSerializable("days", selectedDaysList);
            fragment.setArguments(args);
            replaceFragments(fragment, false, false);
        } else if (type.equals("calendarEventService")) {
            llToolbar.setVisibility(View.GONE);
            ImageView ivBackFromDetails = findViewById(R.id.ivBackFromDetails);
            ivBackFromDetails.setVisibility(View.GONE);
            OPA data = (OPA) getIntent().getSerializableExtra("data");
            String id = getIntent().getStringExtra("id");
            ArrayList<String> selectedDaysList = getIntent().getStringArrayListExtra("days");
            String sid = getIntent().getStringExtra("sid");
            String amount = getIntent().getStringExtra("amount");
            String duration = getIntent().getStringExtra("duration");
            Fragment fragment = CalenderFragmentSingle.newInstance();
            Bundle args = new Bundle();
            args.putSerializable("data", data);
            args.putString("id", id);
            // Concatenation turns a missing sid into the string "null" instead of a null argument.
            args.putString("sid", sid + "");
            // amount and duration arrive as strings and must be plain decimal integers: "45"
            // becomes 45, while null or "45.0" makes parseInt throw NumberFormatException before
            // the fragment is placed.
            args.putInt("amount", Integer.parseInt(amount));
            args.putInt("duration", Integer.parseInt(duration));
            args.putBoolean("isService", true);
            args.putSerializable("days", selectedDaysList);
            fragment.setArguments(args);
            replaceFragments(fragment, false, false);
        } else if (type.equals("zendesk_search")) {
            llToolbar.setVisibility(View.GONE);
            // Reads the model under "chatModel", unlike the "zendesk" branch.
            ZendeskActionModel chatModel = (ZendeskActionModel) getIntent().getSerializableExtra("chatModel");
            String modelType = getIntent().getStringExtra("modelType");
            Boolean respondable = getIntent().getBooleanExtra("respondable", false);
            Boolean showBack = getIntent().getBooleanExtra("showBack", false);
            String title = getIntent().getStringExtra("title");
            ZendeskFragment zendeskFragment = ZendeskFragment.newInstance(chatModel, modelType, respondable, showBack, title);
            replaceFragments(zendeskFragment, false, false);
        }

        // Set for every type, after whichever fragment was placed.
        ImageView ivBackFromDetails = findViewById(R.id.ivBackFromDetails);
        ivBackFromDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With entries on the back stack it pops the top one synchronously, then asks
                // asynchronously to pop down to the entry with id 0 inclusive; with none it closes
                // the activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                    getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * isFromHomeFrag decides whether the swap can be undone with back; the tag is the fragment's
     * class name, so findFragmentByTag with that name finds it.
     */
    public void replaceFragments(Fragment fragment, boolean isFromHomeFrag, boolean isFromPayment) {
        final FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations, so going back slides the opposite way.
        mTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // getFullContainerId also makes fragment_detail visible, so each replacement reveals the
        // container as a side effect.
        mTransaction.replace(getFullContainerId(), fragment, fragment.getClass().getName());
        if (isFromHomeFrag) {
            mTransaction.addToBackStack(null);
        }
        // commit is asynchronous: the fragment attaches on a later main-thread pass, and
        // committing after state has been saved throws IllegalStateException.
        mTransaction.commit();
    }

    @Override
    public int getFullContainerId() {
        // The base version returns activity_fragment_full_container; this override points all
        // replacements at fragment_detail and unhides it first.
        findViewById(R.id.fragment_detail).setVisibility(View.VISIBLE);
        return R.id.fragment_detail;
    }

    @Override
    public void pushFragment(Fragment fragment) {
        // Always adds to the back stack, so popFragment or back can return to the previous screen.
        replaceFragment(fragment, true);
    }

    @Override
    public void popFragment() {
        // Synchronous pop; the fragment manager returns false when nothing is on the stack.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void popToRootFragment() {
        // Asynchronous, unlike popFragment.
        getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void pushFragment(Fragment fragment, boolean back) {
        replaceFragment(fragment, back);
    }

    @Override
    public void popCalendarFragment() {
        // Routes through onBackPressed, so the base class also makes its static linearLayout
        // visible again.
        onBackPressed();
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        Toolbar toolbar = findViewById(R.id.activity_fragment_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar on the line above guarantees getSupportActionBar is non-null here.
        actionBar.setDisplayHomeAsUpEnabled(false);
        toolbar.setVisibility(View.GONE);
    }

    public void openImagePicker() {
        // If permission is missing on API 23 or later, both storage permissions are requested and
        // the chooser opens later from onRequestPermissionsResult; otherwise the chooser opens at
        // once.
        if (ActivityCompat.checkSelfPermission(DetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MainActivity.REQUEST_IMAGE_PERMISSIONS);
            } else {
                Log.e("image1", "Permission_granted");
                imagePicker.createImageChooser();
            }
        } else {
            Log.e("image1", "Permission_not_granted");
            imagePicker.createImageChooser();
        }
    }

    @Override
    public void onGetBitmap(ArrayList<String> imgPathList) {
        Log.e("images", String.valueOf(imgPathList.size()));
        if (!imgPathList.isEmpty()) {
            if (imgPathList.size() == 1) {
                String imgPath = imgPathList.get(0);
                Intent intent = new Intent("custom-event-name");
                intent.putExtra("message", imgPath);
                Log.e("images", String.valueOf(imgPath));
                LocalBroadcastManager.getInstance(DetailActivity.this).sendBroadcast(intent);
            } else {
                Log.e(this.getClass().getSimpleName(), "multiple onGetBitmap: " + imgPathList.size());
            }
        } else {
            Log.e(this.getClass().getSimpleName(), "onGetBitmap: images not found");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == SmartButtonEventHandler.REQUESTCODE_FILEDOWNLOAD && SmartButtonEventHandler.waitingForPermission != null) {
            SmartButtonEventHandler.waitingForPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            case MainActivity.REQUEST_IMAGE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.createImageChooser();
                } else {
                    Toast.makeText(DetailActivity.this, "You are not able to pick photo from gallery", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    public void setOnCardResultListener(MainActivity.OnCardResultListener onCardResultListener) {
        this.onCardResultListener = onCardResultListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is the card request; the card is read under the key held in
        // PaymentSelectionActivity.data and is delivered only when present.
        if (resultCode == RESULT_OK && requestCode == 1234 && data != null) {
            CardModel.cards cardData = (CardModel.cards) data.getSerializableExtra(PaymentSelectionActivity.data);

            if (cardData != null) {
                onCardResultListener.onCardReceived(cardData);
            }
        }

        // Forwarded whatever the resultCode, so ImagePicker itself deals with a cancelled pick.
        if (requestCode == ImagePicker.REQUEST_CODE) {
            imagePicker.onActivityResult(requestCode, data);
        }
    }
}
