/*
 * Shows a swipe-refreshable list of community events fetched from the REST API, either all events
 * or only upcoming ones when built with the upcoming flag. retrieveEvents loads the list, moves
 * each event's icon resource into its iconPath, keeps the full list in eventArry and gives it to
 * the adapter. The search menu item opens SearchEventFragment with this fragment as its target,
 * and the keyword and date flag it returns are stored. filterEvents then narrows eventArry on the
 * device by that keyword and by a date range read through CalenderFragment, without fetching
 * again. The title and logo are set again on start, on resume and whenever the fragment is shown
 * after being hidden.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.quadazo.spanishpeaks.model.Resource;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

public class CommunityCalendarFragment extends BaseFragment implements CommunityAdapter.Listener, SwipeRefreshLayout.OnRefreshListener {
    public static final int REQUEST_CODE_EVENT_SEARCH = 2;
    /**
     * Read from the "upcoming" argument in onCreate; it chooses the API call, the tracked screen
     * name and the title.
     */
    public boolean upcomingEvent = false;
    private ListView lvEvent;
    private CommunityAdapter communityAdapter;
    /**
     * Holds the last full, unfiltered response; filterEvents always starts from it, so a filtered
     * view never narrows an earlier filtered view.
     */
    private ArrayList<Event> eventArry = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;

    /**
     * No arguments are set here, so onCreate sees null arguments and upcomingEvent stays false.
     */
    public static CommunityCalendarFragment newInstance() {
        return new CommunityCalendarFragment();
    }

    public static CommunityCalendarFragment newInstance(boolean isUpcomingEvent) {
        CommunityCalendarFragment fragment = new CommunityCalendarFragment();
        Bundle args = new Bundle();
        args.putBoolean("upcoming", isUpcomingEvent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept between searches and passed back to the search screen, so it opens with the previous
     * keyword and date flag.
     */
    private String searchKeyWord = "";
    private boolean isDateSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check matters because the no-argument newInstance sets no Bundle.
        upcomingEvent = getArguments() != null && getArguments().getBoolean("upcoming");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (upcomingEvent)
            RanchLifeApplication.getInstance().trackScreen(getActivity(), "Upcoming Event View");
        else
            RanchLifeApplication.getInstance().trackScreen(getActivity(), "Community View");
        lvEvent = view.findViewById(R.id.fragment_community_calendar_listview);
        communityAdapter = new CommunityAdapter(getActivity(), this);
        lvEvent.setAdapter(communityAdapter);

        refreshLayout = view.findViewById(R.id.fragment_community_calendar_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.feed_pink_color);
        refreshLayout.setOnRefreshListener(this);
        // The first load starts here with refreshLayout not refreshing, so the activity's blocking
        // indicator is shown instead of the swipe spinner.
        retrieveEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (upcomingEvent)
            setTitle(R.string.happenning_ntoday);
        else
            setTitle(R.string.community_calendar);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showLogoTitle(false);
        }
        else ((DetailActivity)getActivity()).showLogoTitle(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_community, menu);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (upcomingEvent)
                setTitle(R.string.happenning_ntoday);
            else
                setTitle(R.string.community_calendar);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).showLogoTitle(false);
            }
            else ((DetailActivity)getActivity()).showLogoTitle(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_community_search:
                Fragment fragment = SearchEventFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("search", searchKeyWord);
                bundle.putBoolean("flag", isDateSelected);
                fragment.setArguments(bundle);
                // The target and request code let the search fragment deliver its result to
                // onActivityResult below.
                fragment.setTargetFragment(this, REQUEST_CODE_EVENT_SEARCH);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // This fragment is hidden, not replaced, so its list and stored search state
                // survive; the back stack entry brings it back through onHiddenChanged.
                transaction.hide(this);
                transaction.add(((FragmentActivity)getActivity()).getFullContainerId(), fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(getClass().getSimpleName());
                transaction.commit();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        if (upcomingEvent)
            setTitle(R.string.happenning_ntoday);
        else
            setTitle(R.string.community_calendar);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showLogoTitle(false);
        }
        else ((DetailActivity)getActivity()).showLogoTitle(false);
    }

    /**
     * Requires the host to be MainActivity or DetailActivity; any other host makes the cast throw.
     * The same two-way check is repeated in the title code above.
     */
    private FragmentActivity getActivityHelper() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : (DetailActivity) getActivity();
    }

    private void retrieveEvents() {
        final FragmentActivity parentActivity = getActivityHelper();
        // A swipe already shows its own spinner, so the blocking indicator is started only for a
        // load that was not started by a swipe.
        if (!refreshLayout.isRefreshing())
            parentActivity.startIndicator();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<EventsResponse> eventsCall = apiInterface.getAllEvents();
        // The call for all events is built first and replaced when upcomingEvent is set, so only
        // one of the two calls is enqueued.
        if (upcomingEvent) {
            eventsCall = apiInterface.getUpcomingEvents();
        }
        eventsCall.enqueue(new ApiCallback<EventsResponse>(parentActivity) {
            @Override
            public void onSuccess(EventsResponse result) {
                // The refreshing check must come before setRefreshing(false): if the order were
                // swapped, a swipe refresh would also call stopIndicator on an indicator that was
                // never started.
                if (!refreshLayout.isRefreshing())
                    parentActivity.stopIndicator();
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // INFO : Some Code For Events Icon
                if (eventArry.size() > 0)
                    eventArry.clear();

                // The field now points at the response's list, which is then changed in place
                // below and used as the base for later filtering.
                eventArry = result.events;



                    for (int i = 0; i < eventArry.size(); i++) {
                        Event event = eventArry.get(i);
                        if (event.resources == null || event.resources.isEmpty())
                            continue;

                        // Takes the first resource whose category is "icon", case-insensitive, as
                        // the event's icon and removes it so the adapter does not see it as an
                        // ordinary resource; the break stops the index loop right after the
                        // removal, before the list shifts under it.
                        for (int j = 0; j < event.resources.size(); j++) {
                            Resource current = event.resources.get(j);
                            if (current.cateogry.equalsIgnoreCase("icon")) {
                                event.iconPath = current.file;
                                event.resources.remove(current);
                                break;
                            }
                        }
                    }

                    // INFO : End some Code For Icon

                communityAdapter.setEvents(eventArry);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBtnMoreClicked(Event currentEvent) {
        // The pushed fragment is created from the event id alone, so it gets the event through
        // that id rather than through this object.
        final Fragment eventFragment = EventDetailFragment.newInstance(currentEvent.id);
        eventFragment.setTargetFragment(this, 1);
        // The push is deferred through post instead of running inside the adapter's click
        // callback.
        post(new Runnable() {
            @Override
            public void run() {
                pushFragment(eventFragment);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK, or with no Intent, leave the stored keyword, date flag and
        // list unchanged.
        if (requestCode == REQUEST_CODE_EVENT_SEARCH && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                searchKeyWord = data.getStringExtra("search");
                isDateSelected = data.getBooleanExtra("flag", false);
                filterEvents();
            }
        }
    }

    private void filterEvents() {

        // With neither a keyword nor a date range, the full list is shown again, which undoes any
        // earlier filter.
        if (TextUtils.isEmpty(searchKeyWord) && !isDateSelected) {

            communityAdapter.setEvents(eventArry);
            return;
        }

        ArrayList<Event> array = new ArrayList<>();
        String from = CalenderFragment.getDateInPreference(getContext(), "start_date");
        String to = CalenderFragment.getDateInPreference(getContext(), "end_date");


        // The range bounds are parsed as MM/dd/yyyy; a value that fails to parse gives null, and
        // then no event passes a date check.
        Date d1 = getDate(from);
        Date d2 = getDate(to);

        for (int i = 0; i < eventArry.size(); i++) {

            Event mObject = eventArry.get(i);


            // The event's date is joined with its local open and close times, then cut to midnight
            // by the two-argument getDate, so only the calendar day is compared.
            String start = String.format("%s %s", mObject.date, mObject.openTimeLocal);
            String end = String.format("%s %s", mObject.date, mObject.closeTimeLocal);


            Date details_open_time = getDate(start,true);
            Date details_end_time = getDate(end,true);

            // The name match is case-insensitive: the keyword "fair" matches an event named
            // "County Fair". With a keyword and a date range, an event must pass both.
            if (!TextUtils.isEmpty(searchKeyWord) && mObject.name.toLowerCase().contains(searchKeyWord.toLowerCase())) {

                if (isDateSelected) {
                    // An event passes if its day equals the range start, or if it is after the
                    // start and its day is on or before the range end. With a range from day 3 to
                    // day 7: an event on day 3 passes by the first test, days 5 and 7 pass by the
                    // second, and day 8 fails.
                    if (d1 != null && d2 != null && details_open_time != null && details_end_time != null && (d1.equals(details_open_time) || (details_open_time.after(d1) && (d2.equals(details_end_time) || details_end_time.before(d2))))) {
                        array.add(mObject);
                    }
                } else {
                    array.add(mObject);
                }

            } else {
                // This branch also holds events whose name does not match; they are added only
                // when no keyword was given and a date range is set.
                if (TextUtils.isEmpty(searchKeyWord) && isDateSelected) {
                    if (d1 != null && d2 != null && details_open_time != null && details_end_time != null && (d1.equals(details_open_time) || (details_open_time.after(d1) && (d2.equals(details_end_time) || details_end_time.before(d2))))) {
                        array.add(mObject);
                    }
                }
            }
        }
        // An empty result is still passed to the adapter, so a search with no matches clears the
        // list shown.
        array.trimToSize();
        communityAdapter.setEvents(array);
    }


    private Date getDate(String time) {

        // Parsing follows month/day/year order, unlike the day/month/year pattern used in the
        // two-argument getDate below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date resultDate = null;
        try {
            resultDate = simpleDateFormat.parse(time);
            return resultDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }


private Date getDate(String time, boolean altMethod) {

    // INFO : Date-time parsing
    Date date = CommonUtils.parseStringToDate(time);

    // INFO : Strip the time by formatting to a date-only pattern and parsing back
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    Date resultDate = null;
        try {

            // Formatting the parsed date-time to dd/MM/yyyy and parsing it back drops the time of
            // day, giving midnight of that day in the default time zone; a ParseException gives
            // null.
            resultDate = simpleDateFormat.parse(simpleDateFormat.format(date));
            return resultDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }


    @Override
    public void onRefresh() {

        // Setting the spinner before the reload makes retrieveEvents skip the blocking indicator
        // and lets onSuccess stop the spinner instead.
        refreshLayout.setRefreshing(true);
        retrieveEvents();
    }
}
