/*
 * Shows one park or amenity, club or retailer, and lets the user open it in maps, email it, book
 * it or join it. onCreate derives the kind from the title argument, and the kind decides the
 * endpoint, the JSON key of the answer and the smart-button scope. Each onResume loads the item;
 * the answer is parsed into opa, drawn by showDetails, and only then are the smart buttons
 * requested. Reservation and membership calls don't draw their answer: they show its message and
 * load everything again through retrieveData. Booking hands the item and its closed days to
 * DetailActivity.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.adapter.PAServiceAdapter;
import com.quadazo.spanishpeaks.adapter.SlideImageViewAdapter;
import com.quadazo.spanishpeaks.adapter.SmartbuttonAdapter;
import com.quadazo.spanishpeaks.interfaces.SmartButtonClickHandler;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.Reservation;
import com.quadazo.spanishpeaks.model.Resource;
import com.quadazo.spanishpeaks.model.SinglePAResponse;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * A place (park or amenity), club or retailer: its pictures, hours, address, services, membership or reservation,
 * and the smart buttons that act on it
 */
public class PADetailsFragment extends BaseFragment implements SmartButtonClickHandler, PAServiceAdapter.ServiceClicked {

    /**
     * Bundle keys that newInstance writes and onCreate reads.
     */
    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    /**
     * Matched case-insensitively against the title to mark a retailer; unlike the clubs check, it
     * is a fixed string and not a string resource.
     */
    private static final String RETAILS = "Retails";

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int id;
    private String title;
    /**
     * club is checked first everywhere, so it wins if both flags are set.
     */
    private boolean club;
    private boolean retail;
    /**
     * Null until the first load succeeds; showDetails, sendEmail and the booking intents read it.
     */
    private OPA opa;

    private ViewPager vpImages;
    private SlideImageViewAdapter imageAdapter;
    private TextView tvName, tvSubText, tvState, tvAddress, tvDirections, tvEmail, tvHoursLabel, tvHours,
            tvMembership, tvReservation, tvDescription, tvServicesLabel, tvBook;
    private RecyclerView rvServices;
    private RecyclerView rvSmartButtons;
    private SmartbuttonAdapter smartbuttonAdapter;
    /**
     * Replaced by a new list on each smart-button answer and handed to the adapter again.
     */
    private List<SmartButtonModel.SmartButton> smartButtons = new ArrayList<>();

