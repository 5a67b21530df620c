/*
 * Loads a list of events from the REST API, shows it through a CommunityAdapter and lets the user
 * pull to refresh, search and open event details. The screen-type string mParam1 drives nearly
 * every choice: the analytics screen name, the title, which endpoint retrieveData calls, the
 * search hint and which detail fragment a tap opens. A nonzero menuId replaces all of that loading
 * with getMenuwiseEvents. Each successful load replaces eventArray and moves each event's first
 * "icon" resource into iconPath. The search screen sends its keyword and date flag back through
 * onActivityResult, and filterEvents then narrows the cached eventArray without a new request.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.CommunityAdapter;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.model.EventsResponse;
import com.quadazo.spanishpeaks.model.MenuEventsResponse;
import com.quadazo.spanishpeaks.model.Resource;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

/**
 * Acts as the adapter's listener, so row "more" taps arrive in onBtnMoreClicked, and as the swipe
 * layout's refresh listener, so a pull runs onRefresh.
 */
public class RecurringFragment extends BaseFragment
        implements CommunityAdapter.Listener, SwipeRefreshLayout.OnRefreshListener{

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Holds the serialized SmartButton; only the two-argument factory sets it.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the menu id. It is stored with putSerializable but read back with getInt, which
     * returns the boxed Integer that was stored.
     */
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * Request code given to the search fragment as its target code; onActivityResult ignores
     * results that carry any other code.
     */
    public static final int REQUEST_CODE_EVENT_SEARCH = 12;

    /**
     * Screen-type string compared case-insensitively with string resources. onViewCreated, onStart
     * and the other handlers call equalsIgnoreCase on it, so every factory must pass a non-null
     * value.
     */
    private String mParam1;
    /**
     * Only needed when mParam1 matches str_type_event_list: retrieveData then reads its listing
     * flags, period and id to build the request.
     */
    private SmartButtonModel.SmartButton smartButton;
    /**
     * Zero means no menu, and the mParam1 endpoints are used; any other value makes both the first
     * load and each refresh call getMenuwiseEvents with it.
     */
    private int menuId;
    /**
     * When non-empty, this title wins over the smart button's title and the mParam1 title.
     */
    private String title;
    private ListView lvEvent;
    private CommunityAdapter communityAdapter;
    /**
     * Most recent full server result. Each successful load replaces the reference, and
     * filterEvents always filters from this unfiltered list.
     */
    private ArrayList<Event> eventArray = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last search keyword and date flag, handed back to the search screen so it reopens with
     * the previous values.
     */
    private String searchKeyWord = "";
    private boolean isDateSelected = false;

    /**
     * Plain mode: no smart button and no menu, so the title and endpoint come from param1 alone.
     */
    public static RecurringFragment newInstance(String param1) {
        RecurringFragment fragment = new RecurringFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Event-listing mode: the smart button supplies both the title and the listing query
     * parameters.
     */
    public static RecurringFragment newInstance(String param1,SmartButtonModel.SmartButton sb) {
        RecurringFragment fragment = new RecurringFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, sb);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Menu mode. If menuId is 0, onCreate ignores both menuId and title, and the fragment behaves
     * like the one-argument factory.
     */
    public static RecurringFragment newInstance(String param1,int menuId,String title) {
        RecurringFragment fragment = new RecurringFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM3, menuId);
        args.putSerializable(ARG_PARAM4, title);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * menuId starts at 0, so a fragment built without arguments stays on the mParam1 load path.
     */
    public RecurringFragment() {
        menuId = 0;
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            if(getArguments().getSerializable(ARG_PARAM2) != null){
                smartButton = (SmartButtonModel.SmartButton) getArguments().getSerializable(ARG_PARAM2);
            }
            // getInt returns 0 when the key is missing, so title is read only together with a
            // nonzero menu id.
            if (getArguments().getInt(ARG_PARAM3) != 0) {
                menuId = getArguments().getInt(ARG_PARAM3);
                title = getArguments().getString(ARG_PARAM4);
            }

        }
        // Without this call onCreateOptionsMenu never runs, and the search item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recurring, container, false);
    }

    // onViewCreated called immediately after onCreateView ()
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks the analytics screen name from mParam1; when no string matches, nothing is
        // tracked.
        if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_dining))){
            RanchLifeApplication.getInstance().trackScreen(getActivity(),"Dining");
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_fitness))){
            RanchLifeApplication.getInstance().trackScreen(getActivity(),"Fitness");
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_programming))){
            RanchLifeApplication.getInstance().trackScreen(getActivity(),"Programming");
        }else if(mParam1.equalsIgnoreCase(getString(R.string.happenning_ntoday))){
            RanchLifeApplication.getInstance().trackScreen(getActivity(),"Upcoming Event View");
        }else if(mParam1.equalsIgnoreCase(getString(R.string.community_calendar))){
            RanchLifeApplication.getInstance().trackScreen(getActivity(),"Community View");
        }else if(mParam1.equalsIgnoreCase(getString(R.string.str_type_event_list))){
            RanchLifeApplication.getInstance().trackScreen(getActivity(),"Event Listing");
        }


        lvEvent = view.findViewById(R.id.fragment_recurring_listview);
        // The adapter receives this fragment as its listener, which routes row taps to
        // onBtnMoreClicked.
        communityAdapter = new CommunityAdapter(getActivity(),this);

        lvEvent.setAdapter(communityAdapter);
        refreshLayout = view.findViewById(R.id.fragment_community_calendar_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.feed_pink_color);
        refreshLayout.setOnRefreshListener(this);
        // onRefresh makes the same choice, so a pull-to-refresh reloads the same source as the
        // first load.
        if(menuId != 0){
            getMenuwiseEvents(menuId);
        }else {
            retrieveData();
        }
    }

    /**
     * Chooses the title in a fixed order: explicit title, then smart button title, then the string
     * matching mParam1. onResume and onHiddenChanged repeat this order exactly.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(title != null && !title.equalsIgnoreCase("")){
            setTitle(title);
        }else if(smartButton != null && smartButton.getTitle() != null){
            setTitle(smartButton.getTitle());
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_dining))){
            setTitle(R.string.reoccurring_dining);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_fitness))){
            setTitle(R.string.reoccurring_fitness);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_programming))){
            setTitle(R.string.reoccurring_programming);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.happenning_ntoday))){
            setTitle(R.string.happenning_ntoday);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.community_calendar))){
            setTitle(R.string.community_calendar);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.str_type_event_list))){
            setTitle(R.string.str_type_event_list);
        }

        FragmentActivity context;
        // The host must be MainActivity or DetailActivity: any other activity fails the cast in
        // the else branch. Only MainActivity also gets a transparent toolbar background.
        if(getActivity() instanceof MainActivity) {
            context = (MainActivity) getActivity();
            ((MainActivity)getActivity()).toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        }else {
            context = (DetailActivity) getActivity();
        }


        context.showLogoTitle(false);
    }

    /**
     * Hiding and showing a fragment does not run onStart or onResume. When the search screen is
     * popped and this fragment is shown again, this method is what restores the title and toolbar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible; hiding changes nothing.
        if(hidden == false) {
            if (title != null && !title.equalsIgnoreCase("")) {
                setTitle(title);
            } else if (smartButton != null && smartButton.getTitle() != null) {
                setTitle(smartButton.getTitle());
            } else if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_dining))) {
                setTitle(R.string.reoccurring_dining);
            } else if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_fitness))) {
                setTitle(R.string.reoccurring_fitness);
            } else if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_programming))) {
                setTitle(R.string.reoccurring_programming);
            } else if (mParam1.equalsIgnoreCase(getString(R.string.happenning_ntoday))) {
                setTitle(R.string.happenning_ntoday);
            } else if (mParam1.equalsIgnoreCase(getString(R.string.community_calendar))) {
                setTitle(R.string.community_calendar);
            } else if (mParam1.equalsIgnoreCase(getString(R.string.str_type_event_list))) {
                setTitle(R.string.str_type_event_list);
            }

            FragmentActivity context;
            if(getActivity() instanceof MainActivity) {
                context = (MainActivity) getActivity();
                ((MainActivity)getActivity()).toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
            }else {
                context = (DetailActivity) getActivity();
            }

            context.showLogoTitle(false);
        }

    }

    /**
     * Reapplies the same title and toolbar setup as onStart, because the host may have changed
     * them while this fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(title != null && !title.equalsIgnoreCase("")){
            setTitle(title);
        }else if(smartButton != null && smartButton.getTitle() != null){
            setTitle(smartButton.getTitle());
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_dining))){
            setTitle(R.string.reoccurring_dining);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_fitness))){
            setTitle(R.string.reoccurring_fitness);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_programming))){
            setTitle(R.string.reoccurring_programming);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.happenning_ntoday))){
            setTitle(R.string.happenning_ntoday);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.community_calendar))){
            setTitle(R.string.community_calendar);
        }else if(mParam1.equalsIgnoreCase(getString(R.string.str_type_event_list))){
            setTitle(R.string.str_type_event_list);
        }

        FragmentActivity context;
        if(getActivity() instanceof MainActivity) {
            context = (MainActivity) getActivity();
            ((MainActivity)getActivity()).toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        }else {
            context = (DetailActivity) getActivity();
        }

        context.showLogoTitle(false);
    }


    @Override
    public void onRefresh() {
        // Setting refreshing first makes the load method skip the full-screen indicator, so the
        // swipe spinner is the only progress shown.
        refreshLayout.setRefreshing(true);
        if(menuId != 0){
            getMenuwiseEvents(menuId);
        }else {
            retrieveData();
        }
    }

    /**
     * Builds the request for the current screen type, shows progress and, on success, replaces
     * eventArray and pushes it to the adapter.
     */
    private void retrieveData(){


        final FragmentActivity activity;
        if(getActivity() instanceof MainActivity){
            activity = (MainActivity)getActivity();
        }else {
            activity = (DetailActivity) getActivity();
        }

        // During a swipe refresh the layout's own spinner shows progress, so the activity
        // indicator starts only for non-refresh loads.
        if(!refreshLayout.isRefreshing()) {
            activity.startIndicator();
        }

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<EventsResponse> call= null;
        if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_dining))){
            call = apiInterface.getAllRecurringDining();
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_fitness))){
            call = apiInterface.getAllRecurringFitness();
        }else if(mParam1.equalsIgnoreCase(getString(R.string.reoccurring_programming))){
            call = apiInterface.getAllProgramming();
        }else if(mParam1.equalsIgnoreCase(getString(R.string.happenning_ntoday))){
            call = apiInterface.getUpcomingEvents();
        }else if(mParam1.equalsIgnoreCase(getString(R.string.community_calendar))){
            call = apiInterface.getAllEvents();
        }else if(mParam1.equalsIgnoreCase(getString(R.string.str_type_event_list))){
            // Sends listing flags as indexed keys, for example flags ["a","b"] become flags[0]=a
            // and flags[1]=b, followed by the period and the smart button id.
            Map<String,String> params = new HashMap<>();
            for (int i = 0;i < smartButton.getListingFlags().size();i++){
                params.put("flags[" + i + "]",smartButton.getListingFlags().get(i));
            }

            params.put("period",smartButton.getListingPeriod());
            params.put("smart_button",smartButton.getId().toString());
            call = apiInterface.getEventListing(params);
        }

        // ApiCallback receives the activity; only onSuccess is overridden here.
        call.enqueue(new ApiCallback<EventsResponse>(activity) {
            @Override
            public void onSuccess(EventsResponse model) {
                // The refreshing state decides which progress display to stop, matching the one
                // started before the call: the indicator for a normal load, the swipe spinner for
                // a refresh.
                if(!refreshLayout.isRefreshing()) {
                    activity.stopIndicator();
                }
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                // Empties the previous list before the reference is replaced with the new response
                // list.
                if(eventArray.size() > 0){
                    eventArray.clear();
                }
                eventArray = model.events;

                // For each event, takes the first resource whose category is "icon"
                // (case-insensitive), stores its file in iconPath and removes it. The break right
                // after removal keeps the loop from using shifted indices. For example, resources
                // [image, icon1, icon2] leave iconPath = icon1's file and resources [image,
                // icon2].
                for (int i=0;i<eventArray.size();i++) {
                    Event event = eventArray.get(i);

                    // move the first "icon" resource into iconPath
                    if(event.resources != null && !event.resources.isEmpty()) {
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

                // Shows the full new list; an active search filter is not reapplied until the next
                // search result arrives.
                communityAdapter.setEvents(eventArray);
            }
        });
    }

    /**
     * Menu-mode counterpart of retrieveData. It uses a single endpoint keyed by menuId, reads the
     * events from the response's menu object and then handles indicators and icon extraction the
     * same way.
     */
    private void getMenuwiseEvents(int menuId) {

        final FragmentActivity activity;

        if(getActivity() instanceof MainActivity){
            activity = (MainActivity)getActivity();
        }else {
            activity = (DetailActivity) getActivity();
        }
        if(!refreshLayout.isRefreshing()) {
            activity.startIndicator();
        }
        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MenuEventsResponse> call=null;
        call = apiInterface.getMenuEventDetails(menuId);

        call.enqueue(new ApiCallback<MenuEventsResponse>(activity) {
            @Override
            public void onSuccess(MenuEventsResponse model) {
                if(!refreshLayout.isRefreshing()) {
                    activity.stopIndicator();
                }
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                if(eventArray.size() > 0){
                    eventArray.clear();
                }
                // The menu's event list becomes the new cached source for filterEvents.
                eventArray = model.getMenu().getEvents();
                for (int i=0;i<eventArray.size();i++) {
                    Event event = eventArray.get(i);
                    // Same icon extraction as retrieveData: only the first "icon" resource per
                    // event is moved into iconPath.
                    if(event.resources != null && !event.resources.isEmpty()) {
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
                communityAdapter.setEvents(eventArray);
            }
        });
    }

    /**
     * Opens a detail screen for the tapped event. The three recurring types open
     * RecurringDetailFragment with their own type string, and upcoming or community events open
     * EventDetailFragment. Listing mode chooses by the event's category or type. Any other mParam1
     * does nothing.
     */
    @Override
    public void onBtnMoreClicked(final Event event) {
        if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_dining))) {
            final Fragment fragment = RecurringDetailFragment.newInstance(getString(R.string.reoccurring_dining), "", event.id);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_fitness))) {
            final Fragment fragment = RecurringDetailFragment.newInstance(getString(R.string.reoccurring_fitness), "", event.id);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_programming))) {
            final Fragment fragment = RecurringDetailFragment.newInstance(getString(R.string.reoccurring_programming)
                    , "", event.id);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (mParam1.equalsIgnoreCase(getString(R.string.happenning_ntoday))) {
            final Fragment fragment = EventDetailFragment.newInstance(event.id);
            // Event detail screens get this fragment as target with request code 1; recurring
            // detail screens get no target.
            fragment.setTargetFragment(this, 1);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });

        } else if (mParam1.equalsIgnoreCase(getString(R.string.community_calendar))) {
            final Fragment fragment = EventDetailFragment.newInstance(event.id);
            fragment.setTargetFragment(this, 1);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if(mParam1.equalsIgnoreCase(getString(R.string.str_type_event_list))){

            // Category checks use case-sensitive equals, so "Regular" would match none of the
            // branches. An empty or null category skips straight to the type check.
            if(!TextUtils.isEmpty(event.category) && (event.category.equals("regular") || event.category.equals("offer") || event.category.equals("family"))){
                final Fragment fragment = EventDetailFragment.newInstance(event.id);
                fragment.setTargetFragment(this, 1);
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushFragment(fragment);
                    }
                });
            }

            else if(!TextUtils.isEmpty(event.category) && (event.category.equals("recurring.fitness") || event.category.equals("recurring.dining"))){
                // Only "recurring.dining" maps to the dining string; the only other category that
                // reaches this line, "recurring.fitness", maps to fitness.
                final Fragment fragment = RecurringDetailFragment.newInstance(event.category.equalsIgnoreCase("recurring.dining")?getString(R.string.reoccurring_dining):getString(R.string.reoccurring_fitness), "", event.id);
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushFragment(fragment);
                    }
                });
            }

            else if(!TextUtils.isEmpty(event.category) && event.category.equals("multiday")){
                // Passes the raw category string as the detail screen type instead of a string
                // resource.
                final Fragment fragment = RecurringDetailFragment.newInstance(event.category, "", event.id);
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushFragment(fragment);
                    }
                });
            }

            else if(!TextUtils.isEmpty(event.category) && (event.category.equals("recurring.regular") || event.category.equals("recurring.subscription"))){
                final Fragment fragment = RecurringDetailFragment.newInstance(event.category, "", event.id);
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushFragment(fragment);
                    }
                });
            }

            else if(!TextUtils.isEmpty(event.type) && event.type.equals("approved-reservation-event")){

                final Fragment fragment =PADetailsFragment.newInstance(event.places.id,getString(R.string.parks_amp_amenities));
                fragment.setTargetFragment(this, 1);
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushFragment(fragment);
                    }
                });
            }




        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so items already added by the host do not stay alongside the
        // community search item.
        menu.clear();
        inflater.inflate(R.menu.menu_community,menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // open the event search screen
            case R.id.menu_community_search:
                Fragment fragment = SearchEventFragment.newInstance();
                Bundle bundle = new Bundle();
                // Passes the previous search state so the search screen reopens with it.
                // isrecurring is true for the three recurring types and false for upcoming and
                // community. Event-listing mode gets neither isrecurring nor a hint.
                bundle.putString("search",searchKeyWord);
                bundle.putBoolean("flag",isDateSelected);

                if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_dining))) {
                    bundle.putBoolean("isrecurring",true);
                    bundle.putString("hint","Search Dining");

                } else if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_fitness))) {
                    bundle.putBoolean("isrecurring",true);
                    bundle.putString("hint","Search Fitness");
                } else if (mParam1.equalsIgnoreCase(getString(R.string.reoccurring_programming))) {
                    bundle.putBoolean("isrecurring",true);
                    bundle.putString("hint","Search Events");
                } else if (mParam1.equalsIgnoreCase(getString(R.string.happenning_ntoday))) {
                  bundle.putBoolean("isrecurring",false);
                } else if (mParam1.equalsIgnoreCase(getString(R.string.community_calendar))) {
                    bundle.putBoolean("isrecurring",false);
                }
                fragment.setArguments(bundle);
                // The search screen's result returns to this fragment under
                // REQUEST_CODE_EVENT_SEARCH.
                fragment.setTargetFragment(this,REQUEST_CODE_EVENT_SEARCH);

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Hides this fragment instead of replacing it, so its views and loaded events
                // survive. Popping the back stack shows it again, which triggers
                // onHiddenChanged(false).
                fragmentTransaction.hide(this);
                // Adds the search screen to the host's full-screen container id, which means the
                // host must be a FragmentActivity subclass.
                fragmentTransaction.add(((FragmentActivity) getActivity()).getFullContainerId(), fragment, fragment.getClass().getSimpleName());
                fragmentTransaction.addToBackStack(this.getClass().getSimpleName());
                fragmentTransaction.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a RESULT_OK search result with data; a cancelled search leaves the list and
        // the stored search state unchanged.
        if(requestCode == REQUEST_CODE_EVENT_SEARCH && resultCode == Activity.RESULT_OK && data != null){
            // A missing "search" extra leaves searchKeyWord null, which the TextUtils.isEmpty
            // checks in filterEvents treat like an empty keyword.
            searchKeyWord = data.getStringExtra("search");
            isDateSelected = data.getBooleanExtra("flag",false);
            filterEvents();
        }

    }

    /**
     * Narrows the cached eventArray by name keyword, by date range, or both, and shows the result
     * without changing eventArray.
     */
    private void filterEvents() {

        // With neither a keyword nor a date filter, the full cached list is restored.
        if (TextUtils.isEmpty(searchKeyWord) && !isDateSelected) {
            communityAdapter.setEvents(eventArray);
            return;
        }


        ArrayList<Event> list = new ArrayList<>();
        // The range comes from the "start_date" and "end_date" preferences read through
        // CalenderFragment. If either fails to parse, it becomes null, and every event that needs
        // a date check is excluded.
        String startDateString = CalenderFragment.getDateInPreference(getContext(),"start_date");
        String endDateString = CalenderFragment.getDateInPreference(getContext(),"end_date");
        Date fromDate = getDate(startDateString);
        Date toDate = getDate(endDateString);

        for (int j = 0; j<eventArray.size();j++){
            Event event = eventArray.get(j);
            // Open and close moments are built from the same event.date. getDate then cuts both to
            // midnight, so they always fall on the same day, and only the date matters in the
            // range test.
            String openDatTime = String.format("%s %s",event.date, event.openTimeLocal);
            String closeDateTime = String.format("%s %s",event.date, event.closeTimeLocal);

            Date eventOpenDate = getDate(openDatTime,true);
            Date eventCloseDate = getDate(closeDateTime,true);

            // Keyword match is a case-insensitive substring test on the name, so "yoga" matches
            // "Morning Yoga". An event that doesn't match the keyword is dropped even if its date
            // is in range.
            if (!TextUtils.isEmpty(searchKeyWord) && event.name.toLowerCase().contains(searchKeyWord.toLowerCase())) {
                if (isDateSelected) {
                    if (fromDate != null && toDate != null && eventOpenDate != null && eventCloseDate != null) {
                        // && binds tighter than ||, so this reads: open equals from, OR (open
                        // after from AND close on or before to). With from = 5 Jan and to = 10
                        // Jan, an event on 7 Jan passes and one on 12 Jan fails. An event on
                        // exactly 5 Jan passes on the first test alone.
                        if (fromDate.equals(eventOpenDate) || eventOpenDate.after(fromDate)
                                && (toDate.equals(eventCloseDate) || eventCloseDate.before(toDate))) {
                            list.add(event);
                        }
                    }
                }else {
                    list.add(event);
                }
            }else if(TextUtils.isEmpty(searchKeyWord) && isDateSelected){
                if (fromDate != null && toDate != null && eventOpenDate != null && eventCloseDate != null) {
                    if (fromDate.equals(eventOpenDate) || eventOpenDate.after(fromDate)
                            && (toDate.equals(eventCloseDate) || eventCloseDate.before(toDate))) {
                        list.add(event);
                    }
                }
            }
        }

        // Frees unused capacity before the filtered list goes to the adapter.
        list.trimToSize();
        communityAdapter.setEvents(list);

    }

    /**
     * Parses through CommonUtils, then formats and reparses with "dd/MM/yyyy" to drop the time of
     * day. For example, 14:30 on 7 Jan becomes 7 Jan 00:00 in the default time zone. Any exception
     * during this returns null. The boolean only distinguishes this overload from the other one.
     */
    private Date getDate(String dateStr,boolean isTime){
        Date date = CommonUtils.parseStringToDate(dateStr);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            String dateString = simpleDateFormat.format(date);
            date = simpleDateFormat.parse(dateString);
            return date;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Parses the stored range strings with the pattern full weekday name, a newline, full month
     * name, two-digit day and four-digit year, in the default locale. Text in another shape or
     * language fails to parse and returns null.
     */
    private Date getDate(String dateStr){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE\nMMMM dd yyyy", Locale.getDefault());
        try {
            return  simpleDateFormat.parse(dateStr);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
