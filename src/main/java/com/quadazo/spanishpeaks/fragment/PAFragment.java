/*
 * Shows a swipe-refreshable list of places or clubs from the server, picked by which factory built
 * the fragment. onCreate reads the arguments and derives clubs and kind from the title.
 * onViewCreated builds the list and starts the first load. retrieveData picks the endpoint and, on
 * success, turns each JSON entry into an OPA with its opening-hours map, then hands the list to
 * the adapter. The adapter draws each row with an open-now or closed label and pushes the details
 * screen on a tap, so onCreate must have run before either reads the shared fields.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A list of parks &amp; amenities or clubs: all of them, those of a custom place menu, or those a smart button lists
 */
public class PAFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each factory sets only some of these keys, while onCreate reads all of them, so an absent
     * key comes back as null, 0 or false.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MENU_ID = "menu_id";
    private static final String ARG_MENU_NAME = "menu_name";
    private static final String ARG_FROM_SMART_BUTTON = "from_smart_button";
    private static final String ARG_SMART_BUTTON_ID = "smart_button_id";

    private String title;
    /**
     * Zero means no menu. A nonzero id is checked first in both retrieveData and screenTitle, so
     * it outranks a smart button and the clubs title.
     */
    private int menuId;
    private String menuName;
    private boolean fromSmartButton;
    private String smartButtonId;
    // "Clubs" or "Parks & Amenities": what the list holds, passed on to the details
    private String kind;
    /**
     * Picks the clubs endpoint and the "clubs" array, and hides every row's open or closed label.
     */
    private boolean clubs;

    private SwipeRefreshLayout refreshLayout;
    private TextView tvEmpty;
    private PAListAdapter listAdapter;

    /**
     * "Parks & Amenities" lists every place, "Clubs" every club
     */
    public static PAFragment newInstance(String title) {
        PAFragment fragment = new PAFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The places of a custom menu, shown under the menu's name
     */
    public static PAFragment newInstance(int menuId, String name, String title) {
        PAFragment fragment = new PAFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_MENU_ID, menuId);
        args.putString(ARG_MENU_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The places a "place-listing" smart button lists
     */
    public static PAFragment newInstance(String title, boolean fromSmartButton, String smartButtonId) {
        PAFragment fragment = new PAFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_FROM_SMART_BUTTON, fromSmartButton);
        args.putString(ARG_SMART_BUTTON_ID, smartButtonId);
        fragment.setArguments(args);
        return fragment;
    }

    public PAFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field keeps its default, and the title then falls back below.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            menuId = getArguments().getInt(ARG_MENU_ID);
            menuName = getArguments().getString(ARG_MENU_NAME);
            fromSmartButton = getArguments().getBoolean(ARG_FROM_SMART_BUTTON);
            smartButtonId = getArguments().getString(ARG_SMART_BUTTON_ID);
        }
        // Reached when the title argument is null or absent, so the screen defaults to the places
        // list.
        if (title == null) {
            title = getString(R.string.parks_amp_amenities);
        }
        // The match ignores case, so "CLUBS" also selects clubs. Any other title, including a
        // smart button's, lists places.
        clubs = title.equalsIgnoreCase(getString(R.string.clubs));
        kind = clubs ? getString(R.string.clubs) : getString(R.string.parks_amp_amenities);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = view.findViewById(R.id.fragment_pa_tv_empty);
        refreshLayout = view.findViewById(R.id.fragment_pa_refresh_layout);
        // A swipe calls onRefresh, which reloads through the same path as the first load.
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.fragment_pa_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        listAdapter = new PAListAdapter();
        recyclerView.setAdapter(listAdapter);

        retrieveData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(screenTitle());
        // The cast requires the host to be a FragmentActivity. Only a MainActivity host also has
        // its toolbar forced visible.
        FragmentActivity activity = (FragmentActivity) getActivity();
        activity.showLogoTitle(false);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showHideToolBar(true);
        }
    }

    @Override
    public void onRefresh() {
        // Setting the refreshing flag before the load makes retrieveData skip the full-screen
        // indicator, because the swipe spinner is already showing.
        refreshLayout.setRefreshing(true);
        retrieveData();
    }

    private String screenTitle() {
        // The menu's name replaces the title only when both are given. For example, menuId 12 with
        // name "Trails" shows "Trails", but menuId 12 with an empty name shows the title.
        if (menuId != 0 && !TextUtils.isEmpty(menuName)) {
            return menuName;
        }
        return title;
    }

    /**
     * Loads the list from the endpoint the arguments name: a menu, a smart button, the clubs or the places
     */
    private void retrieveData() {
        final FragmentActivity activity = (FragmentActivity) getActivity();
        // Only the first load and other non-swipe loads start the activity's indicator, which
        // avoids showing two progress views at once.
        if (!refreshLayout.isRefreshing()) {
            activity.startIndicator();
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call;
        // The order sets precedence: a menu beats a smart button, a smart button beats clubs, and
        // everything else gets the places endpoint.
        if (menuId != 0) {
            call = apiInterface.getMenuPlaceDetails(menuId);
        } else if (fromSmartButton) {
            call = apiInterface.getPlacesBySmartButton(smartButtonId);
        } else if (clubs) {
            call = apiInterface.getClubs();
        } else {
            call = apiInterface.getPlaces();
        }
        call.enqueue(new ApiCallback<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject response) {
                refreshLayout.setRefreshing(false);
                JsonArray jsonArray;
                // Menu responses nest the array under "menu". Clubs use "clubs". Smart-button and
                // plain place responses both read "places".
                if (menuId != 0) {
                    jsonArray = response.getAsJsonObject("menu").getAsJsonArray("places");
                } else if (clubs) {
                    jsonArray = response.getAsJsonArray("clubs");
                } else {
                    jsonArray = response.getAsJsonArray("places");
                }
                List<OPA> opaList = new ArrayList<>();
                // A missing array gives an empty list and shows the empty-state text.
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    for (JsonElement element : jsonArray) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        OPA opa = gson.fromJson(jsonObject, OPA.class);
                        // Hours are parsed only when "open_periods" is a JSON object. Otherwise
                        // the map is not set here, and isOpenNow may return null and hide the
                        // label.
                        if (jsonObject.has("open_periods") && jsonObject.get("open_periods").isJsonObject()) {
                            opa.closeTimeHashMap = CommonUtils.getOpenCloseMap(jsonObject.getAsJsonObject("open_periods"));
                        }
                        // Tags each item with the list's kind, the same value later passed to the
                        // details screen.
                        opa.setIsFromWhich(kind);
                        opaList.add(opa);
                    }
                }
                // The new list replaces the old one, so a refresh shows fresh results instead of
                // appending duplicates.
                listAdapter.setItems(opaList);
                tvEmpty.setVisibility(opaList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // After the base callback handles the error, only the swipe spinner is stopped, so
                // the rows already shown stay on screen.
                super.onFailure(call, t);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Hides the logo title before the details screen is pushed, passing the item's id and the
     * list's kind.
     */
    private void openDetails(OPA opa) {
        ((FragmentActivity) getActivity()).showLogoTitle(false);
        pushFragment(PADetailsFragment.newInstance(opa.id, kind));
    }

    /**
     * Open now or closed, from today's opening hours; null when the place has no hours (or is a club)
     */
    static Boolean isOpenNow(OPA opa) {
        // Null means "no hours known" and hides the label, which is different from false, meaning
        // closed.
        if (opa.closeTimeHashMap == null || opa.closeTimeHashMap.isEmpty()) {
            return null;
        }
        OPA.OpenCloseTime today = OPA.getOpenCloseTime(opa);
        // A null entry for today counts as closed, not as unknown.
        return today != null && OPA.isBetweenTime(today.open, today.close);
    }

    private class PAListAdapter extends RecyclerView.Adapter<PAListAdapter.ViewHolder> {
        private List<OPA> items = new ArrayList<>();

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, subText, state;

            ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.raw_pa_list_item_tv_name);
                subText = view.findViewById(R.id.raw_pa_list_item_tv_sub);
                state = view.findViewById(R.id.raw_pa_list_item_tv_state);
            }
        }

        void setItems(List<OPA> list) {
            // Keeps the caller's list itself rather than a copy, then redraws every row.
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_pa_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final OPA opa = items.get(position);
            Context context = holder.itemView.getContext();
            holder.name.setText(opa.name);
            // An empty sub text hides its view, so the row takes no space for it.
            if (TextUtils.isEmpty(opa.subText)) {
                holder.subText.setVisibility(View.GONE);
            } else {
                holder.subText.setVisibility(View.VISIBLE);
                holder.subText.setText(opa.subText);
            }
            // Clubs never show an open or closed label, even when their entries carry hours.
            Boolean open = clubs ? null : isOpenNow(opa);
            if (open == null) {
                holder.state.setVisibility(View.GONE);
            } else {
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(open ? R.string.pa_open_now : R.string.pa_closed);
                holder.state.setTextColor(ContextCompat.getColor(context, open ? R.color.opennowcolor : R.color.closedcolor));
            }
            // The listener is bound on every bind, so a recycled row opens the item it currently
            // shows and not an earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetails(opa);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
