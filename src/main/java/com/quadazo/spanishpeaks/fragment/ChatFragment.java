/*
 * Shows and drives the chat thread of one user request, identified by requestId, inside a
 * MainActivity or DetailActivity host. The factory methods pack the request id, an optional parent
 * smart button, a type tag and flags into the arguments, and onCreate copies them into fields.
 * onViewCreated then picks either a vertical menu of child smart buttons or the chat list with its
 * input bar and horizontal button strip. Every server call (loading, sending text, location or an
 * image) returns a whole ChatModel, which replaces chatModel and is shown through a freshly built
 * ChatAdapter. Images arrive as file paths over a local broadcast, and the static
 * CommonUtils.loadChat flag decides whether the thread is fetched when the view is created.
 */
package com.quadazo.spanishpeaks.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.ChatAdapter;
import com.quadazo.spanishpeaks.adapter.SmartbuttonAdapter;
import com.quadazo.spanishpeaks.interfaces.SmartButtonClickHandler;
import com.quadazo.spanishpeaks.model.ChatModel;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.multipleimagepicker.ImagePicker;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Acts as the click listener for the send icon, as the handler for both smart button adapters, and
 * as the ChatAdapter callback for buttons inside messages.
 */
public class ChatFragment extends BaseFragment implements SmartButtonClickHandler, View.OnClickListener, ChatAdapter.OnSmartButtonClick {
    private final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Argument keys. Only the factory taking a boolean second stores param3, and only the factory
     * taking getUserRequests stores that key, so other instances read the defaults in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "SmartButtonType";
    private static final String ARG_PARAM5 = "isRespondable";
    private static final String ARG_PARAM6 = "isShowBack";
    private static String ARG_PARAM7 = "getUserRequests";

    private static final String ARG_PARAM8 = "title";

    private String smartButtonType;
    /**
     * Id of the request whose chat is loaded and posted to. It starts empty but becomes null if
     * param1 was passed as null, which TextUtils.isEmpty treats as empty.
     */
    public String requestId = "";
    /**
     * Starts as an empty model so the adapter can be built before any data arrives; each
     * successful call replaces it.
     */
    private ChatModel chatModel = new ChatModel();


    private SmartButtonModel.SmartButton smartButton;
    private RecyclerView recyclerView;
    private ChatAdapter chatAdapter;
    private LinearLayout relAddAditionalInfo;

    /**
     * Starts empty, so the horizontal strip holds no buttons until onViewCreated swaps in the
     * parent button's children.
     */
    private List<SmartButtonModel.SmartButton> smartButtonModels = new ArrayList<>();

