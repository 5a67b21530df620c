/*
 * Drives the home feed screen. On view creation it fetches the user's events, parks and amenities,
 * announcements and smart buttons over Retrofit, and fills a sticky-header list, pagers and a
 * horizontal button row from the responses. Weather arrives through a local location broadcast, or
 * from the GPS tracker on resume, and writes its temperature to the header unless a beacon icon is
 * showing. A server beacon list configures a proximity manager; its detections swap the
 * temperature for a pulsing beacon icon, schedule repeating tracking calls on a shared Handler and
 * open a details dialog on tap. onResume registers the location receiver and onPause unregisters
 * it, while onDestroy cancels the timer, the handler callbacks and the proximity manager.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.AnnouncementAdapter;
import com.quadazo.spanishpeaks.adapter.FeedAdapter;
import com.quadazo.spanishpeaks.adapter.MyRanchLifeAdapter;
import com.quadazo.spanishpeaks.adapter.ParkAndAmenitiesPagerAdapter;
import com.quadazo.spanishpeaks.adapter.SlideImageViewAdapter;
import com.quadazo.spanishpeaks.adapter.SmartbuttonAdapter;
import com.quadazo.spanishpeaks.adapter.SmartbuttonDialogAdapter;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.estimote.BeaconID;
import com.quadazo.spanishpeaks.estimote.EstimoteCloudBeaconDetailsFactory;
import com.quadazo.spanishpeaks.estimote.ProximityContentManager;
import com.quadazo.spanishpeaks.interfaces.SmartButtonClickHandler;
import com.quadazo.spanishpeaks.interfaces.SmartButtonDialogClickHandler;
import com.quadazo.spanishpeaks.model.AnnouncementModel;
import com.quadazo.spanishpeaks.model.AnnouncementResponse;
import com.quadazo.spanishpeaks.model.Beacon;
import com.quadazo.spanishpeaks.model.BeaconsModel;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.model.EventsResponse;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.Resource;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.service.GPSTracker;
import com.quadazo.spanishpeaks.service.weather.Model.WeatherData;
import com.quadazo.spanishpeaks.service.weather.Service.APIManager;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewExtraBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;
import com.quadazo.spanishpeaks.utils.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.ResponseBody;

import retrofit2.Call;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as its own listener for pull-to-refresh, feed item taps, smart button taps in the feed row
 * and in the beacon dialog, and announcement button taps. The shown code keeps all of its state in
 * instance fields, which are touched from Retrofit callbacks, a Handler and a Timer. Each of those
 * ends on the UI thread: the Timer task posts back through runOnUiThread.
 */
