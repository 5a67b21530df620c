/*
 * Turns one tapped smart button into its effect: a pushed screen, a launched activity, a server
 * call, a dialog, a system intent, a file download or an augmented-reality start. The handler is
 * built with the button model, a host context expected to be MainActivity or DetailActivity, and
 * the fragment the button sits on. handleEvents then dispatches on the button's type and, for
 * action buttons, on its action. Server calls go through Retrofit with ApiCallback, and their
 * results either push a fragment through sourceFragment or open a dialog. The access-code dialog
 * hands this handler to its adapter, and SmartButtonDialogClick builds a fresh handler for each
 * button clicked there.
 */
package com.quadazo.spanishpeaks.utils;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.SignUpFollowActivity;
import com.quadazo.spanishpeaks.adapter.FollowingUsersAdapter;
import com.quadazo.spanishpeaks.adapter.SmartbuttonDialogAdapter;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.fragment.BaseFragment;
import com.quadazo.spanishpeaks.fragment.CalenderFragmentSingle;
import com.quadazo.spanishpeaks.fragment.ChatFragment;
import com.quadazo.spanishpeaks.fragment.EventDetailFragment;
import com.quadazo.spanishpeaks.fragment.ImageGalleryFragment;
import com.quadazo.spanishpeaks.fragment.MyRanchLifeFragment;
import com.quadazo.spanishpeaks.fragment.NeighborDetailFragment;
import com.quadazo.spanishpeaks.fragment.PADetailsFragment;
import com.quadazo.spanishpeaks.fragment.PAFragment;
import com.quadazo.spanishpeaks.fragment.PaymentFragment;
import com.quadazo.spanishpeaks.fragment.RecurringDetailFragment;
import com.quadazo.spanishpeaks.fragment.RecurringFragment;
import com.quadazo.spanishpeaks.fragment.RecurringSearchFragment;
import com.quadazo.spanishpeaks.fragment.ZendeskFragment;
import com.quadazo.spanishpeaks.hereandhounds.augmentedreality.AppuntaConstants;
import com.quadazo.spanishpeaks.interfaces.SmartButtonDialogClickHandler;
import com.quadazo.spanishpeaks.model.ChatModel;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.model.FollowingUser;
import com.quadazo.spanishpeaks.model.FollowingUsersResponse;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.Resource;
import com.quadazo.spanishpeaks.model.SingleEventResponse;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.model.ZendeskActionModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.rest.ResponseModel;
import com.quadazo.spanishpeaks.ui.CustomFonts.EditTextRegular;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewExtraBold;
import com.wang.avi.AVLoadingIndicatorView;
import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;
import java.util.ArrayList;

import net.alexandroid.utils.toaster.Toaster;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements SmartButtonDialogClickHandler so that openAccessCodeDialog can pass this instance to
 * SmartbuttonDialogAdapter and receive the clicks of the nested buttons it lists.
 */
public class SmartButtonEventHandler implements SmartButtonDialogClickHandler {
    /**
     * Values with the smart-button: prefix are compared with the button's type in handleEvents.
     * Values such as event:reserve or model-home:leave are compared with its action. Both
     * comparisons use equalsIgnoreCase, so letter case in the server's values makes no difference.
     */
    public static String TAG_SMART_BUTTON = "TAG_SMART_BUTTON";
    public static String TAG_PLACE = "smart-button:place";
    public static String TAG_PLACE_TYPE_RESERVE = "place:reserve";
    public static String TAG_PLACE_TYPE_RESERVE_CANCEL = "place:reserve:cancel";
    /**
     * Together with TAG_MODELHOME_ACCESSCODE and TAG_PLACE_CHECKINS, this action sends a
     * server-action button that has params to postAccessCodeParams, and the returned hint is shown
     * in the access-code dialog instead of a Zendesk screen.
     */
    public static String TAG_MODELHOME_LEAVE = "model-home:leave";
    /**
     * Action that calls undoChat with the requestId of the ChatFragment hosting the button, then
     * reloads that chat when the server reports success.
     */
    public static String TAG_CHAT_UNDO = "chat:undo";

    public static String TAG_MODELHOME_ACCESSCODE = "model-home:access-code";
    public static String TAG_EVENT = "smart-button:event";
    public static String TAG_GUEST_EXPERIANCE = "smart-button:guest-experience";
    public static String TAG_USER_LISTING = "smart-button:user-listing";
    public static String TAG_GALLERY = "smart-button:gallery";
    public static String TAG_MENU_SET = "smart-button:menu-set";
    public static String TAG_MENU_SEARCH = "smart-button:search";
    public static String TAG_CLUB = "smart-button:club";
    public static String TAG_PARK_LISTING = "smart-button:place-listing";
    public static String TAG_SERVER_ACTION = "smart-button:server-action";
    public static String TAG_CALL = "smart-button:phone";
    public static String TAG_TEXT_MESSAGE = "smart-button:text-message";
    public static String TAG_EMAIL = "smart-button:email";
    public static String TAG_URL = "smart-button:url";
    /**
     * Compared only with the action of server-action buttons that carry params, where it joins the
     * two model-home actions on the access-code path.
     */
    private static final String TAG_PLACE_CHECKINS = "place-checkin";
    public static String TAG_PAYMENT = "smart-button:payment";
    public static String TAG_PLACE_RESERVATION = "smart-button:place-reservation";
    public static String TAG_EVENT_RESERVATION = "smart-button:event-reservation";
    public static String TAG_EVENT_LISTING = "smart-button:event-listing";
    public static String TAG_ADMIN_REQUEST = "smart-button:admin-request";
    public static String TAG_FORM_REQUEST = "smart-button:form";
    public static String TAG_BUTTON_MENU = "smart-button:menu";
    public static String TAG_BUTTON_ACTION = "smart-button:action";
    public static String TAG_BUTTON_USER_TEXT = "smart-button:user-text";
    public static String TAG_AR = "smart-button:augmented-reality";
    public static String TAG_BUTTON_FILE_DOWNLOAD = "smart-button:file-download";
    /**
     * Action values for smart-button:action buttons. Which fragment method each one runs depends
     * on the concrete type of sourceFragment, and on a fragment type that no branch checks for,
     * the action does nothing.
     */
    public static String TAG_EVENT_TYPE_RESERVE = "event:reserve";
    public static String TAG_EVENT_TYPE_RESERVE_CANCEL = "event:reserve:cancel";
    public static String TAG_EVENT_TYPE_ENROLL = "event:enroll";
    public static String TAG_EVENT_TYPE_INTERESTED = "event:interested";
    public static String TAG_EVENT_TYPE_INTERESTED_CANCEL = "event:interested:cancel";
    public static String TAG_EVENT_TYPE_CALENDER = "event:calendar";
    public static String TAG_EVENT_TYPE_DIRECTION = "event:directions";
    public static String TAG_CLUB_TYPE_ENROLL = "club:enroll";
    public static String TAG_CLUB_TYPE_ENROLL_CANCEL = "club:enroll:cancel";
    public static String TAG_USER_REQUEST_CANCEL = "user-request:cancel";
    public static String TAG_SIGN_UP_FOLLOW = "signup:tofollow";
    public static String TAG_FOLLOW_RETAIL = "retail:enroll";
    public static String TAG_UNFOLLOW_RETAIL = "retail:enroll:cancel";
    /**
     * Log tag for handleEvents and the timer. The constructor overwrites this class-name default
     * with the tag the caller passes.
     */
    private String TAG = SmartButtonEventHandler.class.getSimpleName();

    /**
     * Fragment that hosts the button. Every screen push in this class goes through its post and
     * pushFragment, and many actions call methods on it after checking its concrete type.
     */
    public BaseFragment sourceFragment;
    /**
     * Host context. Much of the class casts it to MainActivity or DetailActivity, so a context of
     * any other type makes those casts throw ClassCastException.
     */
    private Context mContext;
    /**
     * The button being handled. Its type selects the branch in handleEvents, and its ids, title
     * and flags feed the requests and screens opened from there.
     */
    public SmartButtonModel.SmartButton smartButtonModel;
    /**
     * Filled in the constructor only when mContext is a MainActivity or a DetailActivity, and left
     * null otherwise. Most ApiCallback instances in this class receive it as their host.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Created lazily by showWaitDialog and then reused, so the once-a-second timer ticks keep
     * showing one dialog instead of stacking new ones.
     */
    private ProgressDialog waitDialog;
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult restarts the
     * download only when this code comes back.
     */
    public static int REQUESTCODE_FILEDOWNLOAD = 111;
    /**
     * Static slot for the handler whose download waits on the storage permission prompt.
     * DownloadFile sets it just before the request, so a later request from another handler
     * overwrites it.
     */
    public static SmartButtonEventHandler waitingForPermission;
    /**
     * Id returned by DownloadManager.enqueue. It stays null until a download is queued, and
     * onComplete ignores completion broadcasts that carry any other id.
     */
    Long downloadID;