    private String toolbarTitle;
    private EditText edtChat;
    private ImageView imgSend;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code sent with the location permission request and matched in
     * onRequestPermissionsResult.
     */
    int REQUEST_LOCATION = 0;
    private boolean isRespondable = false;
    private boolean isShowBack = false;
    private boolean getAllUserRequest = false;
    /**
     * Same object as this, set in onCreate, so anonymous callbacks can hand the fragment to
     * ChatAdapter and SmartButtonEventHandler.
     */
    private ChatFragment chatFragment;
    /**
     * Main-thread handler for the delayed refresh; its pending callbacks are cleared in
     * onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public ChatFragment() {

        // Required empty public constructor
    }

    /**
     * Builds a chat for a request without a parent button. Like every overload, it sets
     * CommonUtils.loadChat so onViewCreated will fetch the thread.
     */
    public static ChatFragment newInstance(String param1, String SmartButtonType, boolean isRespondable, boolean isShowBack, String title) {
        ChatFragment fragment = new ChatFragment();
        CommonUtils.loadChat=true;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM4, SmartButtonType);
        args.putBoolean(ARG_PARAM5, isRespondable);
        args.putBoolean(ARG_PARAM6, isShowBack);
        args.putString(ARG_PARAM8, title);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the first overload, but also stores getUserRequests, which onCreate reads into
     * getAllUserRequest.
     */
    public static ChatFragment newInstance(String param1, String SmartButtonType, boolean isRespondable, boolean isShowBack,boolean getUserRequests, String title) {
        ChatFragment fragment = new ChatFragment();
        CommonUtils.loadChat=true;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM4, SmartButtonType);
        args.putBoolean(ARG_PARAM5, isRespondable);
        args.putBoolean(ARG_PARAM6, isShowBack);
        args.putBoolean(ARG_PARAM7, getUserRequests);
        args.putString(ARG_PARAM8, title);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores param3, the only key that lets onViewCreated take the quiet loading path with one
     * delayed refresh when it is true.
     */
    public static ChatFragment newInstance(String param1,boolean param3, String SmartButtonType, boolean isRespondable, boolean isShowBack, String title) {
        ChatFragment fragment = new ChatFragment();
        CommonUtils.loadChat=true;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, SmartButtonType);
        args.putBoolean(ARG_PARAM5, isRespondable);
        args.putBoolean(ARG_PARAM6, isShowBack);
        args.putString(ARG_PARAM8, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries the parent smart button, serialized in the arguments. Its type and children decide
     * in onViewCreated whether a button menu or the chat with a button strip is shown.
     */
    public static ChatFragment newInstance(String param1, SmartButtonModel.SmartButton param2, String SmartButtonType, boolean isRespondable, boolean isShowBack, String title) {
        ChatFragment fragment = new ChatFragment();
        CommonUtils.loadChat=true;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        args.putString(ARG_PARAM4, SmartButtonType);
        args.putBoolean(ARG_PARAM5, isRespondable);
        args.putBoolean(ARG_PARAM6, isShowBack);
        args.putString(ARG_PARAM8, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens, so the
        // focused field stays in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        // Each argument is read only when the bundle exists, and the button, type and title only
        // when stored. Otherwise the field defaults stay: an empty id, a null button and type, and
        // false flags.
        if (getArguments() != null) {
            requestId = getArguments().getString(ARG_PARAM1);

        }
        if (getArguments() != null&&getArguments().getSerializable(ARG_PARAM2) != null) {
            smartButton = (SmartButtonModel.SmartButton) getArguments().getSerializable(ARG_PARAM2);
        }

        if (getArguments() != null&&getArguments().getString(ARG_PARAM4) != null) {
            smartButtonType = getArguments().getString(ARG_PARAM4);
        }
        if (getArguments() != null) {
            isRespondable = getArguments().getBoolean(ARG_PARAM5, false);
            isShowBack = getArguments().getBoolean(ARG_PARAM6, false);
            getAllUserRequest = getArguments().getBoolean(ARG_PARAM7, false);
        }
        if (getArguments() != null&&getArguments().getString(ARG_PARAM8) != null) {
            toolbarTitle = getArguments().getString(ARG_PARAM8);
        }
        // Location client used later by the location:share button to read the last known position.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        chatFragment=this;
    }

    /**
     * Decodes the picked file at full size, re-encodes it as PNG and uploads the bytes; PNG is
     * lossless, so the quality value 100 has no effect. If decoding fails the bitmap is null, and
     * an empty byte array is still sent.
     */
    private void sendImage(String filePath) {
        File file = new File(filePath);

        BitmapFactory.Options options_ = new BitmapFactory.Options();
        Bitmap bitmap_ = BitmapFactory.decodeFile(file.getAbsolutePath(), options_);

        //convert it to bytes
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap_ != null) {
            bitmap_.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] bytes = out.toByteArray();

        // The millisecond timestamp makes each generated name differ; the original path goes along
        // for logging.
        sendImageMessage(bytes, "test" + System.currentTimeMillis() + ".png", filePath);
    }


    /**
     * Receives local broadcasts named custom-event-name and treats their message extra as an image
     * file path to send to the chat. It is registered in onViewCreated and unregistered in
     * onDestroyView, so it only acts while the view exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            sendImage(message);
        }
    };

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView: ");
        // Unregisters the receiver and drops any pending delayed refresh, so neither touches the
        // view after it is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // STATE_HIDDEN keeps the keyboard closed when the chat opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (android.R.id.home == item.getItemId()) {
                // For admin and form requests, the back arrow goes to the request list when
                // isShowBack is set and to the root otherwise. Any other type clears loadChat
                // before popping, so a ChatFragment view recreated afterwards skips its fetch
                // until a factory sets the flag again. With a null or empty type the event is
                // consumed and nothing happens.
                if (smartButtonType != null && !smartButtonType.equals("")) {
                    if (smartButtonType.equalsIgnoreCase(SmartButtonEventHandler.TAG_ADMIN_REQUEST) || smartButtonType.equalsIgnoreCase(SmartButtonEventHandler.TAG_FORM_REQUEST)) {
                        if (isShowBack) {
                            pushFragment(UserRequestListFragment.newInstance());
                        } else {
                            popToRootFragment();
                        }
                    } else {
                        CommonUtils.loadChat=false;
                        popFragment();
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            // Exceptions from navigation are printed, and the event then falls through to the
            // superclass.
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated: ");
        // Registered here and unregistered in onDestroyView, pairing the receiver with the view
        // lifecycle.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

        TextView toolbarTitleTextView = view.findViewById(R.id.header_name);
        toolbarTitleTextView.setText(toolbarTitle);
        edtChat = view.findViewById(R.id.edtChatText);
        imgSend = view.findViewById(R.id.imgSend);
        final LinearLayout linearLayout = view.findViewById(R.id.lnrContainer);
        relAddAditionalInfo = view.findViewById(R.id.lnrAddAditionalinfo);
        showHideTextArea(smartButtonType);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Built on the empty model before any fetch, in both modes, so later callbacks that
        // require chatAdapter to be set find it.
        chatAdapter = new ChatAdapter(getActivity(), chatModel, this, chatModel.getUserRequest());
        // Menu mode: a parent button of the menu type lists its children vertically in the main
        // list. Both the input container and the horizontal strip are hidden, and no chat is
        // fetched.
        if (smartButton != null && !TextUtils.isEmpty(smartButton.getType()) && smartButton.getType().equalsIgnoreCase(SmartButtonEventHandler.TAG_BUTTON_MENU)) {
            final RecyclerView recyclerSmartButton = view.findViewById(R.id.recyclerSmartbutton);
            final SmartbuttonAdapter smartbuttonAdapter = new SmartbuttonAdapter(this, true);
            if (smartButton != null)
                smartbuttonAdapter.fillList(smartButtonModels = smartButton.getChildren());
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(smartbuttonAdapter);

            linearLayout.setVisibility(View.GONE);
            recyclerSmartButton.setVisibility(View.GONE);
        } else {
            // Chat mode: reverseLayout true stacks items from the bottom of the list upward.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(chatAdapter);

            // getSerializable here only tests whether param3 was stored at all. For example,
            // param3 true with loadChat set fetches quietly and refreshes once after five seconds.
            // With param3 false or absent, the thread is fetched with the indicator, and only when
            // requestId is non-empty.
            if (getArguments() != null&&getArguments().getSerializable(ARG_PARAM3) != null) {
                if (getArguments().getBoolean(ARG_PARAM3) && CommonUtils.loadChat) {
                    retrieveData(true);
                } else {
                    if (!TextUtils.isEmpty(requestId)&&  CommonUtils.loadChat) {
                        retrieveData();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(requestId)&&  CommonUtils.loadChat) {
                    retrieveData();
                }
            }

            // The strip is first filled with the current list, then refilled with the parent's
            // children. The strip and the container show only when there is at least one child.
            final RecyclerView recyclerSmartButton = view.findViewById(R.id.recyclerSmartbutton);
            LinearLayoutManager layoutManager_ = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerSmartButton.setLayoutManager(layoutManager_);
            recyclerSmartButton.setItemAnimator(new DefaultItemAnimator());
            SmartbuttonAdapter smartbuttonAdapter = new SmartbuttonAdapter(this, false);
            smartbuttonAdapter.fillList(smartButtonModels);
            recyclerSmartButton.setAdapter(smartbuttonAdapter);
            if (smartButton != null) {
                smartButtonModels = smartButton.getChildren();
                if (smartButtonModels != null && !smartButtonModels.isEmpty()) {
                    linearLayout.setVisibility(View.VISIBLE);
                    recyclerSmartButton.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.GONE);
                    recyclerSmartButton.setVisibility(View.GONE);
                }
                smartbuttonAdapter.fillList(smartButtonModels);
            } else {
                // Without a parent button, the container, text field and send icon are forced
                // visible.
                linearLayout.setVisibility(View.VISIBLE);
                edtChat.setVisibility(View.VISIBLE);
                imgSend.setVisibility(View.VISIBLE);
            }
        }
        // Set in both modes; in menu mode the send icon's container is hidden.
        imgSend.setOnClickListener(this);
    }


    /**
     * Only admin requests, form requests and menu searches can show the additional-info area, and
     * only when isRespondable is true. A null or empty tag leaves its visibility as laid out.
     */
    private void showHideTextArea(String typeTag) {
        if (typeTag != null && !typeTag.equals("")) {
            if (typeTag.equalsIgnoreCase(SmartButtonEventHandler.TAG_ADMIN_REQUEST) || typeTag.equalsIgnoreCase(SmartButtonEventHandler.TAG_FORM_REQUEST) || typeTag.equalsIgnoreCase(SmartButtonEventHandler.TAG_MENU_SEARCH)) {
                if (isRespondable) {
                    relAddAditionalInfo.setVisibility(View.VISIBLE);
                } else relAddAditionalInfo.setVisibility(View.GONE);
            } else {
                relAddAditionalInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the host to re-create its options menu each time this fragment starts.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Retrieves the chat of the current user request.
     */
    public void retrieveData() {
        // The host must be MainActivity or DetailActivity; any other host fails the cast. The same
        // split recurs in every server call below.
        FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        activity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class).getUserRequests(requestId)
                .enqueue(new ApiCallback<ChatModel>(activity) {
            @Override
            public void onSuccess(ChatModel result) {
                activity.stopIndicator();
                // The whole model is replaced and a new adapter is set, rather than updating the
                // old one, so the list mirrors the latest server response.
                if (result != null && chatAdapter != null) {
                    chatModel = result;
                    chatAdapter = new ChatAdapter(getActivity(), chatModel, chatFragment, chatModel.getUserRequest());
                    recyclerView.setAdapter(chatAdapter);
                }
            }
        });
    }

    /**
     * Retrieves the chat of the current user request without the loading indicator,
     * refreshing it once more after five seconds when isApiCall is set.
     */
    public void retrieveData(final boolean isApiCall) {
        // Unlike retrieveData, it shows no indicator and marks the returned model to show
        // progress.
        FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        ApiClient.getClient().create(ApiInterface.class).getUserRequests(requestId)
                .enqueue(new ApiCallback<ChatModel>(activity) {
            @Override
            public void onSuccess(ChatModel result) {
                if (result != null && chatAdapter != null) {
                    chatModel = result;
                    chatModel.setShowProgress(true);
                    chatAdapter = new ChatAdapter(getActivity(), chatModel, chatFragment, chatModel.getUserRequest());
                    recyclerView.setAdapter(chatAdapter);
                }
                // The refresh is scheduled even when the result is null, and it runs once, since
                // retrieveDataAgain schedules nothing further. For example, a response at t
                // seconds leads to a second fetch at t+5.
                if (isApiCall) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retrieveDataAgain();
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * One-off refresh run by the delayed callback; the same fetch as retrieveData, but without the
     * indicator or the progress flag.
     */
    public void retrieveDataAgain() {
        FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        ApiClient.getClient().create(ApiInterface.class).getUserRequests(requestId)
                .enqueue(new ApiCallback<ChatModel>(activity) {
            @Override
            public void onSuccess(ChatModel result) {
                if (result != null && chatAdapter != null) {
                    chatModel = result;
                    chatAdapter = new ChatAdapter(getActivity(), chatModel, chatFragment, chatModel.getUserRequest());
                    recyclerView.setAdapter(chatAdapter);
                }
            }
        });
    }

    @Override
    public void onSmartButtonClick(SmartButtonModel.SmartButton smartButtons) {
        // Hands the button to SmartButtonEventHandler, tagged with PADetailsFragment's simple name
        // and given this fragment.
        new SmartButtonEventHandler(PADetailsFragment.class.getSimpleName(), getActivity(), smartButtons, chatFragment).handleEvents();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgSend) {
            Log.i(TAG, "onClick: " + edtChat.getText().toString().trim());
            // Whitespace-only input is ignored; otherwise the trimmed text is sent as a text
            // property, so "  hi " becomes {"text":"hi"}. The field is cleared once the request is
            // queued, before the server replies.
            if (!TextUtils.isEmpty(edtChat.getText().toString().trim())) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("text", edtChat.getText().toString().trim());
                sendMessage(jsonObject);
                edtChat.setText("");
            }
        }
    }

    /**
     * Posts a JSON body to the request's chat and shows the returned thread. It is used for both
     * text and location messages, and it closes the keyboard first.
     */
    private void sendMessage(JsonObject jsonObject) {
        hideKeyboard();
        FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        activity.startIndicator();

        ApiClient.getClient().create(ApiInterface.class).sendChatMessage(requestId, jsonObject)
                .enqueue(new ApiCallback<ChatModel>(activity) {
            @Override
            public void onSuccess(ChatModel result) {
                activity.stopIndicator();
                if (result != null && chatAdapter != null) {
                    chatModel = result;
                    chatAdapter = new ChatAdapter(getActivity(), chatModel, chatFragment, chatModel.getUserRequest());
                    recyclerView.setAdapter(chatAdapter);
                }
            }
        });
    }

    /**
     * Sends the bytes as an image/png request body for the current request and replaces the thread
     * with the server's reply.
     */
    private void sendImageMessage(byte[] imageBytes, String imageName, String path) {
        hideKeyboard();
        FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        activity.startIndicator();
        Log.e("path", path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), imageBytes);
        ApiClient.getClient().create(ApiInterface.class).postImage(requestId, requestFile)
                .enqueue(new ApiCallback<ChatModel>(activity) {
            @Override
            public void onSuccess(ChatModel result) {
                activity.stopIndicator();
                if (result != null && chatAdapter != null) {
                    chatModel = result;
                    chatAdapter = new ChatAdapter(getActivity(), chatModel, chatFragment, chatModel.getUserRequest());
                    recyclerView.setAdapter(chatAdapter);
                }
            }
        });
    }

    private void hideKeyboard() {
        try {
            // requireNonNull throws when the fragment is detached, and a missing root view fails
            // on getWindowToken. Both are caught and only printed, which leaves the keyboard as it
            // is.
            InputMethodManager inputManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);

            View currentFocusedView = getView();

            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSmartButtonClick(String type, ChatModel.Message messages, ChatModel.UserRequest userRequest) {
        // For file-download buttons, a new UserRequest holding only the current request's id and
        // workflow flag is attached to the message's button before the dispatch below.
        if (messages != null && messages.getSmartButton() != null && messages.getSmartButton().getType().equalsIgnoreCase(SmartButtonEventHandler.TAG_BUTTON_FILE_DOWNLOAD)) {
            ChatModel.UserRequest userRequest_ = new ChatModel.UserRequest();
            userRequest_.setId(userRequest.getId());
            userRequest_.setIs_workflow(userRequest.isIs_workflow());
            messages.getSmartButton().setUserRequest(userRequest_);
        }
        // location:share sends nothing until the permission is granted. With permission, it posts
        // the last known position as {"coords":{"lat","lng","accuracy"}}, and a null location
        // sends nothing.
        if (type.equalsIgnoreCase("location:share")) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            } else {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            try {
                                JsonObject jsonObject = new JsonObject();
                                JsonObject coords = new JsonObject();
                                coords.addProperty("lat", location.getLatitude());
                                coords.addProperty("lng", location.getLongitude());
                                coords.addProperty("accuracy", location.getAccuracy());
                                jsonObject.add("coords", coords);
                                sendMessage(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        } else if (type.equalsIgnoreCase("image:upload")) {

            // The picker is opened by the host, using the same MainActivity or DetailActivity
            // split as the server calls.
            if (getActivity() instanceof MainActivity) {
                Log.e("image1", "MainActivity");
                ((MainActivity) getActivity()).openImagePicker();
            } else {
                Log.e("image1", "DetailActivity");
                ((DetailActivity) Objects.requireNonNull(getActivity())).openImagePicker();
            }

        } else if (type.equalsIgnoreCase(SmartButtonEventHandler.TAG_SMART_BUTTON)) {
            // Generic smart buttons embedded in a message go through the same handler as the strip
            // and menu buttons.
            onSmartButtonClick(messages.getSmartButton());

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // For the location code only the first result is read; no message is sent from here.
        if (requestCode == REQUEST_LOCATION) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                int grantResult = grantResults[0]; // Permission for Coarse Location

            }

        } else if (requestCode == MainActivity.REQUEST_IMAGE_PERMISSIONS) {
            // Storage permission requested for the image picker
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Granted storage permission opens the image chooser right away; any other answer
                // shows a toast.
                ImagePicker.getInstance().createImageChooser();

            } else {
                //code for deny
                Toast.makeText(getContext(), "You are not able to pick photo from gallery", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Request codes this fragment does not handle go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