public class MyRanchLifeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FeedAdapter.Listener, SmartButtonClickHandler, SmartButtonDialogClickHandler, AnnouncementAdapter.onAnnouncementButtonClick {
    /**
     * Receives location updates and refreshes the weather for the new location
     */
    private final BroadcastReceiver updateLocationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The location is read from a fixed extra key, so a broadcast without that extra
            // yields null and is ignored by the check below.
            Location location = intent.getParcelableExtra("com.quadazo.ranchlife.montanevalley.TrackerService.LOCATION");
            if (location != null && getActivity() != null) {
                // Broadcasts can arrive after the fragment has left its activity, and
                // getRequestWeather reads resources, so this guard returns before any weather
                // request is made in that state.
                if (!isAdded() || isDetached()) {
                    return;
                }
                getRequestWeather(location);
            }
        }
    };
    /**
     * Argument key read in onViewCreated to choose which events endpoint to call.
     */
    public static final String ARGS_GUEST_EXPERIANCE_ID = "guest_experiance_id";
    public static MyRanchLifeFragment newInstance() {
        return new MyRanchLifeFragment();
    }
    /**
     * Stores the guest experience id in the arguments bundle so it survives fragment recreation;
     * onViewCreated treats a null or empty id the same as the no-argument factory.
     */
    public static MyRanchLifeFragment newInstance(String guestExperianceId) {
        MyRanchLifeFragment fragment = new MyRanchLifeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_GUEST_EXPERIANCE_ID, guestExperianceId);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Place shown in the most recent beacon dialog. getBeaconsDetails sets it, and both the
     * map-ready callback and setBeaconDetails read it, so whichever of the map and the details
     * arrives second draws the marker.
     */
    OPA opa;
    /**
     * Last beacon content reported by the proximity manager, cast from its listener; the beacon
     * icon click handler matches it against beaconsModels to find the identifier to open.
     */
    BeaconInfo beaconDetails;
    /**
     * Next slide index for RemindTask; setBeaconDetails never resets it, so a new dialog continues
     * from the previous position until the wrap check runs.
     */
    private int page = 0;
    /**
     * Timer that advances the dialog image pager; pageSwitcher replaces it, and both dialog
     * dismissal and onDestroy cancel it.
     */
    public Timer timer;
    private View llSuggestedEvents;
    private ViewPager vpAnnouncement;
    private BottomSheetBehavior mBottomSheetBehavior;
    private FrameLayout flFinal;
    /**
     * True while a beacon is detected; the weather callback checks it so a late weather response
     * does not hide the beacon icon.
     */
    private boolean isBeaconVisible = false;
    /**
     * Request code passed with the Bluetooth enable intent from openSettingAlert.
     */
    private int REQUEST_ENABLE_BT = 10210;

    //region fields
    private LinearLayout layerHeader, topbar;
    private LinearLayout layerTop;
    private LinearLayout headerViewLayer;
    private ImageView frgment_beacons_iv;
    private StickyListHeadersListView lvMyRanchlife;
    private MyRanchLifeAdapter feedAdapter;
    /**
     * Holds the list object taken from the last events response; clearing it in getMineEvents
     * empties that response's list as well, since it is the same reference.
     */
    private ArrayList<Event> eventArry = new ArrayList<>();
    private MainActivity parentActivity;
    private SwipeRefreshLayout refreshLayout;
    private TextView txtUserHint;
    private UserPreferences preferences = UserPreferences.getInstance();
    /**
     * Shared Handler created in onViewCreated; it carries only the repeating beacon tracking
     * runnable in the shown code. removeCallbacksAndMessages(null) on it therefore stops tracking,
     * both when beacon content changes and in onDestroy.
     */
    private Handler handler;

    /**
     * Groups events by their date string, with undated events under the key "N/A"; the feed
     * adapter receives it together with a sorted list of its keys.
     */
    private HashMap<String, ArrayList<Event>> responseMap = new HashMap<>();
    private TextView tvGreeting;
    private TextView tvName;
    private TextView tvTemp;
    private TextView tvTempIcon;

    private RecyclerView recSmartbutton;
    private SmartbuttonAdapter smartbuttonAdapter;
    private SmartbuttonDialogAdapter smartbuttondialogAdapter;
    private String TAG = MyRanchLifeFragment.class.getSimpleName();
    private List<SmartButtonModel.SmartButton> smartButtonModels = new ArrayList<>();
    /**
     * Beacons configured on the server. getBeacons replaces the reference on success, and the
     * click handler and checkforthetracking search it by UUID and minor.
     */
    private List<Beacon> beaconsModels = new ArrayList<>();
    GoogleMap googleMap;
    private MapView mapview;
    private TextViewRegular txtAr;

    //Frame layout for park viewpager
    private FrameLayout flParkViewPager;
    //View pager to display park list
    private ViewPager paListPager;
    //Adapter for park list viewpager
    private ParkAndAmenitiesPagerAdapter paListAdapter;
    //Circle indicator for viewpager
    private CircleIndicator circleIndicator;
    private GPSTracker gps;

    private TextViewRegular timetv, weektv, desctv;
    private TextViewExtraBold titletv;
    private ImageView canceliv;
    ViewPager vpEventheader;
    private RecyclerView smartbtnrv;
    private SlideImageViewAdapter adapter;
    public List<Resource> imageUrls;
    private Dialog opensettingDialog;
    private FrameLayout framecontainer;
    /**
     * Created anew in each successful getBeacons callback after the previous one is destroyed, so
     * at most one manager is alive; onPause stops its updates and onDestroy destroys it.
     */
    private ProximityContentManager proximityContentManager;
    /**
     * Self reference set in onCreate and passed to SmartButtonEventHandler from both smart button
     * click callbacks.
     */
    private MyRanchLifeFragment myRanchLifeFragment;

    public MyRanchLifeFragment() {
        // Required empty public constructor
    }

    //region initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu contribution is turned off; the activity's toolbar is driven through
        // MainActivity.showLogoTitle and showHideToolBar instead.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        myRanchLifeFragment = this;
    }

    /**
     * Only inflates the layout; all view lookup and wiring waits for onViewCreated, so fields like
     * refreshLayout and tvTemp stay null until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_ranch_life, container, false);
    }

    /**
     * Binds every view, starts the four initial network loads and sets up the scroll-driven
     * header. The order matters: refreshLayout must be assigned before getMineEvents and
     * retrievePAs, because both read isRefreshing() synchronously to decide whether to start the
     * activity's progress indicator.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RanchLifeApplication.getInstance().trackScreen(getActivity(),"My Spanish Peaks View");
        parentActivity = (MainActivity) getActivity();

        vpAnnouncement = view.findViewById(R.id.vpAnnouncement);
        //Mapping UI widgets
        llSuggestedEvents = view.findViewById(R.id.bottom_sheet_announcement);
        // The announcement bottom sheet starts expanded; getAnnouncement collapses it a few
        // seconds after the first successful load.
        mBottomSheetBehavior = BottomSheetBehavior.from(llSuggestedEvents);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        flFinal = view.findViewById(R.id.flLayout);
        tvGreeting = view.findViewById(R.id.fragment_feed_tv_greeting);
        tvName = view.findViewById(R.id.fragment_feed_tv_name);
        tvTemp = view.findViewById(R.id.fragment_feed_tv_temp);
        tvTempIcon = view.findViewById(R.id.fragment_feed_tv_icon_temp);
        frgment_beacons_iv = view.findViewById(R.id.frgment_beacons_iv);
        handler = new Handler();
        layerHeader = view.findViewById(R.id.fragment_feed_header);
        topbar = view.findViewById(R.id.fragment_feed_topbar);
        layerTop = view.findViewById(R.id.fragment_feed_layer_top);
        lvMyRanchlife = view.findViewById(R.id.fragment_feed_listview);

        txtAr = view.findViewById(R.id.txtAr);
        txtAr.setVisibility(View.GONE);

        feedAdapter = new MyRanchLifeAdapter(getActivity(), this, false);
        lvMyRanchlife.setAdapter(feedAdapter);

        recSmartbutton = view.findViewById(R.id.recyclerSmartbutton);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recSmartbutton.setLayoutManager(mLayoutManager);
        recSmartbutton.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with the still-empty smartButtonModels list; getSmartButton fills it
        // after the response arrives.
        smartbuttonAdapter = new SmartbuttonAdapter(this);
        smartbuttonAdapter.fillList(smartButtonModels);
        recSmartbutton.setAdapter(smartbuttonAdapter);

        showLogoTitle();
        ((MainActivity) getActivity()).showLogoTitle(true);
        UserPreferences instance = UserPreferences.getInstance();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // HOUR_OF_DAY runs 0 to 23, so hours 5 to 11 give "Good Morning", 12 to 18 "Good
        // Afternoon", and 19 to 23 or 0 to 4 "Good Evening". For example, 18:59 falls in the
        // afternoon branch and 19:00 in the evening one.
        int currentTimeSlot = cal.get(Calendar.HOUR_OF_DAY);
        if (currentTimeSlot >= 5 && currentTimeSlot < 12) {
            tvGreeting.setText("Good Morning");
        } else if (currentTimeSlot >= 12 && currentTimeSlot < 19) {
            tvGreeting.setText("Good Afternoon");
        } else if ((currentTimeSlot >= 19 && currentTimeSlot <= 24) || (currentTimeSlot >= 0 && currentTimeSlot < 5)) {
            tvGreeting.setText("Good Evening");
        }
        // Shows the temperature cached in preferences by the last weather response, so the header
        // has a value before a new weather request completes.
        tvTemp.setText(String.format(Locale.getDefault(), "%d%s", instance.getTemperature(), getString(R.string.feranhit)));
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.view_feed_header, null);
        // The header view scrolls with the list; the parks pager, its circle indicator and the
        // empty-list hint live inside it, which is why they are looked up on headerView and not on
        // the fragment view.
        lvMyRanchlife.addHeaderView(headerView);
        headerViewLayer = headerView.findViewById(R.id.view_feed_header_layer);

        flParkViewPager = headerView.findViewById(R.id.flParkViewPager);
        //Initializing the view pager for park
        paListPager = headerView.findViewById(R.id.vpPAlist);
        //Mapping circle indicator from library
        circleIndicator = headerView.findViewById(R.id.indicator);

        //Hint for user
        txtUserHint = headerView.findViewById(R.id.txtUserHint);

        refreshLayout = view.findViewById(R.id.fragment_feed_refresh_layout);
        // The start and end offsets place the pull-to-refresh spinner between 100 dp and 200 dp
        // from the top, below the overlaid header.
        refreshLayout.setColorSchemeResources(R.color.community_rose_color, R.color.feed_pink_color, R.color.orange);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressViewOffset(false, (int) CommonUtils.pxFromDp(getActivity(), 100)
                , (int) CommonUtils.pxFromDp(getActivity(), 200));

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i2, int i3) {
                // StickyListHeadersListView wraps an inner ListView; child positions and the first
                // visible position come from that inner list, which also receives the scroll
                // listener below.
                View firstChild = lvMyRanchlife.getWrappedList().getChildAt(0);
                if (firstChild != null) {
                    // Estimates the scrolled distance by treating every row as the height of the
                    // first visible child. For example, first visible position 2, child height 300
                    // and child top -50 give topY = 50 + 600 = 650.
                    int topY = -firstChild.getTop()
                            + lvMyRanchlife.getWrappedList().getFirstVisiblePosition() * firstChild.getHeight();
                    float navShowY = CommonUtils.pxFromDp(getActivity(), 70);
                    // topY is passed through the same dp conversion as the fixed 70 dp threshold,
                    // with 10 added first, so navHideY grows as the list scrolls while navShowY
                    // stays fixed.
                    float navHideY = CommonUtils.pxFromDp(getActivity(), topY + 10);
                    // Past the threshold the top bar is hidden and the top layer is pinned at
                    // margin 0. Below it, the layer's top margin is the remaining gap; for
                    // example, navShowY 210 and navHideY 60 give a margin of 150, which shrinks to
                    // 0 as scrolling continues.
                    if (navShowY < navHideY) {
                        topbar.setVisibility(View.INVISIBLE);
                        moveLayer(0);
                    } else if (navHideY >= 0) {
                        topbar.setVisibility(View.VISIBLE);
                        float move = (navShowY - navHideY);
                        moveLayer((int) move);
                    } else {
                        topbar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        lvMyRanchlife.getWrappedList().setOnScrollListener(onScrollListener);

        setupUI();
        // A non-empty guest experience id selects the guest endpoint; a missing bundle, a null
        // value or an empty string all fall back to the no-argument load.
        if (getArguments()!=null && getArguments().getString(ARGS_GUEST_EXPERIANCE_ID)!=null &&
                !getArguments().getString(ARGS_GUEST_EXPERIANCE_ID).equalsIgnoreCase("")){
            getMineEvents(getArguments().getString(ARGS_GUEST_EXPERIANCE_ID));
        }else {
            getMineEvents();
        }

        retrievePAs();
        getAnnouncement(false);
        getSmartButton();

        //Fading animation for beacons
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(700);
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        frgment_beacons_iv.startAnimation(animation);

        // Pulsing icon shown while a beacon is in range. A tap looks up the configured beacon with
        // the same UUID, compared without case, and the same minor value; major is not compared.
        // The dialog opens only when a matching entry with a non-empty identifier is found.
        frgment_beacons_iv.setOnClickListener(view1 -> {
                    if (beaconDetails != null) {
                        String beaconID = "";
                        for (int i = 0; i < beaconsModels.size(); i++) {
                            if (beaconDetails.uuid.toString().equalsIgnoreCase(beaconsModels.get(i).getUuid()) && beaconDetails.minor.intValue() == beaconsModels.get(i).getMinor().intValue()) {
                                beaconID = beaconsModels.get(i).getIdentifier();
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(beaconID))
                            openBeaconsDialog(beaconID);
                    }

                }
        );
    }

    /**
     * Loads announcements into the bottom-sheet pager. With announcements it reserves 350 pixels
     * at the bottom of flFinal for the sheet; with none, or on an unsuccessful response, it hides
     * the sheet and sets the margin to 0. A failed call only stops the indicator and leaves the
     * layout as it was.
     */
    private void getAnnouncement(boolean isRefresh) {
        MainActivity parentActivity = (MainActivity) getActivity();
        parentActivity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class)
                .getAnnouncements()
                .enqueue(new ApiCallback<AnnouncementResponse>(parentActivity) {
                    @Override
                    public void onSuccess(AnnouncementResponse announcementResponse) {
                        parentActivity.stopIndicator();
                        if (announcementResponse.getSuccess()) {
                            if (announcementResponse.getAnnouncements() != null &&
                                    announcementResponse.getAnnouncements().size() > 0) {
                                llSuggestedEvents.setVisibility(View.VISIBLE);
                                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                                params.bottomMargin = 350;
                                flFinal.setLayoutParams(params);
                                AnnouncementAdapter adapter = new AnnouncementAdapter(getContext(), announcementResponse.getAnnouncements(), MyRanchLifeFragment.this);
                                vpAnnouncement.setAdapter(adapter);
                                // Only the first load auto-collapses the sheet, three seconds
                                // after the data arrives and with a three-second animation; a
                                // pull-to-refresh passes true so an expanded or collapsed sheet is
                                // left alone.
                                if (!isRefresh) {
                                    // A fresh local Handler is used, so the shared handler's
                                    // removeCallbacksAndMessages calls do not cancel this
                                    // collapse.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                            Animation a  = AnimationUtils.loadAnimation(parentActivity, R.anim.bottom_down);
                                            a.setDuration(3000);
                                            llSuggestedEvents.startAnimation(a);
                                        }
                                    }, 3000);
                                }
                            } else {
                                llSuggestedEvents.setVisibility(View.GONE);
                                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                                params.bottomMargin = 0;
                                flFinal.setLayoutParams(params);
                            }
                        } else {
                            llSuggestedEvents.setVisibility(View.GONE);
                            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                            params.bottomMargin = 0;
                            flFinal.setLayoutParams(params);
                        }
                    }

                    @Override
                    public void onFailure(Call<AnnouncementResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        parentActivity.stopIndicator();
                    }
                });
    }

    /**
     * This method makes a web service call to get the list of P&A
     */
    private void retrievePAs() {
        // The activity-wide indicator is used only when this load was not started by
        // pull-to-refresh; on completion, either the indicator is stopped or the refresh spinner
        // is cleared, matching how the load began.
        MainActivity activity = (MainActivity) getActivity();
        if (!refreshLayout.isRefreshing())
            activity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class)
                .getMinePlace()
                .enqueue(new ApiCallback<JsonObject>((MainActivity) getActivity()) {
                    @Override
                    public void onSuccess(JsonObject rawResponse) {
                        if (!refreshLayout.isRefreshing())
                            activity.stopIndicator();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        ArrayList<OPA> opaList = new ArrayList<>();
                        // Each entry in the "places" array is parsed with Gson, then given an
                        // open-close map built from its "open_periods" object and tagged with a
                        // fixed "Parks & Amenities" source label before being added to the pager
                        // data.
                        JsonArray jsonArray = rawResponse.getAsJsonArray("places");
                        if (jsonArray.size() > 0) {
                            Gson gson = new Gson();
                            for (int x = 0; x < jsonArray.size(); x++) {
                                JsonObject jsonObject = jsonArray.get(x).getAsJsonObject();
                                OPA opa = gson.fromJson(jsonObject, OPA.class);
                                opa.closeTimeHashMap = CommonUtils.getOpenCloseMap(jsonObject.getAsJsonObject("open_periods"));
                                opa.setIsFromWhich("Parks & Amenities");
                                opaList.add(opa);
                            }
                            opaList.trimToSize();
                            // The parks pager in the list header is shown only when at least one
                            // place was returned; an empty array or a failed call hides it.
                            flParkViewPager.setVisibility(View.VISIBLE);
                            paListAdapter = new ParkAndAmenitiesPagerAdapter(getActivity(), opaList);
                            paListPager.setAdapter(paListAdapter);
                            circleIndicator.setViewPager(paListPager);
                        } else
                            flParkViewPager.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        super.onFailure(call, t);
                        flParkViewPager.setVisibility(View.GONE);
                        if (!refreshLayout.isRefreshing())
                            activity.stopIndicator();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * method for initial ui setup
     */
    private void setupUI() {
        // Guests see the guest name from preferences and all other users the account name;
        // onResume calls this again after restoring Constants.user.
        UserPreferences up = UserPreferences.getInstance();
        if (Constants.user == User.NORMAL) {
            tvName.setText(up.getName());
        } else {
            tvName.setText(up.getGuestName());
        }
    }

    /**
     * method for moving layers
     */
    private void moveLayer(int move) {
        // Negative offsets are ignored, so the layer keeps its last margin; any non-negative value
        // becomes its top margin, and a white background is applied each time.
        if (move >= 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, move, 0, 0);
            layerTop.setLayoutParams(params);
            layerTop.requestLayout();
            layerTop.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Runs on every return to the screen. It restores toolbar state, registers the location
     * receiver (paired with the unregister in onPause), requests weather immediately when the GPS
     * tracker already has a location, and reloads the beacon list.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity.linearLayout.setVisibility(View.VISIBLE);
        showLogoTitle();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showLogoTitle(true);
        mainActivity.showHideToolBar(true);
        getActivity().invalidateOptionsMenu();
        gps = new GPSTracker(getActivity());

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateLocationBroadcastReceiver, new IntentFilter("com.quadazo.montanevalley.service.TrackerService.UPDATE_LOCATION"));
        // A latitude or longitude of exactly 0 is treated as no fix, so no weather request is sent
        // for it.
        if (gps.canGetLocation()
                && gps.getLocation() != null
                && gps.getLatitude() != 0
                && gps.getLongitude() != 0
                && getActivity() != null && isAdded() && !isDetached()) {
            getRequestWeather(gps.getLocation());
        }
        // Constants.user can be null on resume; it is rebuilt from the guest flag in preferences,
        // and setupUI is re-run so the name shown matches the restored user type.
        if(Constants.user == null){
            Log.e("TAG", "onResume: got null user" );
            if(!UserPreferences.getInstance().isGuest()){
                Constants.user = User.NORMAL;
            }else{
                Constants.user = User.GUEST;
            }
            setupUI();
        }
        // getBeacons empties beaconsModels synchronously before its request is sent, so when the
        // check below runs the list holds no entries; scanning for the new beacon list is started
        // from inside the getBeacons callback.
        getBeacons();
        if (beaconsModels != null && !beaconsModels.isEmpty()) {
            // Check if device supports Bluetooth Low Energy.
            if (!SystemRequirementsChecker.check(getActivity(), new SystemRequirementsChecker.Callback() {
                @Override
                public void onRequirementsMissing(EnumSet<SystemRequirementsChecker.Requirement> requirements) {
                    // oops, something is missing
                    Log.e(TAG, "onRequirementsMissing: " + requirements.toString());
                }
            })) {
                Log.e(TAG, "Can't scan for beacons, some pre-conditions were not met");
                Log.e(TAG, "Read more about what's required at: http://estimote.github.io/Android-SDK/JavaDocs/com/estimote/sdk/SystemRequirementsChecker.html");
                Log.e(TAG, "If this is fixable, you should see a popup on the app's screen right now, asking to enable what's necessary");
            } else {
                Log.d(TAG, "Starting ProximityContentManager content updates");
                proximityContentManager.startContentUpdates();
            }

        }
    }

    /**
     * Fetches the smart buttons for the "Feed" screen. A non-null list from the response replaces
     * the field's reference, the row is shown only when that list has entries, and the adapter is
     * refilled with it. A null list in the response leaves the just-cleared old list in place.
     */
    private void getSmartButton() {
        if (smartButtonModels.size() > 0)
            smartButtonModels.clear();
        ApiClient.getClient().create(ApiInterface.class)
                .getSmartButtons("Feed", "")
                .enqueue(new ApiCallback<SmartButtonModel>((MainActivity) getActivity()) {
                    @Override
                    public void onSuccess(SmartButtonModel smartButtonModel) {
                        if (smartButtonModel.getSmartButtons() != null)
                            smartButtonModels = smartButtonModel.getSmartButtons();
                        if (smartButtonModels != null && !smartButtonModels.isEmpty()) {
                            recSmartbutton.setVisibility(View.VISIBLE);
                        } else {
                            recSmartbutton.setVisibility(View.GONE);
                        }
                        smartbuttonAdapter.fillList(smartButtonModels);
                    }

                    @Override
                    public void onFailure(Call<SmartButtonModel> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * Rebuilds beacon scanning from the server list. Each configured beacon becomes a BeaconID
     * carrying its tracking flag, and any previous ProximityContentManager is destroyed before a
     * new one is created. Scanning starts only when the device passes SystemRequirementsChecker;
     * otherwise the failure is logged.
     */
    private void getBeacons() {
        if (beaconsModels.size() > 0)
            beaconsModels.clear();
        ApiClient.getClient().create(ApiInterface.class)
                .getBeconsList()
                .enqueue(new ApiCallback<BeaconsModel>((MainActivity) getActivity()) {
                    @Override
                    public void onSuccess(BeaconsModel beaconsModel) {
                        if (beaconsModel.getBeacons() != null)
                            beaconsModels = beaconsModel.getBeacons();
                        // With no configured beacons the method returns before creating a manager,
                        // so any manager from an earlier call keeps running.
                        if (beaconsModels.isEmpty()) {
                            return;
                        }
                        ArrayList<BeaconID> beaconIDS = new ArrayList<>();
                        for (int i = 0; i < beaconsModels.size(); i++) {
                            // An entry that cannot be turned into a BeaconID is skipped after its
                            // stack trace is printed, so one bad entry does not stop the others
                            // from being scanned.
                            try {
                                BeaconID beaconID = new BeaconID(beaconsModels.get(i).getUuid(), beaconsModels.get(i).getMajor(), beaconsModels.get(i).getMinor());
                                beaconID.setTrackingEnable(beaconsModels.get(i).isTrackingEnable());
                                beaconIDS.add(beaconID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (proximityContentManager != null)
                            proximityContentManager.destroy();
                        proximityContentManager = new ProximityContentManager(getContext(), beaconIDS, new EstimoteCloudBeaconDetailsFactory());
                        proximityContentManager.setListener(new ProximityContentManager.Listener() {
                            @Override
                            public void onContentChanged(Object content) {
                                // Every content change first cancels all pending work on the
                                // shared handler, which stops the tracking loop of the previously
                                // detected beacon before a new one may be scheduled.
                                handler.removeCallbacksAndMessages(null);
                                // Non-null content means a beacon is in range: the pulsing icon
                                // replaces the temperature and tracking may start. Null content
                                // reverses this, and isBeaconVisible follows so the weather
                                // callback can write the temperature again.
                                if (content != null) {
                                    try {
                                        beaconDetails = (BeaconInfo) content;
                                        frgment_beacons_iv.setVisibility(View.VISIBLE);
                                        tvTemp.setVisibility(View.GONE);
                                        isBeaconVisible = true;
                                        checkforthetracking(beaconDetails);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    frgment_beacons_iv.setVisibility(View.GONE);
                                    tvTemp.setVisibility(View.VISIBLE);
                                    isBeaconVisible = false;
                                }
                            }
                        });
                        if (getActivity() != null && beaconsModels != null && !beaconsModels.isEmpty()){
                            // Check if device supports Bluetooth Low Energy.
                            if (!SystemRequirementsChecker.check(getActivity(), new SystemRequirementsChecker.Callback() {
                                @Override
                                public void onRequirementsMissing(EnumSet<SystemRequirementsChecker.Requirement> requirements) {

                                }
                            })) {
                                Log.e(TAG, "Can't scan for beacons, some pre-conditions were not met");
                                Log.e(TAG, "Read more about what's required at: http://estimote.github.io/Android-SDK/JavaDocs/com/estimote/sdk/SystemRequirementsChecker.html");
                                Log.e(TAG, "If this is fixable, you should see a popup on the app's screen right now, asking to enable what's necessary");
                            } else {
                                Log.d(TAG, "Starting ProximityContentManager content updates");
                                if(proximityContentManager!=null)
                                    proximityContentManager.startContentUpdates();
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<BeaconsModel> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * Builds a full-width, transparent, non-cancelable dialog with no dim behind it. Its action
     * button opens the system location settings when isBluetoothConnection is false, or requests
     * Bluetooth enabling with REQUEST_ENABLE_BT when true; the close icon only dismisses it.
     */
    private void openSettingAlert(String msg, boolean isBluetoothConnection) {
        opensettingDialog = new Dialog(getContext());
        opensettingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        opensettingDialog.setContentView(R.layout.dialog_show_setting);
        WindowManager.LayoutParams params = opensettingDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        opensettingDialog.getWindow().setAttributes(params);
        opensettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        opensettingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        opensettingDialog.setCancelable(false);
        TextViewBold open_setting_tv = opensettingDialog.findViewById(R.id.tv_OpenSettings);
        TextViewRegular tvMessage = opensettingDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        ImageView close_IV = opensettingDialog.findViewById(R.id.iv_close);
        close_IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opensettingDialog.dismiss();
            }
        });
        open_setting_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBluetoothConnection) {
                    opensettingDialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
                else{
                    opensettingDialog.dismiss();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
        });
        opensettingDialog.show();
    }

    /**
     * Finds the configured beacon matching the detected UUID, compared without case, and minor,
     * and uses it only if tracking is enabled for it. The first call comes after 60000 ms and the
     * runnable then reposts itself, so a beacon detected at time 0 is reported at 60 s, 120 s and
     * so on. The loop ends when the proximity listener clears the handler or in onDestroy.
     */
    private void checkforthetracking(BeaconInfo beaconDetails) {
        String beaconID = "";
        for (int i = 0; i < beaconsModels.size(); i++) {
            if (beaconDetails.uuid.toString().equalsIgnoreCase(beaconsModels.get(i).getUuid()) && beaconDetails.minor.equals(beaconsModels.get(i).getMinor())) {
                if (beaconsModels.get(i).isTrackingEnable()) {
                    beaconID = beaconsModels.get(i).getIdentifier();
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(beaconID)) {
            // A local copy is needed because the anonymous Runnable can capture only an
            // effectively final variable, and beaconID is reassigned in the loop above.
            String finalBeaconID = beaconID;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callTrackingApi(finalBeaconID);
                    handler.postDelayed(this, 60000);
                }
            }, 60000);
        }
    }

    /**
     * Reports the beacon identifier to the server; the response body is not read, and failures go
     * to ApiCallback's default handling.
     */
    private void callTrackingApi(String identifier) {
        ApiClient.getClient().create(ApiInterface.class)
                .trackBeacon(identifier)
                .enqueue(new ApiCallback<ResponseBody>((MainActivity) getContext()) {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onSuccess(ResponseBody beaconsModel) {

                    }
                });
    }

    /**
     * Method to get weather detail for lat,long
     */
    private void getRequestWeather(Location location) {
        // Coordinates are sent as decimal strings with the literal "1", the app id from resources
        // and "imperial" units; the response goes to the shared weatherDataApiCallback field, so
        // every request updates the same header views.
        String lat = String.valueOf(location.getLatitude());
        String lon = String.valueOf(location.getLongitude());
        APIManager.getApiService().getWeatherInfo(lat, lon, "1", getResources().getString(R.string.weather_app_id), "imperial").enqueue(weatherDataApiCallback);
    }

    /**
     * Weather Response method to get detail of weather 
     */
    private ApiCallback<WeatherData> weatherDataApiCallback = new ApiCallback<WeatherData>((MainActivity) getActivity(), false) {
        // Caches the temperature in preferences as a truncated int, so 71.8 is stored and shown as
        // 71. The header text is updated only while no beacon is visible and the views exist, and
        // a null temperature stops processing before either step.
        @Override
        public void onSuccess(WeatherData response) {
            Double current = response.getMain().getTemp();

            if (current == null) {
                return;
            }

            preferences.setTemperature(current.intValue());
            if (tvTemp != null && frgment_beacons_iv != null && !isBeaconVisible) {
                tvTemp.setText(String.format(Locale.getDefault(), "%d%s", current.intValue(), tvTemp.getContext().getResources().getString(R.string.feranhit)));
                tvTemp.setVisibility(View.VISIBLE);
                frgment_beacons_iv.setVisibility(View.GONE);
            }

            // The icon code comes from the first weather entry; an empty code keeps the current
            // glyph.
            if (TextUtils.isEmpty(response.getWeather().get(0).getIcon())) {
                return;
            }

            // Maps each listed icon code to a weather glyph string resource; a code not listed
            // leaves the glyph unchanged.
            switch (response.getWeather().get(0).getIcon()) {
                case "01d":
                    tvTempIcon.setText(R.string.wi_day_sunny);
                    break;
                case "02d":
                    tvTempIcon.setText(R.string.wi_cloudy_gusts);
                    break;
                case "03d":
                    tvTempIcon.setText(R.string.wi_cloud_down);
                    break;
                case "04d":
                    tvTempIcon.setText(R.string.wi_cloudy);
                    break;
                case "10d":
                    tvTempIcon.setText(R.string.wi_day_rain_mix);
                    break;
                case "11d":
                    tvTempIcon.setText(R.string.wi_day_thunderstorm);
                    break;
                case "13d":
                    tvTempIcon.setText(R.string.wi_day_snow);
                    break;
                case "01n":
                    tvTempIcon.setText(R.string.wi_night_clear);
                    break;
                case "02n":
                    tvTempIcon.setText(R.string.wi_night_cloudy);
                    break;
                case "03n":
                    tvTempIcon.setText(R.string.wi_night_cloudy_gusts);
                    break;
                case "04n":
                    tvTempIcon.setText(R.string.wi_night_cloudy);
                    break;
                case "10n":
                    tvTempIcon.setText(R.string.wi_night_cloudy_gusts);
                    break;
                case "11n":
                    tvTempIcon.setText(R.string.wi_night_rain);
                    break;
                case "13n":
                    tvTempIcon.setText(R.string.wi_night_snow);
                    break;
            }
        }
    };

    /**
     * Unregisters the receiver registered in onResume, so location broadcasts are not handled
     * while paused, and stops proximity updates without destroying the manager.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(updateLocationBroadcastReceiver);
        if(proximityContentManager!=null)
            proximityContentManager.stopContentUpdates();
    }

    /**
     * Cancels the dialog's slide timer and destroys the proximity manager so neither outlives the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(proximityContentManager!=null)
            proximityContentManager.destroy();
        if (timer != null)
            timer.cancel();
        if (handler != null) {
            // Stops the repeating beacon tracking calls
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Offline, it clears the spinner and shows an alert without loading anything. Online, it
     * reloads events, smart buttons, places and announcements, passing true so the announcement
     * sheet is not auto-collapsed. Events always reload through the no-argument getMineEvents,
     * even when the fragment was created with a guest experience id.
     */
    @Override
    public void onRefresh() {
        if (!CommonUtils.isNetworkConnected(getContext())) {
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            CommonUtils.createAlertDialog(getString(R.string.no_internet),
                    getContext(), getString(R.string.app_name)).show();
        } else {
            getMineEvents();
            getSmartButton();
            retrievePAs();
            getAnnouncement(true);
        }

    }

    /**
     * Runs on the Timer thread and posts each step to the UI thread, because the pager must only
     * be touched from there.
     */
    private class RemindTask extends TimerTask {

        @Override
        public void run() {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        // setCurrentItem(page++) shows page and then advances it. With three
                        // images, the ticks show items 0, 1 and 2; on the fourth tick page is 3,
                        // so it resets to 0 and jumps there without animation, and the fifth tick
                        // shows item 0 again.
                        if (page >= imageUrls.size()) {
                            page = 0;
                            vpEventheader.setCurrentItem(page, false);
                        } else {
                            vpEventheader.setCurrentItem(page++);
                        }
                    }
                });

        }
    }

    /**
     * this method is responsible to fetch user users event data from web
     * service and pass to adapter
     */
    private void getMineEvents() {
        // Clears the previous events and their grouping before the request, so the list is empty
        // while loading; the indicator handling mirrors retrievePAs.
        if (eventArry.size() > 0) {
            eventArry.clear();
            responseMap.clear();
            feedAdapter.notifyDataSetChanged();
        }
        MainActivity activity = (MainActivity) getActivity();

        if (!refreshLayout.isRefreshing())
            activity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class)
                .getMyRanchLife()
                .enqueue(new ApiCallback<EventsResponse>((MainActivity) getActivity()) {
                    @Override
                    public void onSuccess(EventsResponse response) {
                        if (!refreshLayout.isRefreshing())
                            activity.stopIndicator();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        // Groups the response in two passes: alert events first, then all others.
                        // Because each date's list is appended in that order, alerts come before
                        // other events within the same date. For example, a regular event and an
                        // alert on date D yield the list [alert, regular] under D.
                        eventArry = response.events;
                        if (eventArry.isEmpty()) {
                            txtUserHint.setVisibility(View.VISIBLE);
                        } else {
                            txtUserHint.setVisibility(View.GONE);
                        }

                        ArrayList<Event> events = null;
                        ArrayList<Event> noDateEvents = new ArrayList<>();
                        for (int i = 0; i < eventArry.size(); i++) {
                            if (eventArry.get(i).category.equalsIgnoreCase("alert")) {
                                Event event = eventArry.get(i);
                                if (!TextUtils.isEmpty(event.date)) {
                                    events = responseMap.get(event.date);
                                    if (events == null) {
                                        events = new ArrayList<>();
                                    }
                                    events.add(event);
                                    events.trimToSize();
                                    responseMap.put(event.date, events);
                                } else {
                                    // Undated events share one list stored under "N/A"; putting it
                                    // again on each add is harmless because the same list object
                                    // is stored.
                                    noDateEvents.add(event);
                                    noDateEvents.trimToSize();
                                    responseMap.put("N/A", noDateEvents);
                                }

                                // The first resource with category "icon" becomes the event's
                                // iconPath and is removed from its resources, so it is used as the
                                // list icon and not among the event's images; the loop breaks
                                // right after the removal, so the shifting indices are not
                                // revisited.
                                if (event.resources != null && !event.resources.isEmpty()) {
                                    for (int j = 0; j < event.resources.size(); j++) {
                                        Resource resource = event.resources.get(j);
                                        if (resource.cateogry.equalsIgnoreCase("icon")) {
                                            event.iconPath = resource.file;
                                            event.resources.remove(resource);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        /*Without Alert data */
                        for (int i = 0; i < eventArry.size(); i++) {
                            if (!eventArry.get(i).category.equalsIgnoreCase("alert")) {
                                Event event = eventArry.get(i);
                                if (!TextUtils.isEmpty(event.date)) {
                                    events = responseMap.get(event.date);
                                    if (events == null) {
                                        events = new ArrayList<>();
                                    }
                                    events.add(event);
                                    events.trimToSize();
                                    responseMap.put(event.date, events);
                                } else {
                                    noDateEvents.add(event);
                                    noDateEvents.trimToSize();
                                    responseMap.put("N/A", noDateEvents);
                                }

                                if (event.resources != null && !event.resources.isEmpty()) {
                                    for (int j = 0; j < event.resources.size(); j++) {
                                        Resource resource = event.resources.get(j);
                                        if (resource.cateogry.equalsIgnoreCase("icon")) {
                                            event.iconPath = resource.file;
                                            event.resources.remove(resource);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Sorts the date keys. When both keys are dates, it compares the values
                        // CommonUtils.getDateFormat returns for them. When "N/A" is involved,
                        // Boolean.compare(false, true) is -1, so the "N/A" group sorts before
                        // every dated group.
                        ArrayList<String> datesList = new ArrayList<>(responseMap.keySet());
                        Collections.sort(datesList, new Comparator<String>() {
                            @Override
                            public int compare(String date1, String date2) {
                                if (!date1.equalsIgnoreCase("n/a") && !date2.equalsIgnoreCase("n/a"))
                                    return CommonUtils.getDateFormat(date1, "yyyy-MM-dd",
                                            "yyyy-MM-dd").compareTo(
                                            CommonUtils.getDateFormat(date2, "yyyy-MM-dd",
                                                    "yyyy-MM-dd"));
                                else return Boolean.compare(!date1.equalsIgnoreCase("n/a"), !date2.equalsIgnoreCase("n/a"));
                            }
                        });
                         feedAdapter.addEvents(responseMap, datesList);
                    }

                    @Override
                    public void onFailure(Call<EventsResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        if (!refreshLayout.isRefreshing())
                            activity.stopIndicator();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Differs from getMineEvents() only in passing guestExperienceId to getMyRanchLife; the
     * clearing, grouping, icon extraction and key ordering below follow the same steps.
     */
    public void getMineEvents(String guestExperienceId) {
        if (eventArry.size() > 0) {
            eventArry.clear();
            responseMap.clear();
            feedAdapter.notifyDataSetChanged();
        }
        MainActivity activity = (MainActivity) getActivity();

        if (!refreshLayout.isRefreshing())
            activity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class)
                .getMyRanchLife(guestExperienceId)
                .enqueue(new ApiCallback<EventsResponse>((MainActivity) getActivity()) {
                    @Override
                    public void onSuccess(EventsResponse response) {
                        if (!refreshLayout.isRefreshing())
                            activity.stopIndicator();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);

                        eventArry = response.events;
                        if (eventArry.isEmpty()) {
                            txtUserHint.setVisibility(View.VISIBLE);
                        } else {
                            txtUserHint.setVisibility(View.GONE);
                        }

                        ArrayList<Event> events = null;
                        ArrayList<Event> noDateEvents = new ArrayList<>();
                        for (int i = 0; i < eventArry.size(); i++) {
                            if (eventArry.get(i).category.equalsIgnoreCase("alert")) {
                                Event event = eventArry.get(i);
                                if (!TextUtils.isEmpty(event.date)) {
                                    events = responseMap.get(event.date);
                                    if (events == null) {
                                        events = new ArrayList<>();
                                    }
                                    events.add(event);
                                    events.trimToSize();
                                    responseMap.put(event.date, events);
                                } else {
                                    noDateEvents.add(event);
                                    noDateEvents.trimToSize();
                                    responseMap.put("N/A", noDateEvents);
                                }

                                if (event.resources != null && !event.resources.isEmpty()) {
                                    for (int j = 0; j < event.resources.size(); j++) {
                                        Resource resource = event.resources.get(j);
                                        if (resource.cateogry.equalsIgnoreCase("icon")) {
                                            event.iconPath = resource.file;
                                            event.resources.remove(resource);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        /*Without Alert data */
                        for (int i = 0; i < eventArry.size(); i++) {
                            if (!eventArry.get(i).category.equalsIgnoreCase("alert")) {
                                Event event = eventArry.get(i);
                                if (!TextUtils.isEmpty(event.date)) {
                                    events = responseMap.get(event.date);
                                    if (events == null) {
                                        events = new ArrayList<>();
                                    }
                                    events.add(event);
                                    events.trimToSize();
                                    responseMap.put(event.date, events);
                                } else {
                                    noDateEvents.add(event);
                                    noDateEvents.trimToSize();
                                    responseMap.put("N/A", noDateEvents);
                                }

                                if (event.resources != null && !event.resources.isEmpty()) {
                                    for (int j = 0; j < event.resources.size(); j++) {
                                        Resource resource = event.resources.get(j);
                                        if (resource.cateogry.equalsIgnoreCase("icon")) {
                                            event.iconPath = resource.file;
                                            event.resources.remove(resource);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        ArrayList<String> datesList = new ArrayList<>(responseMap.keySet());
                        Collections.sort(datesList, new Comparator<String>() {
                            @Override
                            public int compare(String date1, String date2) {
                                if (!date1.equalsIgnoreCase("n/a") && !date2.equalsIgnoreCase("n/a"))
                                    return CommonUtils.getDateFormat(date1, "yyyy-MM-dd",
                                            "yyyy-MM-dd").compareTo(
                                            CommonUtils.getDateFormat(date2, "yyyy-MM-dd",
                                                    "yyyy-MM-dd"));
                                else return Boolean.compare(!date1.equalsIgnoreCase("n/a"), !date2.equalsIgnoreCase("n/a"));
                            }
                        });
                        feedAdapter.addEvents(responseMap, datesList);
                    }

                    @Override
                    public void onFailure(Call<EventsResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        if (!refreshLayout.isRefreshing())
                            activity.stopIndicator();
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Chooses a detail screen from the event's category, then its type, taking the first branch
     * that matches. An alert without a place id falls through to the type checks. Recurring
     * fitness and dining pass a localized title to RecurringDetailFragment, while multiday,
     * recurring.regular and recurring.subscription pass the raw category. The push is posted and
     * not run inline.
     */
    @Override
    public void onBtnEditClicked(Event event) {
        if (!TextUtils.isEmpty(event.category) && (event.category.equals("regular") ||
                event.category.equals("offer") || event.category.equals("family"))) {
            hideLogoTitle();
            Fragment fragment = EventDetailFragment.newInstance(event.id);
            fragment.setTargetFragment(this, 1);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (!TextUtils.isEmpty(event.category) && event.category.equals("alert")
                && event.places != null && event.places.id != null) {
            hideLogoTitle();
            Fragment fragment = PADetailsFragment.newInstance(event.places.id, getString(R.string.parks_amp_amenities));
            fragment.setTargetFragment(this, 1);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (!TextUtils.isEmpty(event.category) && event.category.equals("multiday")) {
            hideLogoTitle();
            Fragment fragment = RecurringDetailFragment.newInstance(event.category, "", event.id);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (!TextUtils.isEmpty(event.category) && (event.category.equals("recurring.fitness")
                || event.category.equals("recurring.dining"))) {
            hideLogoTitle();
            Fragment fragment = RecurringDetailFragment.newInstance(event.category
                    .equalsIgnoreCase("recurring.dining")
                    ? getString(R.string.reoccurring_dining) : getString(R.string.reoccurring_fitness),
                    "", event.id);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (!TextUtils.isEmpty(event.category) && (event.category.equals("recurring.regular") || event.category.equals("recurring.subscription"))) {
            hideLogoTitle();
            Fragment fragment = RecurringDetailFragment.newInstance(event.category, "", event.id);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (!TextUtils.isEmpty(event.type) && event.type.equals("approved-reservation-event")) {
            hideLogoTitle();
            Fragment fragment = PADetailsFragment.newInstance(event.places.id, getString(R.string.parks_amp_amenities));
            fragment.setTargetFragment(this, 1);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (!TextUtils.isEmpty(event.type) && event.type.equals("place:details")) {
            hideLogoTitle();
            Fragment fragment = PADetailsFragment.newInstance(event.id, getString(R.string.parks_amp_amenities));
            fragment.setTargetFragment(this, 1);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        }
    }

    /**
     * Delegates feed-row smart buttons to SmartButtonEventHandler with this class's simple name as
     * the source tag.
     */
    @Override
    public void onSmartButtonClick(SmartButtonModel.SmartButton smartButton) {
        new SmartButtonEventHandler(MyRanchLifeFragment.class.getSimpleName(),
                getActivity(), smartButton, myRanchLifeFragment).handleEvents();
    }

    /**
     * Hides the activity logo before a detail screen is pushed; onResume shows it again on return.
     */
    private void hideLogoTitle() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showLogoTitle(false);
    }

    /**
     * Builds the beacon details dialog; it is shown once the details are loaded
     */
    private void openBeaconsDialog(String beaconID) {
        // Builds a full-screen dialog with a translucent white background but does not show it;
        // getBeaconsDetails shows it once the beacon details load, so a failed load never displays
        // it. Its views are stored in fields so setBeaconDetails can fill them later.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feed_details);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0ffffff")));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        timetv = dialog.findViewById(R.id.view_feed_dialog_item_tv_times);
        weektv = dialog.findViewById(R.id.view_feed_dialog_item_tv_week);
        desctv = dialog.findViewById(R.id.view_feed_dialog_item_tv_desc);
        titletv = dialog.findViewById(R.id.view_feed_dialog_item_tv_title);
        canceliv = dialog.findViewById(R.id.view_feed_dialog_item_iv_cancel);
        smartbtnrv = dialog.findViewById(R.id.view_feed_dialog_item_rv_smartbtn);
        mapview = dialog.findViewById(R.id.mapView);
        // A MapView inside a dialog gets no lifecycle calls from the fragment, so onCreate and
        // onResume are called by hand before requesting the map.
        mapview.onCreate(dialog.onSaveInstanceState());
        mapview.onResume();
        mapview.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                // If the details have not arrived yet, only the map settings are applied here and
                // getBeaconsDetails adds the marker later; otherwise the marker is placed at zoom
                // 15 on the place's coordinates.
                if (opa == null) return;

                LatLng latLng = new LatLng(opa.latitude, opa.longitude);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                googleMap.clear();
                googleMap.addMarker(markerOptions);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        smartbtnrv.setLayoutManager(mLayoutManager);
        smartbtnrv.setItemAnimator(new DefaultItemAnimator());
        smartbtnrv.setNestedScrollingEnabled(false);

        vpEventheader = dialog.findViewById(R.id.view_feed_dialog_item_vp_event);
        getBeaconsDetails(dialog, beaconID);
        adapter = new SlideImageViewAdapter(getContext());
        vpEventheader.setAdapter(adapter);
        canceliv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Dismissing the dialog cancels the timer started by setBeaconDetails, so slides stop
        // advancing once the pager is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null)
                    timer.cancel();
            }
        });
    }

    /**
     * Loads the place and smart buttons of a beacon and shows them in the dialog
     */
    private void getBeaconsDetails(Dialog dialog, String beaconID) {
        // Shows the dialog and stops the indicator on success, then parses the response's
        // "beacon.place" object into opa and reads the smart buttons by parsing the "beacon"
        // object as a SmartButtonModel. The smart button list is hidden when empty, and the map
        // marker is placed here only if the map was already ready.
        MainActivity activity = (MainActivity) getActivity();
        activity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class)
                .getBecons(beaconID)
                .enqueue(new ApiCallback<JsonObject>(activity) {
                    @Override
                    public void onSuccess(JsonObject response) {
                        dialog.show();
                        activity.stopIndicator();
                        JsonObject beaconsobj = response.getAsJsonObject("beacon");
                        JsonObject placeobj = beaconsobj.getAsJsonObject("place");
                        Gson gson = new Gson();
                        opa = gson.fromJson(placeobj, OPA.class);
                        opa.closeTimeHashMap = CommonUtils.
                                getOpenCloseMap(placeobj.getAsJsonObject("open_periods"));
                        List<SmartButtonModel.SmartButton> smartButtons = new ArrayList<>();
                        SmartButtonModel smartButtonModel = new Gson().fromJson(beaconsobj.toString(), SmartButtonModel.class);
                        if (smartButtonModel.getSmartButtons() != null)
                            smartButtons = smartButtonModel.getSmartButtons();
                        if (smartButtons != null && !smartButtons.isEmpty()) {
                            smartbtnrv.setVisibility(View.VISIBLE);
                        } else {
                            smartbtnrv.setVisibility(View.GONE);
                        }
                        // The dialog adapter is given both this fragment, for
                        // SmartButtonDialogClick, and the dialog it sits in.
                        smartbuttondialogAdapter = new SmartbuttonDialogAdapter(MyRanchLifeFragment.this, dialog);
                        smartbuttondialogAdapter.fillList(smartButtons);
                        smartbtnrv.setAdapter(smartbuttondialogAdapter);

                        Log.i(TAG, "onSuccess: ");
                        setBeaconDetails();
                        if (googleMap != null) {
                            googleMap.clear();
                            LatLng latLng = new LatLng(opa.latitude, opa.longitude);
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            googleMap.addMarker(markerOptions);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        }
                    }
                });
    }

    /**
     * Fills the beacon dialog with the place details
     */
    private void setBeaconDetails() {
        // Fills the title, description, image slides and opening hours. The first resource with
        // category "icon" is removed from the slide list. Opening times are shown as "open -
        // close" in 12-hour form, but when the open-close map has any entries the time line is
        // hidden and a weekday summary is shown instead; an empty summary hides the weekday line.
        // Slides then advance every 3 seconds.
        if (opa == null) return;
        titletv.setText(opa.name);
        desctv.setText(opa.subText);
        imageUrls = new ArrayList<>();
        // The slide list is the place's own resources list when it has entries, so removing the
        // icon below also removes it from opa.resources.
        if (opa.resources != null && !opa.resources.isEmpty())
            imageUrls = opa.resources;
        for (int i = 0; i < imageUrls.size(); i++) {
            Resource resource = imageUrls.get(i);
            if (resource.cateogry.equalsIgnoreCase("icon")) {
                imageUrls.remove(resource);
                break;
            }
        }
        if (imageUrls.size() > 0)
            adapter.setItems(imageUrls);
        OPA.OpenCloseTime openCloseTimeObj = OPA.getOpenCloseTime(opa);
        if (openCloseTimeObj != null) {
            String openTime = OPA.convert12HoursFormat(openCloseTimeObj.open);
            String closeTime = OPA.convert12HoursFormat(openCloseTimeObj.close);
            timetv.setText(String.format("%s - %s", openTime, closeTime));
        }
        StringBuilder weekDays = new StringBuilder();
        if (!opa.closeTimeHashMap.isEmpty()) {
            timetv.setVisibility(View.GONE);
            weekDays.append(OPA.getWeekDaysString(opa));
        }
        if (!weekDays.toString().isEmpty())
            weektv.setText(weekDays.toString());
        else
            weektv.setVisibility(View.GONE);
        pageSwitcher(3);
    }


    /**
     * The first run is immediate and later runs follow every seconds × 1000 ms; for 3 that is a
     * 3000 ms period. Each call creates a new Timer and overwrites the field, so only the latest
     * one can be cancelled through it.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer();
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    /**
     * Handles smart buttons in the beacon dialog the same way as those in the feed row.
     */
    @Override
    public void SmartButtonDialogClick(SmartButtonModel.SmartButton smartButton) {
        new SmartButtonEventHandler(MyRanchLifeFragment.class.getSimpleName(),
                getActivity(), smartButton, myRanchLifeFragment).handleEvents();
    }

    /**
     * Routes by targetArn in the form "kind:id". For example, "event:42" splits into ["event",
     * "42"] and opens EventDetailFragment for id 42. An arn must hold at least one colon and an id
     * that parses as an int; an unknown kind does nothing. A null or empty arn opens the user
     * request list.
     */
    @Override
    public void onButtonClick(AnnouncementModel announcementModel) {
        if (announcementModel.getTargetArn()!=null && !TextUtils.isEmpty(announcementModel.getTargetArn())){
            String[] data = announcementModel.getTargetArn().split(":");
            String targetId = data[1];

            switch (data[0]) {
                case "event":
                    gotoEvent(targetId);
                    break;
                case "place":
                    gotoPark(targetId);
                    break;
                case "club":
                    gotoClub(targetId);
                    break;
            }
        } else {
            pushFragment(UserRequestListFragment.newInstance());
        }
    }

    /**
     * Parks and clubs keep the toolbar visible, while events hide it; all three replace the
     * current fragment with true as replaceFragment's second argument.
     */
    private void gotoPark(String placeId){
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showLogoTitle(true);
        mainActivity.showHideToolBar(true);
        mainActivity.replaceFragment(PADetailsFragment.newInstance(Integer.parseInt(placeId), getResources().getString(R.string.parks_amp_amenities)), true);
    }

    /**
     * The id string from the announcement arn is parsed as an int; a non-numeric id makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void gotoEvent(String eventId){
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showLogoTitle(true);
        mainActivity.showHideToolBar(false);
        mainActivity.replaceFragment(EventDetailFragment.newInstance(Integer.parseInt(eventId)), true);
    }

    /**
     * Clubs reuse the place details screen with the clubs title string in place of the parks one.
     */
    private void gotoClub(String clubId){
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showLogoTitle(true);
        mainActivity.showHideToolBar(false);
        mainActivity.replaceFragment(PADetailsFragment.newInstance(Integer.parseInt(clubId), getResources().getString(R.string.clubs)), true);
    }
}