    public static PADetailsFragment newInstance(int id, String title) {
        PADetailsFragment fragment = new PADetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public PADetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt(ARG_ID);
            title = getArguments().getString(ARG_TITLE);
        }
        // A missing title falls back to the parks and amenities label, which matches neither flag,
        // so the place endpoint is used.
        if (title == null) {
            title = getString(R.string.parks_amp_amenities);
        }
        club = title.equalsIgnoreCase(getString(R.string.clubs));
        retail = title.equalsIgnoreCase(RETAILS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pa_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vpImages = view.findViewById(R.id.fragment_pa_details_vp_images);
        tvName = view.findViewById(R.id.fragment_pa_details_tv_name);
        tvSubText = view.findViewById(R.id.fragment_pa_details_tv_sub);
        tvState = view.findViewById(R.id.fragment_pa_details_tv_state);
        tvAddress = view.findViewById(R.id.fragment_pa_details_tv_address);
        tvDirections = view.findViewById(R.id.fragment_pa_details_tv_directions);
        tvEmail = view.findViewById(R.id.fragment_pa_details_tv_email);
        tvHoursLabel = view.findViewById(R.id.fragment_pa_details_tv_hours_label);
        tvHours = view.findViewById(R.id.fragment_pa_details_tv_hours);
        tvMembership = view.findViewById(R.id.fragment_pa_details_tv_membership);
        tvReservation = view.findViewById(R.id.fragment_pa_details_tv_reservation);
        tvDescription = view.findViewById(R.id.fragment_pa_details_tv_description);
        tvServicesLabel = view.findViewById(R.id.fragment_pa_details_tv_services_label);
        tvBook = view.findViewById(R.id.fragment_pa_details_tv_book);
        rvServices = view.findViewById(R.id.fragment_pa_details_rv_services);
        rvSmartButtons = view.findViewById(R.id.fragment_pa_details_rv_smartbutton);

        imageAdapter = new SlideImageViewAdapter(getContext());
        vpImages.setAdapter(imageAdapter);

        rvServices.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvServices.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off, so the list moves with the page instead of scrolling on its
        // own.
        rvServices.setNestedScrollingEnabled(false);

        rvSmartButtons.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvSmartButtons.setItemAnimator(new DefaultItemAnimator());
        rvSmartButtons.setNestedScrollingEnabled(false);
        smartbuttonAdapter = new SmartbuttonAdapter(this);
        smartbuttonAdapter.fillList(smartButtons);
        rvSmartButtons.setAdapter(smartbuttonAdapter);

        // The address and the directions link share one listener and open the same map.
        View.OnClickListener mapListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoogleMap();
            }
        };
        tvAddress.setOnClickListener(mapListener);
        tvDirections.setOnClickListener(mapListener);
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        tvBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookingCalendar();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(title);
        ((FragmentActivity) getActivity()).showLogoTitle(false);
        // loaded on each return too (from a booking or another screen), so it shows the current state
        retrieveData();
    }

    /**
     * Loads the place, club or retailer and then its smart buttons
     */
    private void retrieveData() {
        final FragmentActivity activity = (FragmentActivity) getActivity();
        // Returns before any request when the fragment is not attached.
        if (activity == null) {
            return;
        }
        activity.startIndicator();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call;
        final String key;
        // A title equal to the clubs string loads by club id under key "club", "Retails" loads
        // under "retail", and any other title loads a place under "place".
        if (club) {
            call = apiService.getSingleClubsDetails(id);
            key = "club";
        } else if (retail) {
            call = apiService.getSingleRetailsDetails(id);
            key = "retail";
        } else {
            call = apiService.getSingleParkDetails(id);
            key = "place";
        }
        call.enqueue(new ApiCallback<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject response) {
                // The item sits under the chosen key. A missing key, or a fragment detached by the
                // time the answer arrives, draws nothing.
                JsonObject jsonObject = response.getAsJsonObject(key);
                if (jsonObject == null || getActivity() == null) {
                    return;
                }
                OPA result = new Gson().fromJson(jsonObject, OPA.class);
                // open_periods is parsed into closeTimeHashMap only when it is a JSON object;
                // otherwise the field keeps what Gson produced.
                if (jsonObject.has("open_periods") && jsonObject.get("open_periods").isJsonObject()) {
                    result.closeTimeHashMap = CommonUtils.getOpenCloseMap(jsonObject.getAsJsonObject("open_periods"));
                }
                result.setIsFromWhich(title);
                opa = result;
                showDetails();
                // The smart buttons are requested only after the item has loaded, so they are
                // fetched again on every resume.
                getSmartButton();
            }
        });
    }

    private void showDetails() {
        tvName.setText(opa.name);
        showText(tvSubText, opa.subText);
        showText(tvAddress, opa.address);
        // The directions link shows exactly when openGoogleMap has coordinates or an address to
        // use.
        boolean located = (opa.latitude != null && opa.longitude != null) || !TextUtils.isEmpty(opa.address);
        tvDirections.setVisibility(located ? View.VISIBLE : View.GONE);
        showText(tvEmail, opa.email);

        List<Resource> images = new ArrayList<>();
        if (opa.resources != null) {
            for (Resource resource : opa.resources) {
                // Icons and resources without a file are left out; with no pictures the pager is
                // hidden.
                if (!"icon".equalsIgnoreCase(resource.cateogry) && !TextUtils.isEmpty(resource.file)) {
                    images.add(resource);
                }
            }
        }
        imageAdapter.setItems(images);
        vpImages.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);

        String hours = OPA.getWeekDaysString(opa).toString();
        showText(tvHours, hours);
        // The hours label copies the hours' visibility, so an empty schedule hides both.
        tvHoursLabel.setVisibility(tvHours.getVisibility());

        // The open or closed state shows only for places; clubs, retailers and a null from
        // isOpenNow hide it.
        Boolean open = club || retail ? null : PAFragment.isOpenNow(opa);
        if (open == null) {
            tvState.setVisibility(View.GONE);
        } else {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(open ? R.string.pa_open_now : R.string.pa_closed);
            tvState.setTextColor(ContextCompat.getColor(getContext(), open ? R.color.opennowcolor : R.color.closedcolor));
        }

        String membership = null;
        // A membership status wins over the "required" notice; with neither, the line is hidden.
        if (opa.getMembership() != null && !TextUtils.isEmpty(opa.getMembership().getStatus())) {
            membership = getString(R.string.pa_membership_status, opa.getMembership().getStatus());
        } else if (opa.isMembershipRequired()) {
            membership = getString(R.string.pa_membership_required);
        }
        showText(tvMembership, membership);

        // The item's own reservation comes first, with its date when present, followed by one line
        // for each entry of getReservations. Lines are joined with newlines, and an empty result
        // hides the view.
        StringBuilder reservations = new StringBuilder();
        if (opa.reservation != null && !TextUtils.isEmpty(opa.reservation.status)) {
            reservations.append(TextUtils.isEmpty(opa.reservation.date)
                    ? getString(R.string.pa_reservation_status, opa.reservation.status)
                    : getString(R.string.pa_reservation_status_date, opa.reservation.status, opa.reservation.date));
        }
        if (opa.getReservations() != null) {
            for (Reservation reservation : opa.getReservations()) {
                if (reservations.length() > 0) {
                    reservations.append("\n");
                }
                reservations.append(reservation.getService() == null
                        ? getString(R.string.pa_reservation_status, reservation.getState())
                        : getString(R.string.pa_reservation_status_service, reservation.getState(), reservation.getService().getName()));
            }
        }
        showText(tvReservation, reservations.toString());

        if (TextUtils.isEmpty(opa.getEmbedded_html())) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(HtmlCompat.fromHtml(opa.getEmbedded_html(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        // Services and the book link exclude each other: with services, booking goes through
        // onServiceClicked; the link shows only for a reservable item without services.
        boolean hasServices = opa.getServices() != null && !opa.getServices().isEmpty();
        if (hasServices) {
            rvServices.setAdapter(new PAServiceAdapter(getContext(), opa, this));
        }
        rvServices.setVisibility(hasServices ? View.VISIBLE : View.GONE);
        tvServicesLabel.setVisibility(hasServices ? View.VISIBLE : View.GONE);
        tvBook.setVisibility(opa.isIs_reservable() && !hasServices ? View.VISIBLE : View.GONE);
    }

    private void showText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Loads the smart buttons of this place, club or retailer
     */
    public void getSmartButton() {
        // Same scope words as the JSON keys in retrieveData, with club first.
        String scope = club ? "club" : retail ? "retail" : "place";
        ApiClient.getClient().create(ApiInterface.class)
                .getSmartButtons(scope, String.valueOf(id))
                .enqueue(new ApiCallback<SmartButtonModel>((FragmentActivity) getActivity()) {
                    @Override
                    public void onSuccess(SmartButtonModel smartButtonModel) {
                        smartButtons = new ArrayList<>();
                        if (smartButtonModel != null && smartButtonModel.getSmartButtons() != null) {
                            smartButtons = smartButtonModel.getSmartButtons();
                        }
                        // Hidden when the answer holds no buttons.
                        rvSmartButtons.setVisibility(smartButtons.isEmpty() ? View.GONE : View.VISIBLE);
                        smartbuttonAdapter.fillList(smartButtons);
                    }
                });
    }

    @Override
    public void onSmartButtonClick(SmartButtonModel.SmartButton button) {
        new SmartButtonEventHandler(PADetailsFragment.class.getSimpleName(), getActivity(), button, this).handleEvents();
    }

    /**
     * Directions to the place in a maps app
     */
    public void openGoogleMap() {
        // Nothing happens before the first load.
        if (opa == null) {
            return;
        }
        String uri;
        // Coordinates give a geo URI centred there with the encoded name as the pin label;
        // otherwise the address is searched around geo:0,0.
        if (opa.latitude != null && opa.longitude != null) {
            uri = "geo:" + opa.latitude + "," + opa.longitude + "?q=" + opa.latitude + "," + opa.longitude
                    + "(" + Uri.encode(opa.name) + ")";
        } else {
            uri = "geo:0,0?q=" + Uri.encode(opa.address);
        }
        // A failure to start the maps app is only printed to the log.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        try {
            // The email is put into a mailto URI for ACTION_SENDTO; a failure is only logged.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + opa.email)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reserves the place, or cancels the reservation when it is reserved already
     */
    public void reservePA() {
        FragmentActivity activity = (FragmentActivity) getActivity();
        activity.startIndicator();
        // One endpoint both reserves and cancels; the answer isn't drawn, only its message, and
        // then everything is reloaded.
        ApiClient.getClient().create(ApiInterface.class)
                .togglePlaceReservation("places/" + id + "/reservation", new JsonObject())
                .enqueue(new ApiCallback<SinglePAResponse>(activity) {
                    @Override
                    public void onSuccess(SinglePAResponse response) {
                        if (response != null) {
                            showMessage(response.message);
                        }
                        retrieveData();
                    }
                });
    }

    public void enrollClub() {
        // Each of the four join and leave methods builds its call with the id as a string and
        // hands it to membershipCall.
        membershipCall(ApiClient.getClient().create(ApiInterface.class).enrollClub(String.valueOf(id)));
    }

    public void cancelEnrollClub() {
        membershipCall(ApiClient.getClient().create(ApiInterface.class).cancelEnrollClub(String.valueOf(id)));
    }

    public void enrollRetails() {
        membershipCall(ApiClient.getClient().create(ApiInterface.class).enrollRetails(String.valueOf(id)));
    }

    public void cancelEnrollRetails() {
        membershipCall(ApiClient.getClient().create(ApiInterface.class).cancelEnrollRetails(String.valueOf(id)));
    }

    /**
     * Runs a join or leave call, shows the backend's message and then the new state
     */
    private void membershipCall(Call<JsonObject> call) {
        FragmentActivity activity = (FragmentActivity) getActivity();
        activity.startIndicator();
        call.enqueue(new ApiCallback<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject response) {
                // The message shows only when "message" is a JSON primitive; the reload runs
                // either way.
                if (response != null && response.has("message") && response.get("message").isJsonPrimitive()) {
                    showMessage(response.get("message").getAsString());
                }
                retrieveData();
            }
        });
    }

    private void showMessage(String message) {
        // Empty messages and detached fragments show nothing.
        if (!TextUtils.isEmpty(message) && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the booking calendar for a reservable place without services
     */
    private void openBookingCalendar() {
        // "type" tells DetailActivity which screen to open; the item, its id as a string and its
        // closed days go with it.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("type", "calendarEventSingle");
        intent.putExtra("data", opa);
        intent.putExtra("id", String.valueOf(id));
        intent.putStringArrayListExtra("days", opa.GetCloseDaysList());
        startActivity(intent);
    }

    /**
     * Opens the booking calendar for one of the place's services
     */
    @Override
    public void onServiceClicked(OPA opa, String productId, int amount, int duration) {
        // The item comes from PAServiceAdapter, with the chosen service's product id. The amount
        // and duration are sent as strings next to the same extras that openBookingCalendar sends.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("type", "calendarEventService");
        intent.putExtra("data", opa);
        intent.putExtra("id", String.valueOf(id));
        intent.putStringArrayListExtra("days", opa.GetCloseDaysList());
        intent.putExtra("sid", productId);
        intent.putExtra("amount", String.valueOf(amount));
        intent.putExtra("duration", String.valueOf(duration));
        startActivity(intent);
    }
}