    /**
     * Only stores its inputs and starts nothing. handleEvents has to be called to act on the
     * button.
     */
    public SmartButtonEventHandler(String tag, Context context, SmartButtonModel.SmartButton modelClick
            , BaseFragment fragment) {
        // The caller's tag replaces the default class-name log tag for this instance.
        this.TAG = tag;
        this.mContext = context;
        this.smartButtonModel = modelClick;
        this.sourceFragment = fragment;
        // Only these two activity types fill fragmentActivity. Any other context leaves it null,
        // and the ApiCallback instances that take fragmentActivity then receive null.
        if (mContext instanceof MainActivity) {
            fragmentActivity = (MainActivity) mContext;
        } else if (mContext instanceof DetailActivity) {
            fragmentActivity = (DetailActivity) mContext;
        }
    }

    /**
     * Handling all event related to button
     */
    public void handleEvents() {
        // Does nothing when the model is null or its type is empty. The branches below compare the
        // type in order and run only the first match. A type that matches no branch reaches only
        // the final log line.
        if (smartButtonModel != null && !TextUtils.isEmpty(smartButtonModel.getType())) {
            if (smartButtonModel.getType().equalsIgnoreCase(TAG_PLACE_RESERVATION)) {
                // Looks up the place before opening the calendar. Integer.parseInt makes a
                // non-numeric or null place id throw before any request is sent.
                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                Call<JsonObject> callPA = apiService.getSingleParkDetails(Integer.parseInt(smartButtonModel.getPlaceId()));

                // This branch passes mContext cast to FragmentActivity as the callback host, while
                // most other branches pass the fragmentActivity field.
                callPA.enqueue(new ApiCallback<JsonObject>((FragmentActivity) mContext) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // The place data sits under the "place" key. Gson maps it onto OPA, and
                        // the open_periods object is converted into closeTimeHashMap before
                        // GetCloseDaysList is called on the same object.
                        JsonObject jsonObjectData = jsonObject.getAsJsonObject("place");
                        Gson gson = new Gson();
                        OPA opa = gson.fromJson(jsonObjectData, OPA.class);
                        hideLogoTitle();
                        opa.closeTimeHashMap = CommonUtils.getOpenCloseMap(jsonObjectData.getAsJsonObject("open_periods"));
                        ArrayList<String> closeDaysList = opa.GetCloseDaysList();
                        Fragment fragment = CalenderFragmentSingle.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", opa);
                        bundle.putString("id", smartButtonModel.getPlaceId() + "");
                        bundle.putSerializable("days", closeDaysList);
                        fragment.setArguments(bundle);
                        // DetailActivity opens with type calendarEvent and receives the place, its
                        // id as a string and the closed-day list as extras. The same three values
                        // also go into the bundle built above.
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        intent.putExtra("type", "calendarEvent");
                        intent.putExtra("data", opa);
                        intent.putExtra("id", smartButtonModel.getPlaceId() + "");
                        intent.putStringArrayListExtra("days", closeDaysList);
                        mContext.startActivity(intent);
                    }
                });
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_PLACE)) {
                hideLogoTitle();
                // A null place id does nothing. Otherwise the place details screen opens with the
                // parks title and request code 1 back to sourceFragment, and a non-numeric id
                // makes parseInt throw.
                if (smartButtonModel.getPlaceId() != null) {
                    final Fragment fragment = PADetailsFragment.newInstance(Integer.parseInt(smartButtonModel.getPlaceId()), mContext.getResources().getString(R.string.parks_amp_amenities));
                    fragment.setTargetFragment(sourceFragment, 1);
                    // The push is queued through sourceFragment.post and runs pushFragment inside
                    // the Runnable, which is the pattern used for every push in this class.
                    sourceFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceFragment.pushFragment(fragment);
                        }
                    });
                }


            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_EVENT)) {
                hideLogoTitle();
                // An event button without an event id does nothing. Otherwise the event details
                // screen opens with request code 1, in the same way as a place.
                if (smartButtonModel.getEventId() != null) {
                    final Fragment fragment = EventDetailFragment.newInstance(smartButtonModel.getEventId());
                    fragment.setTargetFragment(sourceFragment, 1);
                    sourceFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceFragment.pushFragment(fragment);
                        }
                    });
                }
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_GUEST_EXPERIANCE)) {
                // On MyRanchLifeFragment the guest experience id reloads that fragment's own
                // events. From any other fragment mContext must be a MainActivity, whose refresh
                // receives the id, or the cast throws.
                if (sourceFragment instanceof MyRanchLifeFragment) {
                    MyRanchLifeFragment myRanchLifeFragment = (MyRanchLifeFragment) sourceFragment;
                    myRanchLifeFragment.getMineEvents(smartButtonModel.getGuestExperianceID());
                } else {
                    MainActivity mainActivity = (MainActivity) mContext;
                    mainActivity.refresh(smartButtonModel.getGuestExperianceID());
                }
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_USER_LISTING)) {
                hideLogoTitle();
                // Fetches the users for the button's role id, then shows them in the search popup.
                getSmartButtonsFollowingUsers(smartButtonModel.getUser_role_id());
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_GALLERY)) {
                hideLogoTitle();
                // Images and title come straight from the button, and no server call is made
                // before the gallery is pushed.
                final Fragment fragment = ImageGalleryFragment.newInstance(smartButtonModel.getImages(), smartButtonModel.getTitle());
                fragment.setTargetFragment(sourceFragment, 1);
                sourceFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceFragment.pushFragment(fragment);
                    }
                });
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_MENU_SET)) {
                hideLogoTitle();
                // A button already linked to a user request opens its chat at once with the
                // button's own title. Otherwise a request is created from the button id first, and
                // the chat opens when the server answers.
                if (smartButtonModel.getUserRequest() != null) {
                    final Fragment fragment = ChatFragment.newInstance(String.valueOf(smartButtonModel.getUserRequest().getId()),
                            smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), smartButtonModel.getTitle());
                    sourceFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceFragment.pushFragment(fragment, true);
                        }
                    });

                } else {
                    showProgressIndicator();
                    final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    // The request body has a single smart_button_id field holding the button's id.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("smart_button_id", smartButtonModel.getId());
                    Call<ChatModel> getEvents = apiService.doUserRequests(jsonObject);
                    getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
                        @Override
                        public void onSuccess(final ChatModel chatModel) {
                            if (chatModel != null) {
                                // The returned request id decides whether a chat opens, and a null
                                // id leaves the screen unchanged. must_reload picks the
                                // newInstance overload that takes an extra true argument, and the
                                // chat title comes from the returned user button, not from this
                                // model.
                                if (chatModel.getUserRequest().getId() != null) {
                                    final Fragment fragment;
                                    if (chatModel.getMust_reload()) {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()), true,
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    } else {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()),
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    }

                                    sourceFragment.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sourceFragment.pushFragment(fragment, true);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_AR)) {
                // Either starts AR right away or waits up to 30 seconds for a location fix. The
                // details are in startAR.
                startAR();
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_MENU_SEARCH)) {
                hideLogoTitle();
                // Same flow as the menu-set branch: reuse the linked request, or create one from
                // the button id and open the chat that the server names.
                if (smartButtonModel.getUserRequest() != null) {
                    final Fragment fragment = ChatFragment.newInstance(String.valueOf(smartButtonModel.getUserRequest().getId()),
                            smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), smartButtonModel.getTitle());
                    sourceFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceFragment.pushFragment(fragment, true);
                        }
                    });

                } else {
                    showProgressIndicator();
                    final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("smart_button_id", smartButtonModel.getId());
                    Call<ChatModel> getEvents = apiService.doUserRequests(jsonObject);
                    getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
                        @Override
                        public void onSuccess(final ChatModel chatModel) {
                            if (chatModel != null) {
                                if (chatModel.getUserRequest().getId() != null) {
                                    final Fragment fragment;
                                    if (chatModel.getMust_reload()) {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()), true,
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    } else {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()),
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    }

                                    sourceFragment.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sourceFragment.pushFragment(fragment, true);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_CLUB)) {
                hideLogoTitle();
                // Clubs reuse the place details screen with the clubs title and request code 2
                // instead of 1. The club id must be numeric for Integer.parseInt.
                final Fragment fragment = PADetailsFragment.newInstance(Integer.parseInt(smartButtonModel.getClubId()), mContext.getResources().getString(R.string.clubs));
                fragment.setTargetFragment(sourceFragment, 2);
                sourceFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceFragment.pushFragment(fragment);
                    }
                });
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_PARK_LISTING)) {
                hideLogoTitle();
                // The place list opens with true and the button id as a string, so this branch
                // needs no place id.
                final Fragment fragment = PAFragment.newInstance(mContext.getString(R.string.parks_amp_amenities), true, String.valueOf(smartButtonModel.getId()));
                sourceFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceFragment.pushFragment(fragment);
                    }
                });
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_SERVER_ACTION)) {
                // Three server paths exist: params with a model-home or check-in action, params
                // with any other action, and no params. With params present, getAction must be
                // non-null because it is dereferenced by the first comparison.
                if (smartButtonModel.getParams() != null) {
                    //for model home
                    if ((smartButtonModel.getAction().equalsIgnoreCase(TAG_MODELHOME_ACCESSCODE)) ||
                            (smartButtonModel.getAction().equalsIgnoreCase(TAG_MODELHOME_LEAVE)) ||
                            (smartButtonModel.getAction().equalsIgnoreCase(TAG_PLACE_CHECKINS))) {
                        showProgressIndicator();
                        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                        Gson gson = new Gson();
                        // Serializing params with Gson and reading the text back as a JsonObject
                        // turns whatever object getParams returns into the JSON body that Retrofit
                        // sends.
                        String jsonparams = gson.toJson(smartButtonModel.getParams());
                        JsonObject jsonObject = gson.fromJson(jsonparams, JsonObject.class);
                        Call<SmartButtonModel.Hint> postZendesk = apiService.postAccessCodeParams(smartButtonModel.getAction(), jsonObject);
                        postZendesk.enqueue(new ApiCallback<SmartButtonModel.Hint>(fragmentActivity) {
                            @Override
                            public void onSuccess(final SmartButtonModel.Hint hint) {
                                // Only a non-null hint opens the access-code dialog. A null body
                                // leaves the screen as it was.
                                if (hint != null) {
                                    openAccessCodeDialog(hint);
                                }
                            }

                        });
                    } else {
                        showProgressIndicator();
                        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                        Gson gson = new Gson();
                        String jsonparams = gson.toJson(smartButtonModel.getParams());
                        JsonObject jsonObject = gson.fromJson(jsonparams, JsonObject.class);
                        Call<ZendeskActionModel> postZendesk = apiService.postZendeskWithParams(smartButtonModel.getAction(), jsonObject);
                        postZendesk.enqueue(new ApiCallback<ZendeskActionModel>(fragmentActivity) {
                            @Override
                            public void onSuccess(final ZendeskActionModel zendeskModel) {
                                // The response opens DetailActivity as zendesk_search. It carries
                                // the whole response plus the button's type and its respond and
                                // back flags, while the title comes from the response's ui_title.
                                if (zendeskModel != null) {
                                    Intent intent = new Intent(mContext, DetailActivity.class);
                                    intent.putExtra("type", "zendesk_search");
                                    intent.putExtra("chatModel", zendeskModel);
                                    intent.putExtra("modelType", smartButtonModel.getType());
                                    intent.putExtra("respondable", smartButtonModel.isRespondable());
                                    intent.putExtra("showBack", smartButtonModel.isShow_back());
                                    intent.putExtra("title", zendeskModel.getUi_title());
                                    mContext.startActivity(intent);

                                }
                            }

                        });
                    }
                } else {
                    // Without params only the action is sent. The response is shown in a
                    // ZendeskFragment pushed onto sourceFragment with the button's own title.
                    showProgressIndicator();
                    final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    Call<ZendeskActionModel> postZendesk = apiService.postZendesk(smartButtonModel.getAction());
                    postZendesk.enqueue(new ApiCallback<ZendeskActionModel>(fragmentActivity) {
                        @Override
                        public void onSuccess(final ZendeskActionModel zendeskModel) {
                            if (zendeskModel != null) {
                                final Fragment fragment = ZendeskFragment.newInstance(zendeskModel, smartButtonModel.getType(),
                                        smartButtonModel.isRespondable(),
                                        smartButtonModel.isShow_back(),
                                        smartButtonModel.getTitle());
                                sourceFragment.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sourceFragment.pushFragment(fragment, true);
                                    }
                                });
                            }
                        }

                    });
                }

            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_CALL)) {
                // ACTION_DIAL only fills the dialer with tel: plus the phone value, and the user
                // still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + smartButtonModel.getPhone()));
                mContext.startActivity(intent);
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_EMAIL)) {
                // ACTION_SENDTO with a mailto: URI is answered by mail apps. Address and subject
                // are escaped with Uri.encode, so a title of Gate Code becomes the subject
                // Gate%20Code in the URI, and the same title names the chooser.
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
                intentEmail.setData(Uri.parse("mailto:" + Uri.encode(smartButtonModel.getEmail())
                        + "?subject=" + Uri.encode(smartButtonModel.getTitle())));
                mContext.startActivity(Intent.createChooser(intentEmail, smartButtonModel.getTitle()));
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_URL)) {
                // The URL opens inside the in-app viewer dialog, not in an external browser.
                ShowFile(smartButtonModel.getUrl());
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_ADMIN_REQUEST)) {
                hideLogoTitle();
                // Unlike the other chat branches, this one does not push onto sourceFragment.
                // Inside DetailActivity it replaces the current fragment, and elsewhere it
                // launches DetailActivity with type chat and the request details as extras.
                if (smartButtonModel.getUserRequest() != null) {
                    final ChatFragment fragment = ChatFragment.newInstance(String.valueOf(smartButtonModel.getUserRequest().getId()),
                            smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), smartButtonModel.getTitle());
                    if (mContext instanceof DetailActivity) {
                        DetailActivity activity = (DetailActivity) mContext;
                        activity.replaceFragments(fragment, true, false);
                    } else {
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        intent.putExtra("type", "chat");
                        intent.putExtra("id", String.valueOf(smartButtonModel.getUserRequest().getId()));
                        intent.putExtra("modelType", smartButtonModel.getType());
                        intent.putExtra("respondable", smartButtonModel.isRespondable());
                        intent.putExtra("showBack", smartButtonModel.isShow_back());
                        intent.putExtra("title", smartButtonModel.getTitle());
                        mContext.startActivity(intent);

                    }
                } else {
                    showProgressIndicator();
                    final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("smart_button_id", smartButtonModel.getId());
                    Call<ChatModel> getEvents = apiService.doUserRequests(jsonObject);
                    getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
                        @Override
                        public void onSuccess(final ChatModel chatModel) {
                            if (chatModel != null) {
                                if (chatModel.getUserRequest().getId() != null) {
                                    final ChatFragment fragment;
                                    if (chatModel.getMust_reload()) {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()), true,
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    } else {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()),
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    }

                                    // The DetailActivity check comes before must_reload, so inside
                                    // DetailActivity the reload flag only chooses the newInstance
                                    // overload. Outside it, must_reload chooses between the
                                    // chatWithReload type with isReload true and plain chat. Those
                                    // intents carry this button's title, while the fragment above
                                    // uses the returned title.
                                    if (mContext instanceof DetailActivity) {
                                        DetailActivity activity = (DetailActivity) mContext;
                                        activity.replaceFragments(fragment, true, false);
                                    } else if (chatModel.getMust_reload()) {
                                        Intent intent = new Intent(mContext, DetailActivity.class);
                                        intent.putExtra("type", "chatWithReload");
                                        intent.putExtra("id", String.valueOf(chatModel.getUserRequest().getId()));
                                        intent.putExtra("isReload", true);
                                        intent.putExtra("modelType", smartButtonModel.getType());
                                        intent.putExtra("respondable", smartButtonModel.isRespondable());
                                        intent.putExtra("showBack", smartButtonModel.isShow_back());
                                        intent.putExtra("title", smartButtonModel.getTitle());
                                        mContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, DetailActivity.class);
                                        intent.putExtra("type", "chat");
                                        intent.putExtra("id", String.valueOf(chatModel.getUserRequest().getId()));
                                        intent.putExtra("modelType", smartButtonModel.getType());
                                        intent.putExtra("respondable", smartButtonModel.isRespondable());
                                        intent.putExtra("showBack", smartButtonModel.isShow_back());
                                        intent.putExtra("title", smartButtonModel.getTitle());
                                        mContext.startActivity(intent);
                                    }

                                }
                            }
                        }
                    });
                }

            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_FORM_REQUEST)) {
                hideLogoTitle();
                if (smartButtonModel.getUserRequest() != null) {
                    final Fragment fragment = ChatFragment.newInstance(String.valueOf(smartButtonModel.getUserRequest().getId()),
                            smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), smartButtonModel.getTitle());
                    sourceFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceFragment.pushFragment(fragment, true);
                        }
                    });

                } else {
                    showProgressIndicator();
                    final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("smart_button_id", smartButtonModel.getId());
                    Call<ChatModel> getEvents = apiService.doUserRequests(jsonObject);
                    getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
                        @Override
                        public void onSuccess(final ChatModel chatModel) {
                            if (chatModel != null) {
                                if (chatModel.getUserRequest().getId() != null) {
                                    final Fragment fragment;
                                    if (chatModel.getMust_reload()) {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()), true,
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    } else {
                                        fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()),
                                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                                    }

                                    sourceFragment.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sourceFragment.pushFragment(fragment, true);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_TEXT_MESSAGE)) {
                // ACTION_VIEW with an sms: URI opens the messaging app addressed to the phone
                // value, with an empty sms_body.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:" + smartButtonModel.getPhone()));
                sendIntent.putExtra("sms_body", "");
                mContext.startActivity(sendIntent);
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_PAYMENT)) {
                // getAmount must hold a plain integer for Integer.parseInt. Pressing reserve in
                // the payment sheet calls payWithSmartbutton with this button's id.
                final PaymentFragment paymentFragment = PaymentFragment.newInstance();
                paymentFragment.setAmount(Integer.parseInt(smartButtonModel.getAmount()));
                paymentFragment.setSmartbuttondialog(true);
                paymentFragment.setOnReserveClick(new PaymentFragment.OnReserveClick() {
                    @Override
                    public void onClick() {
                        payWithSmartbutton(String.valueOf(smartButtonModel.getId()));
                    }
                });
                // The sheet is shown only from MainActivity or DetailActivity. Any other context
                // builds it but never displays it.
                if (mContext instanceof MainActivity) {
                    paymentFragment.show(((MainActivity) mContext).getSupportFragmentManager(), paymentFragment.getClass().getSimpleName());
                } else if (mContext instanceof DetailActivity) {
                    paymentFragment.show(((DetailActivity) mContext).getSupportFragmentManager(), paymentFragment.getClass().getSimpleName());
                }
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_EVENT_RESERVATION)) {
                // Loads the full event first, because the reservation decisions below need its
                // reservation counts, payment flags and relationship.
                showProgressIndicator();
                final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                final Call<SingleEventResponse> callEventDetails = apiService.getSingleEventDetails(smartButtonModel.getEventId());
                callEventDetails.enqueue(new ApiCallback<SingleEventResponse>(fragmentActivity) {
                    @Override
                    public void onSuccess(SingleEventResponse response) {
                        // A null response or a missing event ends the flow without any message.
                        if (response != null && response.events != null) {
                            Event events = response.events;

                            // get events icon out of the resources
                            for (int j = 0; j < events.resources.size(); j++) {
                                // Each outer pass scans from the start for the first resource
                                // whose category is icon, copies its file into iconPath and
                                // removes it. For [photo, iconA, iconB], pass 0 removes iconA
                                // (size 2), pass 1 removes iconB (size 1), and the loop stops with
                                // iconB's file as iconPath.
                                for (int i = 0; i < events.resources.size(); i++) {
                                    Resource resource = events.resources.get(i);
                                    if (resource.cateogry.equalsIgnoreCase("icon")) {
                                        events.iconPath = resource.file;
                                        events.resources.remove(resource);
                                        break;
                                    }
                                }
                            }
                            // A non-empty occurrence id opens the recurring search for that
                            // occurrence right away. Otherwise EventDetailFragment reserves
                            // through its own method, MyRanchLifeFragment and ChatFragment go
                            // through reserveEvent here, and any other fragment does nothing.
                            if (!TextUtils.isEmpty(smartButtonModel.getOccurrenceId())) {
                                hideLogoTitle();
                                final Fragment fragmentReserve = RecurringSearchFragment.newInstance(smartButtonModel.getOccurrenceId(), "", smartButtonModel.getEventId(), events);
                                sourceFragment.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sourceFragment.pushFragment(fragmentReserve);
                                    }
                                });

                            } else if (sourceFragment instanceof EventDetailFragment) {
                                EventDetailFragment eventDetailFragment = (EventDetailFragment) sourceFragment;
                                eventDetailFragment.reserveEvent();
                            } else if (sourceFragment instanceof MyRanchLifeFragment) {
                                reserveEvent(events);
                            } else if (sourceFragment instanceof ChatFragment) {
                                reserveEvent(events);
                            }
                        }
                    }
                });
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_EVENT_LISTING)) {
                hideLogoTitle();
                // The recurring list receives the event-list type string and the whole button
                // model, with no server call made here.
                final Fragment fragmentRecurring = RecurringFragment.newInstance(mContext.getString(R.string.str_type_event_list), smartButtonModel);
                sourceFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceFragment.pushFragment(fragmentRecurring);
                    }
                });
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_BUTTON_MENU)) {
                hideLogoTitle();
                // A menu button opens a ChatFragment with an empty request id and the button model
                // itself. It is pushed without the extra true argument that the request-backed
                // chat screens pass.
                final Fragment fragment = ChatFragment.newInstance("", smartButtonModel, smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), smartButtonModel.getTitle());
                sourceFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceFragment.pushFragment(fragment);
                    }
                });
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_BUTTON_ACTION)) {
                hideLogoTitle();

                // An action button with an empty action does nothing beyond the final log line.
                if (!TextUtils.isEmpty(smartButtonModel.getAction())) {
                    // Reserve and reserve-cancel both call the same reserveEvent method on
                    // EventDetailFragment or RecurringDetailFragment. On any other fragment
                    // neither action does anything.
                    if (smartButtonModel.getAction().equalsIgnoreCase(TAG_EVENT_TYPE_RESERVE)) {
                        if (sourceFragment instanceof EventDetailFragment) {
                            EventDetailFragment eventDetailFragment = (EventDetailFragment) sourceFragment;
                            eventDetailFragment.reserveEvent();
                        } else if (sourceFragment instanceof RecurringDetailFragment) {
                            RecurringDetailFragment recurringDetailFragment = (RecurringDetailFragment) sourceFragment;
                            recurringDetailFragment.reserveEvent();
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_CHAT_UNDO)) {
                        showProgressIndicator();
                        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                        // sourceFragment must be a ChatFragment here, or the cast throws. Its
                        // requestId names the request to undo. A successful response reloads the
                        // chat with retrieveData(true), and a failure runs only ApiCallback's own
                        // handling.
                        ChatFragment chatFragment = (ChatFragment) sourceFragment;
                        Call<ResponseModel> callEventDetails = apiService.undoChat(chatFragment.requestId);
                        callEventDetails.enqueue(new ApiCallback<ResponseModel>(fragmentActivity) {
                            @Override
                            public void onSuccess(final ResponseModel responseModel) {
                                if (responseModel != null) {
                                    if (responseModel.getSuccess()) {
                                        ((ChatFragment) sourceFragment).retrieveData(true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel> call, Throwable e) {
                                super.onFailure(call, e);
                            }
                        });

                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_EVENT_TYPE_RESERVE_CANCEL)) {
                        if (sourceFragment instanceof EventDetailFragment) {
                            EventDetailFragment eventDetailFragment = (EventDetailFragment) sourceFragment;
                            eventDetailFragment.reserveEvent();
                        } else if (sourceFragment instanceof RecurringDetailFragment) {
                            RecurringDetailFragment recurringDetailFragment = (RecurringDetailFragment) sourceFragment;
                            recurringDetailFragment.reserveEvent();
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_EVENT_TYPE_ENROLL)) {
                        // Enroll, interested and interested-cancel each pass their own tag to
                        // subscribeCall, and they apply only when sourceFragment is a
                        // RecurringDetailFragment.
                        if (sourceFragment instanceof RecurringDetailFragment) {
                            RecurringDetailFragment recurringDetailFragment = (RecurringDetailFragment) sourceFragment;
                            recurringDetailFragment.subscribeCall(TAG_EVENT_TYPE_ENROLL);
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_EVENT_TYPE_INTERESTED)) {
                        if (sourceFragment instanceof RecurringDetailFragment) {
                            RecurringDetailFragment recurringDetailFragment = (RecurringDetailFragment) sourceFragment;
                            recurringDetailFragment.subscribeCall(TAG_EVENT_TYPE_INTERESTED);
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_EVENT_TYPE_INTERESTED_CANCEL)) {
                        if (sourceFragment instanceof RecurringDetailFragment) {
                            RecurringDetailFragment recurringDetailFragment = (RecurringDetailFragment) sourceFragment;
                            recurringDetailFragment.subscribeCall(TAG_EVENT_TYPE_INTERESTED_CANCEL);
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_EVENT_TYPE_DIRECTION)) {
                        // Directions work from event, recurring and place detail screens, each of
                        // which opens its own map. Other fragments ignore the action.
                        if (sourceFragment instanceof EventDetailFragment) {
                            EventDetailFragment eventDetailFragment = (EventDetailFragment) sourceFragment;
                            eventDetailFragment.openGoogleMap();
                        } else if (sourceFragment instanceof RecurringDetailFragment) {
                            RecurringDetailFragment recurringDetailFragment = (RecurringDetailFragment) sourceFragment;
                            recurringDetailFragment.openGoogleMap();
                        } else if (sourceFragment instanceof PADetailsFragment) {
                            PADetailsFragment padf = (PADetailsFragment) sourceFragment;
                            padf.openGoogleMap();
                        }

                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_EVENT_TYPE_CALENDER)) {
                        // Adding to the calendar is handled only by the event and recurring detail
                        // screens.
                        if (sourceFragment instanceof EventDetailFragment) {
                            EventDetailFragment eventDetailFragment = (EventDetailFragment) sourceFragment;
                            eventDetailFragment.putInCalendar();
                        } else if (sourceFragment instanceof RecurringDetailFragment) {
                            RecurringDetailFragment recurringDetailFragment = (RecurringDetailFragment) sourceFragment;
                            recurringDetailFragment.putInCalendar();
                        }

                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_PLACE_TYPE_RESERVE)) {
                        // Place reserve and reserve-cancel both call reservePA on a
                        // PADetailsFragment.
                        if (sourceFragment instanceof PADetailsFragment) {
                            PADetailsFragment padf = (PADetailsFragment) sourceFragment;
                            padf.reservePA();
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_PLACE_TYPE_RESERVE_CANCEL)) {
                        if (sourceFragment instanceof PADetailsFragment) {
                            PADetailsFragment padf = (PADetailsFragment) sourceFragment;
                            padf.reservePA();
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_CLUB_TYPE_ENROLL)) {
                        // Club enroll and its cancel call separate methods, again only on a
                        // PADetailsFragment.
                        if (sourceFragment instanceof PADetailsFragment) {
                            PADetailsFragment padf = (PADetailsFragment) sourceFragment;
                            padf.enrollClub();
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_CLUB_TYPE_ENROLL_CANCEL)) {
                        if (sourceFragment instanceof PADetailsFragment) {
                            PADetailsFragment padf = (PADetailsFragment) sourceFragment;
                            padf.cancelEnrollClub();
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_USER_REQUEST_CANCEL)) {
                        // Runs only for submittable buttons. It sends the button id as an update
                        // to the ChatFragment's current request, and when the server asks for a
                        // reload the chat refreshes with retrieveData() without the true argument
                        // that the user-text branch passes.
                        if (smartButtonModel.isSubmittable()) {
                            final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("smart_button_id", smartButtonModel.getId());
                            ChatFragment chatFragment = (ChatFragment) sourceFragment;
                            Call<com.quadazo.spanishpeaks.model.ChatModel> getEvents = apiService.putUserRequests(chatFragment.requestId, jsonObject);
                            getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
                                @Override
                                public void onSuccess(final ChatModel chatModel) {
                                    if (chatModel != null) {
                                        if (chatModel.getMust_reload()) {
                                            ((ChatFragment) sourceFragment).retrieveData();
                                        }
                                    }
                                }
                            });
                        }
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_SIGN_UP_FOLLOW)) {
                        // The club id is passed to SignUpFollowActivity under the retail_Id key.
                        Intent iSignUpFollow = new Intent(mContext, SignUpFollowActivity.class);
                        iSignUpFollow.putExtra("retail_Id", smartButtonModel.getClubId());
                        mContext.startActivity(iSignUpFollow);
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_FOLLOW_RETAIL)) {
                        // Follow and unfollow cast sourceFragment without a type check, so they
                        // require a PADetailsFragment, and any other fragment makes the cast throw
                        // ClassCastException.
                        PADetailsFragment padf = (PADetailsFragment) sourceFragment;
                        padf.enrollRetails();
                    } else if (smartButtonModel.getAction().equalsIgnoreCase(TAG_UNFOLLOW_RETAIL)) {
                        PADetailsFragment padf = (PADetailsFragment) sourceFragment;
                        padf.cancelEnrollRetails();
                    }
                }
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_BUTTON_USER_TEXT)) {
                // Same update call as user-request cancel, and a reload here passes true to
                // retrieveData. Non-submittable buttons do nothing.
                if (smartButtonModel.isSubmittable()) {
                    final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("smart_button_id", smartButtonModel.getId());
                    ChatFragment chatFragment = (ChatFragment) sourceFragment;
                    Call<com.quadazo.spanishpeaks.model.ChatModel> getEvents = apiService.putUserRequests(chatFragment.requestId, jsonObject);
                    getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
                        @Override
                        public void onSuccess(final ChatModel chatModel) {
                            if (chatModel != null) {
                                if (chatModel.getMust_reload()) {
                                    ((ChatFragment) sourceFragment).retrieveData(true);
                                }
                            }
                        }
                    });
                }
            } else if (smartButtonModel.getType().equalsIgnoreCase(TAG_BUTTON_FILE_DOWNLOAD)) {
                // Checks the storage permission, then queues the file. See DownloadFile.
                DownloadFile();
            }

            // Logged for every non-empty type, including types that matched no branch.
            Log.i(TAG, "handleEvents: " + smartButtonModel.getTitle() + " = " + smartButtonModel.getType());
        }
    }

    /**
     * Reuses the single waitDialog and shows it only when it is hidden. The first call creates it
     * with the location-wait message.
     */
    public void showWaitDialog() {
        if (waitDialog != null) {
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        } else {
            waitDialog = new ProgressDialog(mContext);
            waitDialog.setMessage("Waiting on location data from your device.");
            waitDialog.show();
        }
    }

    /**
     * Closes the dialog if it is showing. Any exception from dismiss is printed instead of
     * propagated.
     */
    public void dismissWaitDialog() {
        try {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the repeated startAR calls. It is assigned only while still null, so at most one
     * countdown is ever created per handler.
     */
    private CountDownTimer timer = null;

    /**
     * Start Augmented reality
     */
    private void startAR() {
        // With fine location granted, this sets the AR radius from the button and delegates to
        // MainActivity.checkPermissions. Both this branch and the next cast mContext to
        // MainActivity.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppuntaConstants.MAX_DISTANCE = smartButtonModel.getRadius();
            ((MainActivity) mContext).checkPermissions();
        } else if (RanchLifeApplication.gps.getAccuracy() > 0 && RanchLifeApplication.gps.getAccuracy() < 100) {
            // Reached without fine location permission. An accuracy above 0 and below 100 counts
            // as a usable fix: the wait dialog and any timer stop, and AR starts with the button's
            // radius. For example, 35 starts AR, while 0 or 150 falls through to the timer.
            dismissWaitDialog();
            if (timer != null) {
                timer.cancel();
            }
            AppuntaConstants.MAX_DISTANCE = smartButtonModel.getRadius();
            ((MainActivity) mContext).startAugmentedReality();
        } else {
            // Every tick shows the wait dialog and calls startAR again, so a fix that arrives
            // mid-wait cancels the timer through the branch above.
            if (timer == null) {
                // poll for an accurate location fix for up to 30 seconds
                timer = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        showWaitDialog();
                        startAR();
                        // Integer division maps 20000 to 20999 remaining milliseconds to 20, so
                        // the accuracy hint shows on the tick that falls in that window, about ten
                        // seconds into the wait.
                        if ((millisUntilFinished / 1000) == 20) {
                            Toast.makeText(mContext, "" + mContext.getResources().getString(R.string.accuracy_message), Toast
                                    .LENGTH_LONG).show();
                        }
                    }

                    // When the 30 seconds pass without a usable fix, the dialog closes and AR is
                    // not started.
                    public void onFinish() {
                        Log.e(TAG, "onFinish: Finishes");
                        dismissWaitDialog();
                    }

                }.start();
            }
        }
    }

    /**
     * Makes the payment api call for a smart button.
     *
     * @param smartButtonId id of the smart button
     */
    private void payWithSmartbutton(String smartButtonId) {
        // mContext is expected to be a MainActivity or a DetailActivity, and any other type fails
        // the DetailActivity cast.
        FragmentActivity activity;
        if (mContext instanceof MainActivity) {
            activity = (MainActivity) mContext;
        } else activity = (DetailActivity) mContext;
        final FragmentActivity parentActivity = activity;
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("smart_button_id", smartButtonId);
        Call<ResponseBody> call = apiService.performPayment(jsonObject);
        call.enqueue(new ApiCallback<ResponseBody>(activity) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    // The raw body is read once with string() and parsed by hand. A status of
                    // succeeded in any letter case shows the success toast, any other status shows
                    // the failure toast, and a missing payment or status key throws JSONException,
                    // which is printed with no toast.
                    JSONObject jResponse = new JSONObject(responseBody.string());
                    JSONObject jsonObject1 = jResponse.getJSONObject("payment");
                    String status = jsonObject1.getString("status");
                    if (status.equalsIgnoreCase("succeeded")) {
                        Toast.makeText(parentActivity, "Payment successful", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(parentActivity, "Payment is failure", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Decides what an event reservation does for the event loaded in handleEvents, in priority
     * order: external link, full event, offer claim, then the payment and reservation rule. Events
     * without an id are ignored.
     */
    private void reserveEvent(Event events) {
        if (events.id != null) {
            String browserUrl = events.browserUrl;
            boolean isReservation = events.isReservation;
            // Missing counts default to 0, which also disables the full-event check below.
            int maxReservation = 0;
            if (events.maxReservation != null) {
                maxReservation = events.maxReservation;
            }
            int currentReservation = 0;
            if (events.currentReservation != null) {
                currentReservation = events.currentReservation;
            }
            if (!TextUtils.isEmpty(browserUrl) && !isReservation) {
                if (!browserUrl.contains("http")) {
                    browserUrl = "http://" + browserUrl;
                }
                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                mContext.startActivity(launchIntent);
            } else if (maxReservation != 0 && currentReservation != 0 &&
                    (maxReservation - currentReservation) < 1) {
                // Full events go to the reservation search. With max 10 and current 10, the
                // difference 0 is below 1, so reserve runs. A zero or missing max or current skips
                // this check.
                reserve(events);
            } else if (events.category.equalsIgnoreCase("offer")) {
                if (events.relationship != null) {
                    // Only when both the claimed and reserved flags are present and false is the
                    // offer claimed directly. Otherwise the payment and reservation rule decides.
                    if (events.relationship.isClaimed != null && !events.relationship.isClaimed
                            && events.relationship.getIsReserved() != null && !events.relationship.getIsReserved()) {
                        claimOffer(events);
                    } else {
                        // An unpaid payable event with a non-zero amount goes to reserve. For
                        // example, isPayment true, amount 25 and isPaid false reserve. Otherwise
                        // an existing reservation is cancelled, and anything else is reserved.
                        boolean isPayment = false;
                        if (events.isPayment != null) {
                            isPayment = events.isPayment;
                        }
                        boolean isPaid = false;
                        if (events.relationship != null && events.relationship.isPaid != null) {
                            isPaid = events.relationship.isPaid;
                        }
                        if (isPayment && !(events.amount == 0) && !isPaid) {
                            reserve(events);
                        } else {
                            if (events.relationship != null && events.relationship.getIsReserved()) {
                                cancel(events);
                            } else {
                                reserve(events);
                            }
                        }
                    }
                } else {
                    // Offer without a relationship: isPaid stays false and the reserved check
                    // fails, so both paths end in reserve.
                    boolean isPayment = false;
                    if (events.isPayment != null) {
                        isPayment = events.isPayment;
                    }
                    boolean isPaid = false;
                    if (events.relationship != null && events.relationship.isPaid != null) {
                        isPaid = events.relationship.isPaid;
                    }
                    if (isPayment && !(events.amount == 0) && !isPaid) {
                        reserve(events);
                    } else {
                        if (events.relationship != null && events.relationship.getIsReserved()) {
                            cancel(events);
                        } else {
                            reserve(events);
                        }
                    }
                }
            } else {
                // Non-offer events that are not full use the same rule: payable, unpaid and with a
                // non-zero amount reserves, a reserved relationship cancels, and everything else
                // reserves.
                boolean isPayment = false;
                if (events.isPayment != null) {
                    isPayment = events.isPayment;
                }
                boolean isPaid = false;
                if (events.relationship != null && events.relationship.isPaid != null) {
                    isPaid = events.relationship.isPaid;
                }
                if (isPayment && !(events.amount == 0) && !isPaid) {
                    reserve(events);
                } else {
                    if (events.relationship != null && events.relationship.getIsReserved()) {
                        cancel(events);
                    } else {
                        reserve(events);
                    }
                }
            }
        }
    }

    /**
     * Cancels the reservation for the event's id and reports the server's resulting state through
     * showConfirmationMessage. On failure a long toast asks the user to try again.
     */
    private void cancel(Event events) {
        FragmentActivity activity;
        if (mContext instanceof MainActivity) {
            activity = (MainActivity) mContext;
        } else activity = (DetailActivity) mContext;
        final FragmentActivity parentActivity = activity;

        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // The event id is sent as a string, and the response carries the updated event whose
        // relationship drives the message.
        Call<SingleEventResponse> callEventDetails = apiService.cancelEvent(String.valueOf(events.id));
        callEventDetails.enqueue(new ApiCallback<SingleEventResponse>(activity) {
            @Override
            public void onSuccess(SingleEventResponse response) {
                if (response.events != null) {
                    Event events = response.events;
                    showConfirmationMessage(events);
                }
            }

            @Override
            public void onFailure(Call<SingleEventResponse> call, Throwable t) {
                super.onFailure(call, t);
                Toaster.showToast(parentActivity,
                        "Your reservation has not been confirmed. Please try again or contact help@community.example for further information.",
                        500,
                        5000
                );
            }
        });
    }

    /**
     * Get following users for specific smart button
     *
     * @param userRoleId role id to list the users for
     */
    private void getSmartButtonsFollowingUsers(String userRoleId) {
        // MainActivity or DetailActivity supplies the ApiCallback host, and any other context
        // fails the cast.
        FragmentActivity activity = null;
        if (mContext instanceof MainActivity) {
            activity = (MainActivity) mContext;
        } else {
            activity = (DetailActivity) mContext;
        }

        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<FollowingUsersResponse> callFollowingUsers = apiService.getFollowingSmartButtonUsers(userRoleId);

        callFollowingUsers.enqueue(new ApiCallback<FollowingUsersResponse>(activity) {
            @Override
            public void onSuccess(FollowingUsersResponse followingUsersResponse) {
                // The response's user list is handed to the popup as it is, without filtering or
                // copying here.
                ArrayList<FollowingUser> unFollowingUserList = followingUsersResponse.users;
                openSearchPopup(unFollowingUserList);
            }

            @Override
            public void onFailure(Call<FollowingUsersResponse> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * On search clicks show this pop up
     */
    private void openSearchPopup(final ArrayList<FollowingUser> unFollowingUserList) {
        // Full-screen dialog with no title. The window background is set and dimming is cleared,
        // so the screen behind stays undimmed.
        final Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_search_neighbors);
        WindowManager.LayoutParams param = alertDialog.getWindow().getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(param);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0ffffff")));
        Window window = alertDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final CardView mainCard = alertDialog.findViewById(R.id.cvMain);
        EditTextRegular edtSearch = alertDialog.findViewById(R.id.view_search_edt_search);
        final ListView lvNeighbors = alertDialog.findViewById(R.id.rv_search_neighbor);
        ImageView ivClose = alertDialog.findViewById(R.id.view_img_close);
        // Choosing a user closes the popup before that user's neighbor detail screen is pushed,
        // and the isFollowed flag is not consulted.
        final FollowingUsersAdapter followingUsersAdapter = new FollowingUsersAdapter(mContext, new FollowingUsersAdapter.Listener() {
            @Override
            public void onBtnEditClicked(FollowingUser followingUser, boolean isFollowed) {
                alertDialog.dismiss();
                moveToNeighborDetailFragment(followingUser);
            }
        }
        );
        followingUsersAdapter.addUnFollowUsers(unFollowingUserList);

        lvNeighbors.setAdapter(followingUsersAdapter);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Filtering runs only on the keyboard's search action and then hides the keyboard.
        // Returning true consumes that action, while any other action returns false and is left to
        // default handling.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (followingUsersAdapter != null) {
                        followingUsersAdapter.getFilter().filter(v.getText().toString());
                    }
                    hideKeyboard();
                    return true;

                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * getCurrentFocus can return null when no view has focus. The exception that follows is caught
     * and printed, and the keyboard stays as it is.
     */
    private void hideKeyboard() {
        FragmentActivity activity;
        if (mContext instanceof MainActivity) {
            activity = (MainActivity) mContext;
        } else activity = (DetailActivity) mContext;
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both loaders cast the inflated animator to AnimatorSet, so each animator resource must have
     * a set as its root.
     */
    private AnimatorSet getShowAnimation() {
        return (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.card_flip_right_in);
    }

    private AnimatorSet getHideAnimation() {
        return (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.card_flip_right_out);
    }

    /**
     * Opens the neighbor detail screen for the chosen user's id through sourceFragment.
     */
    private void moveToNeighborDetailFragment(FollowingUser followingUser) {
        final Fragment fragment = NeighborDetailFragment.newInstance(followingUser.getId());
        sourceFragment.post(new Runnable() {
            @Override
            public void run() {
                sourceFragment.pushFragment(fragment);
            }
        });
    }

    /**
     * Opens the recurring search for the event, passing its id both as a string and as it is, with
     * an empty second argument. The occurrence-id variant in handleEvents passes the occurrence id
     * first instead.
     */
    private void reserve(Event events) {
        final Fragment fragment = RecurringSearchFragment.newInstance(events.id + "", "", events.id, events);
        sourceFragment.post(new Runnable() {
            @Override
            public void run() {
                sourceFragment.pushFragment(fragment);
            }
        });
    }

    /**
     * Shows the activity's indicator, posts the claim for the event id and thanks the user when
     * the response carries an event.
     */
    private void claimOffer(Event events) {
        FragmentActivity activity;
        if (mContext instanceof MainActivity) {
            activity = (MainActivity) mContext;
        } else activity = (DetailActivity) mContext;
        activity.startIndicator();
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<SingleEventResponse> callEventDetails = apiService.claimOffer(events.id);
        callEventDetails.enqueue(new ApiCallback<SingleEventResponse>(activity) {
            @Override
            public void onSuccess(SingleEventResponse response) {
                if (response.events != null) {
                    Toast.makeText(mContext, "Thank you for claiming this offer", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads the reserved flag returned after the cancel call. Reserved shows the confirmation
     * text, not reserved shows the cancellation text, and a missing relationship shows nothing.
     */
    private void showConfirmationMessage(Event event) {
        if (event.relationship != null) {
            if (event.relationship.getIsReserved()) {
                Toaster.showToast(mContext,
                        "Your reservation and any applicable fees have been confirmed. Please see the Home feed for details on your reservation.",
                        500,
                        5000
                );
            } else {
                Toaster.showToast(mContext,
                        "Your reservation has been cancelled and any applicable fees have been refunded to your card on file.",
                        500,
                        5000
                );
            }
        }
    }

    private void hideLogoTitle() {
        if (mContext instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mContext;
        } else {
            DetailActivity mainActivity = (DetailActivity) mContext;
        }
    }


    private void showProgressIndicator() {
        if (mContext instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mContext;
        } else {
            DetailActivity mainActivity = (DetailActivity) mContext;
        }
    }

    /**
     * Returns everything after the last dot, so a URL ending in report.final.pdf gives pdf. With
     * no dot, lastIndexOf returns -1 and the whole string comes back.
     */
    public String extension(String uri) {
        uri = uri.substring(uri.lastIndexOf(".") + 1);
        return uri;
    }

    /**
     * Returns the text between the last slash and the last dot, so a path ending in
     * files/report.final.pdf gives report.final. A string with no dot, or whose last dot comes
     * before its last slash, makes substring throw StringIndexOutOfBoundsException.
     */
    public String filename(String fileName) {
        int pos = fileName.lastIndexOf(".");
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1, pos);
        return fileName;
    }

    /**
     * Queues the button's file with DownloadManager, then continues the chat or request flow.
     * Without the storage permission on Android 6.0 or later, it asks for it and stores this
     * handler in waitingForPermission, and onRequestPermissionsResult calls DownloadFile again
     * after a grant.
     */
    public void DownloadFile() {
        int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                waitingForPermission = this;
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, REQUESTCODE_FILEDOWNLOAD);
            } else {
                // Registered before enqueueing, so the receiver is already listening when the
                // completion broadcast for downloadID arrives. The steps here repeat those of the
                // granted branch below.
                mContext.registerReceiver(onComplete, new IntentFilter(DownloadManager
                        .ACTION_DOWNLOAD_COMPLETE));
                DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context
                        .DOWNLOAD_SERVICE);

                Uri Download_Uri = Uri.parse(smartButtonModel.getFileUrl());
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                //Restrict the types of networks over which this download may proceed.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                //Set whether this download may proceed over a roaming connection.
                request.setAllowedOverRoaming(false);
                //Set the title of this download, to be displayed in notifications (if enabled).
                request.setTitle("Downloading " + filename(smartButtonModel.getFileUrl())
                        + "." + extension(smartButtonModel.getFileUrl()));
                //Set a description of this download, to be displayed in notifications (if enabled)
                request.setDescription("Downloading " + filename(smartButtonModel.getFileUrl())
                        + "." + extension(smartButtonModel.getFileUrl()));
                //Show the download in the Downloads UI and save it in the public Downloads directory
                request.setVisibleInDownloadsUi(true);
                // The file lands in the public Downloads folder under RanchLife, named from
                // filename, a dot and extension, so report.final.pdf keeps the name
                // report.final.pdf.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        "/RanchLife//" + filename(smartButtonModel.getFileUrl())
                                + "." + extension(smartButtonModel.getFileUrl()));
                //Set whether this download should be scanned by the Media Scanner.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request
                        .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // enqueue returns at once with the id that onComplete later matches, and the toast
                // only confirms that the download was queued.
                downloadID = downloadManager.enqueue(request);
                Toast.makeText(mContext, "Download Started", Toast.LENGTH_SHORT).show();

                // After queuing, a workflow request is reported through checkFileDownloadAPI, a
                // non-workflow request reopens its chat, and a button without a request creates
                // one through adminRequestdownload.
                if (smartButtonModel.getUserRequest() != null) {
                    if (smartButtonModel.getUserRequest().isIs_workflow()) {   //checkdownload
                        checkFileDownloadAPI();
                    } else { //do not call api move to chat section.
                        final Fragment fragment = ChatFragment.newInstance(String.valueOf(smartButtonModel.getUserRequest().getId()),
                                smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), smartButtonModel.getTitle());
                        sourceFragment.post(new Runnable() {
                            @Override
                            public void run() {
                                sourceFragment.pushFragment(fragment, true);
                            }
                        });
                    }
                } else { //call api for admin request
                    adminRequestdownload();
                }
            }

        } else {
            // Permission already granted: the same register, queue and follow-up steps as in the
            // branch above.
            mContext.registerReceiver(onComplete, new IntentFilter(DownloadManager
                    .ACTION_DOWNLOAD_COMPLETE));
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context
                    .DOWNLOAD_SERVICE);

            Uri Download_Uri = Uri.parse(smartButtonModel.getFileUrl());
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(false);
            //Set the title of this download, to be displayed in notifications (if enabled).
            request.setTitle("Downloading " + filename(smartButtonModel.getFileUrl())
                    + "." + extension(smartButtonModel.getFileUrl()));
            //Set a description of this download, to be displayed in notifications (if enabled)
            request.setDescription("Downloading " + filename(smartButtonModel.getFileUrl())
                    + "." + extension(smartButtonModel.getFileUrl()));
            //Show the download in the Downloads UI and save it in the public Downloads directory
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    "/RanchLife//" + filename(smartButtonModel.getFileUrl())
                            + "." + extension(smartButtonModel.getFileUrl()));
            //Set whether this download should be scanned by the Media Scanner.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request
                    .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadID = downloadManager.enqueue(request);
            Toast.makeText(mContext, "Download Started", Toast.LENGTH_SHORT).show();

            if (smartButtonModel.getUserRequest() != null) {
                if (smartButtonModel.getUserRequest().isIs_workflow()) {   //checkdownload
                    checkFileDownloadAPI();
                } else { //do not call api move to chat section.
                    final Fragment fragment = ChatFragment.newInstance(String.valueOf(smartButtonModel.getUserRequest().getId()),
                            smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), smartButtonModel.getTitle());
                    sourceFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceFragment.pushFragment(fragment, true);
                        }
                    });
                }
            } else { //call api for admin request
                adminRequestdownload();
            }
        }


    }

    /**
     * Registered on mContext by DownloadFile. It unregisters itself once its own download id
     * arrives, so broadcasts for other downloads leave it listening.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // -1 is the fallback when the broadcast carries no download id.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            try {
                // downloadID is unboxed here, so the comparison is numeric, and a null id skips
                // the block.
                if (downloadID != null && downloadID == referenceId) {
                    mContext.unregisterReceiver(this);
                    if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                        Toast.makeText(mContext, "Download Completed", Toast.LENGTH_SHORT).show();
                        String filepath = "";

                        // Picks the viewer URL by substring match on the file type. A type
                        // containing pdf goes through the Google Drive viewer, common image types
                        // load directly, and other types go through the Google Docs viewer. A null
                        // file type or an empty file URL opens nothing.
                        if (smartButtonModel.getFileType() != null) {
                            if (smartButtonModel.getFileType().contains("pdf")) {
                                if (smartButtonModel.getFileUrl() != null && !smartButtonModel.getFileUrl().equals(""))
                                    filepath = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + smartButtonModel.getFileUrl();
                            } else if (smartButtonModel.getFileType().contains("jpg") || smartButtonModel.getFileType()
                                    .contains("jpeg") || smartButtonModel.getFileType().contains("png") || smartButtonModel.getFileType().contains("gif") || smartButtonModel.getFileType().contains("raw")) {
                                if (smartButtonModel.getFileUrl() != null && !smartButtonModel.getFileUrl().equals(""))
                                    filepath = smartButtonModel.getFileUrl();
                            } else {
                                if (smartButtonModel.getFileUrl() != null && !smartButtonModel.getFileUrl().equals(""))
                                    filepath = "http://docs.google.com/gview?embedded=true&url=" + smartButtonModel.getFileUrl();
                            }

                            if (!filepath.equals("")) {
                                ShowFile(filepath);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception inside the handler is logged instead of reaching the broadcast
                // dispatcher.
                Log.e("error_execption", e.toString());
            }

        }

    };

    /**
     * Shows the URL in a full-screen WebView dialog. setCancelable(false) ignores back presses and
     * outside taps, so only the cancel icon closes it.
     */
    public void ShowFile(String filepath) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_doc_viewer);
        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(param);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0ffffff")));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        AdvancedWebView wv_doc_viewer = dialog.findViewById(R.id.wv_doc_viewer);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        final AVLoadingIndicatorView dot_indicator = dialog.findViewById(R.id.dot_indicator);

        try {
            // JavaScript, cookies, third-party cookies and mixed content are enabled, and the page
            // is fitted to the screen width with zoom controls available.
            wv_doc_viewer.setMixedContentAllowed(true);
            wv_doc_viewer.setCookiesEnabled(true);
            wv_doc_viewer.setThirdPartyCookiesEnabled(true);
            wv_doc_viewer.getSettings().setJavaScriptEnabled(true);
            wv_doc_viewer.setHorizontalScrollBarEnabled(false);
            wv_doc_viewer.getSettings().setLoadsImagesAutomatically(true);
            wv_doc_viewer.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            wv_doc_viewer.getSettings().setLoadWithOverviewMode(true);
            wv_doc_viewer.getSettings().setUseWideViewPort(true);
            wv_doc_viewer.getSettings().setBuiltInZoomControls(true);
            // The loading indicator hides when the page finishes. An exception during setup is
            // printed, and the dialog still opens.
            wv_doc_viewer.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dot_indicator.setVisibility(View.GONE);
                }
            });
            wv_doc_viewer.loadUrl(filepath);

        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads each requested URL in the same WebView and returns true, so the navigation is not
     * handed to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Reports the file download for the current workflow request by sending file_button_id, and
     * reloads the chat when the server answers success. sourceFragment must be a ChatFragment at
     * that point, or the cast throws.
     */
    private void checkFileDownloadAPI() {
        showProgressIndicator();

        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("file_button_id", smartButtonModel.getId());

        Call<ChatModel> getEvents = apiService.fileDownloadRequest(String.valueOf(smartButtonModel.getUserRequest().getId()), jsonObject);
        getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
            @Override
            public void onSuccess(final ChatModel chatModel) {
                if (chatModel != null) {
                    if (chatModel.getUserRequest().getId() != null) {
                        if (chatModel != null) {
                            if (chatModel.getSuccess()) {
                                ((ChatFragment) sourceFragment).retrieveData(true);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Creates a user request for the download button and opens its chat, with the same must_reload
     * choice and returned title as the chat branches of handleEvents.
     */
    public void adminRequestdownload() {
        hideLogoTitle();
        showProgressIndicator();
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("smart_button_id", smartButtonModel.getId());
        Call<ChatModel> getEvents = apiService.doUserRequests(jsonObject);
        getEvents.enqueue(new ApiCallback<ChatModel>(fragmentActivity) {
            @Override
            public void onSuccess(final ChatModel chatModel) {
                if (chatModel != null) {
                    if (chatModel.getUserRequest().getId() != null) {
                        final Fragment fragment;
                        if (chatModel.getMust_reload()) {
                            fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()), true,
                                    smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                        } else {
                            fragment = ChatFragment.newInstance(String.valueOf(chatModel.getUserRequest().getId()),
                                    smartButtonModel.getType(), smartButtonModel.isRespondable(), smartButtonModel.isShow_back(), chatModel.getUserRequest().getUserButton().getTitle());
                        }

                        sourceFragment.post(new Runnable() {
                            @Override
                            public void run() {
                                sourceFragment.pushFragment(fragment, true);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * The download restarts only for request code 111 when the first result is granted. A denial
     * leaves it unqueued.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUESTCODE_FILEDOWNLOAD
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DownloadFile();
        }
        // Whatever the request code or outcome, the result is then rebroadcast locally as an
        // intent built by Intents.buildShareRequestPermissionsResult.
        Intent permissionsResultAction = Intents.buildShareRequestPermissionsResult(requestCode,
                permissions, grantResults);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(permissionsResultAction);
    }


    /**
     * Builds the non-cancelable full-screen hint dialog. The title, the HTML and the button list
     * each show only when the hint has non-empty content for them.
     */
    public void openAccessCodeDialog(final SmartButtonModel.Hint hint) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_access_code);
        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(param);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0ffffff")));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        TextViewExtraBold accessCodeTitle = dialog.findViewById(R.id.view_accesscode_dialog_item_tv_title);
        ImageView ivCancel = dialog.findViewById(R.id.view_accesscode_dialog_item_iv_cancel);
        RecyclerView rvSmartbtn = dialog.findViewById(R.id.view_accesscode_dialog_item_rv_smartbtn);
        WebView wvWebView = dialog.findViewById(R.id.view_accesscode_dialog_item_wv);

        if (hint != null && hint.getUi_title() != null && !hint.getUi_title().equals("")) {
            accessCodeTitle.setVisibility(View.VISIBLE);
            accessCodeTitle.setText(hint.getUi_title());
        } else {
            accessCodeTitle.setVisibility(View.GONE);
        }
        if (hint != null && hint.getHtml_content() != null && !hint.getHtml_content().equals("")) {
            wvWebView.setVisibility(View.VISIBLE);
            String myHtmlString = hint.getHtml_content();
            // loadData renders the HTML string directly as text/html in UTF-8, without fetching a
            // URL.
            wvWebView.loadData(myHtmlString, "text/html", "UTF-8");

        } else {
            wvWebView.setVisibility(View.GONE);
        }
        if (hint != null && hint.getSmartButtons() != null && hint.getSmartButtons().size() > 0) {
            rvSmartbtn.setVisibility(View.VISIBLE);
            // The nested buttons use the Estimote application context for their layout manager,
            // and the adapter receives this handler and the dialog.
            rvSmartbtn.setLayoutManager(new LinearLayoutManager(EstimoteSDK.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            rvSmartbtn.setItemAnimator(new DefaultItemAnimator());
            rvSmartbtn.setNestedScrollingEnabled(false);
            SmartbuttonDialogAdapter smartbtnAdapter = new SmartbuttonDialogAdapter(SmartButtonEventHandler.this, dialog);
            smartbtnAdapter.fillList(hint.getSmartButtons());
            rvSmartbtn.setAdapter(smartbtnAdapter);
        } else {
            rvSmartbtn.setVisibility(View.GONE);
        }
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog from a place details screen first calls that screen's
                // getSmartButton, then dismisses the dialog.
                if (sourceFragment instanceof PADetailsFragment) ((PADetailsFragment) sourceFragment).getSmartButton();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles a smart button click from the dialog.
     *
     * @param model the clicked smart button
     */
    @Override
    public void SmartButtonDialogClick(SmartButtonModel.SmartButton model) {
        // Each dialog click gets its own handler tagged with the MyRanchLifeFragment class name
        // and sharing this context and source fragment. The clicked button is then handled exactly
        // like one tapped on the screen.
        SmartButtonEventHandler smartButtonEventHandler = new SmartButtonEventHandler(MyRanchLifeFragment.class.getSimpleName(), mContext, model, sourceFragment);
        smartButtonEventHandler.handleEvents();
    }

}
