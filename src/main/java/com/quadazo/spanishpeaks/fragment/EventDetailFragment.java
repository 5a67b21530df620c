/*
 * Shows one event loaded by its id and lets the user act on it. onViewCreated binds the views,
 * hides the content and starts two separate requests. The event details go through showEvent into
 * render, and the smart buttons fill a horizontal list. Each action request (save, follow, claim,
 * cancel, subscribe) shows a toast and then passes its SingleEventResponse back into showEvent, so
 * the screen is redrawn from the server's answer and never edited locally. The protected hooks
 * screenTitle, subtitle, api, getEventDetails and render let a subclass change the title, the data
 * source or the drawing.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.DateListAdapter;
import com.quadazo.spanishpeaks.adapter.SmartbuttonAdapter;
import com.quadazo.spanishpeaks.interfaces.SmartButtonClickHandler;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.Relationship;
import com.quadazo.spanishpeaks.model.Resource;
import com.quadazo.spanishpeaks.model.SingleEventResponse;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An event's details (GET events/{id}) with its dates, smart buttons and actions: save, follow, reserve or cancel,
 * claim an offer, directions and add to calendar
 */
public class EventDetailFragment extends BaseFragment implements SmartButtonClickHandler, DateListAdapter.OnReserveClick {
    /**
     * Bundle key under which eventArguments stores the id and onCreate reads it back.
     */
    private static final String ARG_EVENT_ID = "event_id";
    /**
     * Subscription type values that subscribe puts into the request path; onReserve uses only
     * SUBSCRIPTION_INTERESTED.
     */
    protected static final String SUBSCRIPTION_ENROLL = "enroll";
    protected static final String SUBSCRIPTION_INTERESTED = "interested";

    /**
     * Stays 0 when the fragment has no arguments; every request and the id check in showEvent use
     * this value.
     */
    protected int eventId;
    /**
     * Null until the first answer reaches showEvent; render, reserveEvent, openGoogleMap and
     * putInCalendar return early while it is null.
     */
    protected Event event;
    /**
     * The adapter gets this same list instance, so getSmartButtons clears and refills it instead
     * of replacing it.
     */
    private final ArrayList<SmartButtonModel.SmartButton> smartButtonModels = new ArrayList<>();
    private SmartbuttonAdapter smartbuttonAdapter;

    private ImageView ivImage;
    private TextView tvName, tvSubtitle, tvDate, tvTime, tvPlace, tvStatus, tvSeats, tvParticipants, tvNote, tvSubText, tvDatesTitle;
    private LinearLayout llDates;
    private RecyclerView rvSmartbutton;
    /**
     * btnEnroll gets no listener here and is hidden on every render.
     */
    protected Button btnSave, btnFollow, btnReserve, btnEnroll, btnDirections, btnCalendar;

    public EventDetailFragment() {
    }

    /**
     * The id goes into the arguments rather than a field, so it is restored when the system
     * recreates the fragment.
     */
    public static EventDetailFragment newInstance(int eventId) {
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(eventArguments(eventId));
        return fragment;
    }

    /**
     * Protected so subclasses that build their own instances write the same key that onCreate
     * reads.
     */
    protected static Bundle eventArguments(int eventId) {
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_ID, eventId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments eventId keeps its default 0, and the requests are sent for id 0.
        if (getArguments() != null) {
            eventId = getArguments().getInt(ARG_EVENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivImage = view.findViewById(R.id.event_detail_iv_image);
        tvName = view.findViewById(R.id.event_detail_tv_name);
        tvSubtitle = view.findViewById(R.id.event_detail_tv_subtitle);
        tvDate = view.findViewById(R.id.event_detail_tv_date);
        tvTime = view.findViewById(R.id.event_detail_tv_time);
        tvPlace = view.findViewById(R.id.event_detail_tv_place);
        tvStatus = view.findViewById(R.id.event_detail_tv_status);
        tvSeats = view.findViewById(R.id.event_detail_tv_seats);
        tvParticipants = view.findViewById(R.id.event_detail_tv_participants);
        tvNote = view.findViewById(R.id.event_detail_tv_note);
        tvSubText = view.findViewById(R.id.event_detail_tv_sub_text);
        tvDatesTitle = view.findViewById(R.id.event_detail_tv_dates_title);
        llDates = view.findViewById(R.id.event_detail_ll_dates);
        btnSave = view.findViewById(R.id.event_detail_btn_save);
        btnFollow = view.findViewById(R.id.event_detail_btn_follow);
        btnReserve = view.findViewById(R.id.event_detail_btn_reserve);
        btnEnroll = view.findViewById(R.id.event_detail_btn_enroll);
        btnDirections = view.findViewById(R.id.event_detail_btn_directions);
        btnCalendar = view.findViewById(R.id.event_detail_btn_calendar);

        rvSmartbutton = view.findViewById(R.id.event_detail_rv_smartbutton);
        rvSmartbutton.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        smartbuttonAdapter = new SmartbuttonAdapter(this);
        // The adapter starts with the still-empty shared list; it fills once the smart-button
        // request answers.
        smartbuttonAdapter.fillList(smartButtonModels);
        rvSmartbutton.setAdapter(smartbuttonAdapter);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSave();
            }
        });
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        btnReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reserveEvent();
            }
        });
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoogleMap();
            }
        });
        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putInCalendar();
            }
        });

        // The content stays hidden until render makes it visible, so empty fields never show while
        // loading.
        view.findViewById(R.id.event_detail_content).setVisibility(View.GONE);
        // The two requests are independent and may answer in either order, since each one touches
        // different views.
        getEventDetails();
        getSmartButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the title is restored each time the fragment comes back into view.
        setTitle(screenTitle());
    }

    protected String screenTitle() {
        return getString(R.string.eventdetail_title);
    }

    protected FragmentActivity parentActivity() {
        // The host must be a MainActivity or a DetailActivity; any other activity makes the cast
        // throw ClassCastException.
        return (getActivity() instanceof MainActivity) ? (MainActivity) getActivity() : (DetailActivity) getActivity();
    }

    protected ApiInterface api() {
        // A new ApiInterface proxy is built from the shared client on every call.
        return ApiClient.getClient().create(ApiInterface.class);
    }

    protected void getEventDetails() {
        FragmentActivity activity = parentActivity();
        // The indicator starts before the request, and the activity is handed to ApiCallback with
        // it.
        activity.startIndicator();
        api().getSingleEventDetails(eventId).enqueue(new ApiCallback<SingleEventResponse>(activity) {
            @Override
            public void onSuccess(SingleEventResponse response) {
                // showEvent may send this same request again when the answer concerns another id.
                showEvent(response);
            }
        });
    }

    private void getSmartButtons() {
        api().getSmartButtons("Event", String.valueOf(eventId)).enqueue(new ApiCallback<SmartButtonModel>(parentActivity()) {
            @Override
            public void onSuccess(SmartButtonModel response) {
                // Cleared first, so a repeated load doesn't duplicate buttons; a null answer
                // leaves the list empty, and the list is then hidden.
                smartButtonModels.clear();
                if (response != null && response.getSmartButtons() != null) {
                    smartButtonModels.addAll(response.getSmartButtons());
                }
                if (rvSmartbutton != null) {
                    rvSmartbutton.setVisibility(smartButtonModels.isEmpty() ? View.GONE : View.VISIBLE);
                    smartbuttonAdapter.fillList(smartButtonModels);
                }
            }
        });
    }

    /**
     * Shows the event of an answer; an answer about another event (one of its dates) reloads this one
     */
    protected void showEvent(SingleEventResponse response) {
        // A null answer or event changes nothing, and the screen keeps what it showed before.
        if (response == null || response.events == null) {
            return;
        }
        // An answer about another id means a request was made for one of the dates. For example,
        // cancelling date 57 of event 12 answers with event 57, and event 12 is reloaded instead
        // of being shown. A null id is taken as this event.
        if (response.events.id != null && response.events.id != eventId) {
            getEventDetails();
            return;
        }
        event = response.events;
        // Replaced with an empty list so the icon loop and render can iterate without null checks.
        if (event.resources == null) {
            event.resources = new ArrayList<>();
        }
        // the icon is shown in lists, not here
        for (int i = 0; i < event.resources.size(); i++) {
            Resource resource = event.resources.get(i);
            // Only the first icon resource moves to iconPath and leaves the list. The break right
            // after the removal means the shifted indices are never read.
            if ("icon".equalsIgnoreCase(resource.cateogry)) {
                event.iconPath = resource.file;
                event.resources.remove(i);
                break;
            }
        }
        render();
    }

    protected void render() {
        // Answers can arrive after the fragment left the screen or lost its view; then nothing is
        // drawn, but event is already stored for a later render.
        if (!isAdded() || getView() == null || event == null) {
            return;
        }
        getView().findViewById(R.id.event_detail_content).setVisibility(View.VISIBLE);
        tvName.setText(event.name);
        setTextOrHide(tvSubtitle, subtitle());
        setTextOrHide(tvDate, dateText());
        setTextOrHide(tvTime, timeText());
        setTextOrHide(tvPlace, placeText());
        setTextOrHide(tvStatus, statusText());
        setTextOrHide(tvSeats, seatsText());
        // The participants line comes from the relationship and is hidden when there is none.
        setTextOrHide(tvParticipants, event.relationship != null ? event.relationship.userString : null);
        setTextOrHide(tvNote, event.note);
        if (!TextUtils.isEmpty(event.subText)) {
            tvSubText.setVisibility(View.VISIBLE);
            // subText holds HTML, so it is parsed rather than set as plain text.
            tvSubText.setText(Html.fromHtml(event.subText));
        } else {
            tvSubText.setVisibility(View.GONE);
        }

        String image = null;
        // The first resource with a file becomes the picture. The first icon was removed in
        // showEvent, so it can't be picked here.
        for (Resource resource : event.resources) {
            if (!TextUtils.isEmpty(resource.file)) {
                image = resource.file;
                break;
            }
        }
        if (image != null) {
            ivImage.setVisibility(View.VISIBLE);
            // The image is shrunk to 1024 by 720 only when it is larger; the launcher icon shows
            // while it loads.
            Picasso.get().load(image).resize(1024, 720).onlyScaleDown().placeholder(R.mipmap.ic_launcher).into(ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }

        Relationship relationship = event.relationship;
        // A null relationship or a null isSaved counts as not saved.
        boolean saved = relationship != null && isTrue(relationship.isSaved);
        btnSave.setText(saved ? R.string.eventdetail_unsave : R.string.eventdetail_save);

        String reserveLabel = reserveLabel();
        if (reserveLabel != null) {
            btnReserve.setVisibility(View.VISIBLE);
            btnReserve.setText(reserveLabel);
            // Disabled only when the user holds a reservation that the server marks as not
            // cancellable; a null canBeCancelled leaves it enabled.
            btnReserve.setEnabled(!(relationship != null && relationship.getIsReserved()
                    && Boolean.FALSE.equals(relationship.canBeCancelled)));
        } else {
            btnReserve.setVisibility(View.GONE);
        }
        btnEnroll.setVisibility(View.GONE);
        btnDirections.setVisibility(placeText() != null ? View.VISIBLE : View.GONE);
        // Shown when there is a top-level date or at least one occurrence, the same two sources
        // that putInCalendar reads.
        btnCalendar.setVisibility(TextUtils.isEmpty(event.date) && !hasOccurrences() ? View.GONE : View.VISIBLE);

        // Old date rows are removed on every render, so repeated renders don't stack them.
        llDates.removeAllViews();
        if (hasOccurrences()) {
            tvDatesTitle.setVisibility(View.VISIBLE);
            llDates.setVisibility(View.VISIBLE);
            // DateListAdapter serves only as a row factory. getView with a null convertView builds
            // a fresh row for each date, and each row goes straight into the LinearLayout. The
            // buttons on those rows call back into onReserve.
            DateListAdapter dateListAdapter = new DateListAdapter(getContext(), new ArrayList<>(event.getOccurrences()), this,
                    event.isShowDates(), isTrue(event.isReservation), event.category, event);
            for (int i = 0; i < dateListAdapter.getCount(); i++) {
                llDates.addView(dateListAdapter.getView(i, null, llDates));
            }
        } else {
            tvDatesTitle.setVisibility(View.GONE);
            llDates.setVisibility(View.GONE);
        }
    }

    /**
     * Protected so a subclass can show another subtitle.
     */
    protected String subtitle() {
        return event.subTitle;
    }

    private String dateText() {
        // Without a date the line is hidden. An empty end_date, or one equal to date, gives only
        // the start. Otherwise it gives "start - end", each converted from the
        // CommonUtils.YYYYMMDD pattern to CommonUtils.EEEEMMMDD.
        if (TextUtils.isEmpty(event.date)) {
            return null;
        }
        String start = CommonUtils.getStringFormat(event.date, CommonUtils.YYYYMMDD, CommonUtils.EEEEMMMDD);
        if (!TextUtils.isEmpty(event.getEnd_date()) && !event.getEnd_date().equals(event.date)) {
            String end = CommonUtils.getStringFormat(event.getEnd_date(), CommonUtils.YYYYMMDD, CommonUtils.EEEEMMMDD);
            return String.format("%s - %s", start, end);
        }
        return start;
    }

    private String timeText() {
        // Without an open time the line is hidden. Without a close time only the start shows;
        // otherwise "open - close", both converted from HHMM to HMMA.
        if (TextUtils.isEmpty(event.openTimeLocal)) {
            return null;
        }
        String start = CommonUtils.getStringFormat(event.openTimeLocal, CommonUtils.HHMM, CommonUtils.HMMA);
        if (TextUtils.isEmpty(event.closeTimeLocal)) {
            return start;
        }
        return String.format("%s - %s", start, CommonUtils.getStringFormat(event.closeTimeLocal, CommonUtils.HHMM, CommonUtils.HMMA));
    }

    private String placeText() {
        OPA place = event.places;
        // Name only gives the name and address only gives the address. Both give the name and then
        // the address on a second line. Neither gives null, which also hides the directions
        // button.
        if (place == null || (TextUtils.isEmpty(place.name) && TextUtils.isEmpty(place.address))) {
            return null;
        }
        if (TextUtils.isEmpty(place.address)) {
            return place.name;
        }
        return TextUtils.isEmpty(place.name) ? place.address : place.name + "\n" + place.address;
    }

    private String statusText() {
        Relationship relationship = event.relationship;
        if (relationship == null) {
            return null;
        }
        // Labels are added in a fixed order: reserved, waitlisted, claimed, saved, then at most
        // one subscription label. For example, reserved and saved give those two labels joined by
        // " · ".
        List<String> states = new ArrayList<>();
        if (relationship.getIsReserved()) {
            states.add(getString(R.string.eventdetail_status_reserved));
        }
        if (isTrue(relationship.isWaitListed)) {
            states.add(getString(R.string.str_tag_waitlisted));
        }
        if (isTrue(relationship.isClaimed)) {
            states.add(getString(R.string.eventdetail_status_claimed));
        }
        if (isTrue(relationship.isSaved)) {
            states.add(getString(R.string.eventdetail_status_saved));
        }
        // The subscription status is matched case-insensitively against string resources, so the
        // first match among active, pending and interested wins.
        if (getString(R.string.status_active).equalsIgnoreCase(relationship.subscriptionStatus)) {
            states.add(getString(R.string.eventdetail_status_subscribed));
        } else if (getString(R.string.status_pending).equalsIgnoreCase(relationship.subscriptionStatus)) {
            states.add(getString(R.string.eventdetail_status_pending));
        } else if (getString(R.string.interested).equalsIgnoreCase(relationship.subscriptionStatus)) {
            states.add(getString(R.string.eventdetail_status_interested));
        }
        return states.isEmpty() ? null : TextUtils.join(" · ", states);
    }

    private String seatsText() {
        // Only reservation events show seats. no_availability takes priority, and a limit comes
        // from a positive maxReservation or any max_spots. Without a limit, is_limited gives a
        // generic label; otherwise the line is hidden.
        if (!isTrue(event.isReservation)) {
            return null;
        }
        if (event.no_availability) {
            return getString(R.string.no_availability);
        }
        boolean hasLimit = (event.maxReservation != null && event.maxReservation > 0) || event.getMax_spots() != null;
        if (hasLimit) {
            return getString(R.string.eventdetail_seats_left, event.getReservationsLeft());
        }
        return event.is_limited ? getString(R.string.str_limited_availability) : null;
    }

    /**
     * The label of the reserve button for the event's state, or null when the event takes no reservation here
     */
    private String reserveLabel() {
        Relationship relationship = event.relationship;
        // The checks run in the same order as the branches of reserveEvent, so the click does what
        // the label says.
        if (!TextUtils.isEmpty(event.browserUrl) && !isTrue(event.isReservation)) {
            return getString(R.string.eventdetail_book_online);
        }
        if (isUnclaimedOffer()) {
            return getString(R.string.eventdetail_claim_offer);
        }
        // Events with dates get reserve buttons on each date row, so the main button shows only
        // for single events and the "multiday" category.
        if (!isTrue(event.isReservation) || (hasOccurrences() && !"multiday".equals(event.category))) {
            return null;
        }
        // Cancel is offered only when nothing is left to pay; a reserved event with payment still
        // due shows Reserve, which opens the reservation screen.
        if (!mustPay() && relationship != null && relationship.getIsReserved()) {
            return getString(R.string.eventdetail_cancel_reservation);
        }
        return getString(R.string.str_reserve);
    }

    private boolean isUnclaimedOffer() {
        Relationship relationship = event.relationship;
        // Only an explicit false counts as unclaimed; a null isClaimed, or an existing
        // reservation, does not.
        return "offer".equalsIgnoreCase(event.category) && relationship != null
                && Boolean.FALSE.equals(relationship.isClaimed) && !relationship.getIsReserved();
    }

    private boolean mustPay() {
        boolean isPaid = event.relationship != null && isTrue(event.relationship.isPaid);
        // Payment is due only when isPayment is true, amount is non-null and non-zero, and the
        // relationship isn't marked paid. For example, amount 0 means nothing to pay.
        return isTrue(event.isPayment) && event.amount != null && event.amount != 0 && !isPaid;
    }

    protected boolean hasOccurrences() {
        return event.getOccurrences() != null && !event.getOccurrences().isEmpty();
    }

    protected static boolean isTrue(Boolean value) {
        // Null counts as false.
        return value != null && value;
    }

    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Reserves the event (through the reservation screen), cancels its reservation, claims an offer or opens its
     * booking page, as the event's state asks
     */
    public void reserveEvent() {
        if (event == null) {
            return;
        }
        if (!TextUtils.isEmpty(event.browserUrl) && !isTrue(event.isReservation)) {
            String browserUrl = event.browserUrl;
            // A value without "http" anywhere gets the scheme prefixed, so Uri.parse yields a web
            // URI that ACTION_VIEW can open.
            if (!browserUrl.contains("http")) {
                browserUrl = "http://" + browserUrl;
            }
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)));
        } else if (isUnclaimedOffer()) {
            claimOffer();
        } else if (!mustPay() && event.relationship != null && event.relationship.getIsReserved()) {
            // Cancels the whole event with its own id; single dates are cancelled through
            // onReserve.
            cancelReservation(String.valueOf(eventId));
        } else {
            openReservation(String.valueOf(eventId));
        }
    }

    private void openReservation(String id) {
        // The id is passed both as a string and as eventId, together with the loaded event.
        final Fragment fragment = RecurringSearchFragment.newInstance(id, "", eventId, event);
        post(new Runnable() {
            @Override
            public void run() {
                pushFragment(fragment);
            }
        });
    }

    /**
     * Used for the whole event and for single dates; an answer about a date has another id, so
     * showEvent reloads this event.
     */
    protected void cancelReservation(String id) {
        FragmentActivity activity = parentActivity();
        activity.startIndicator();
        api().cancelEvent(id).enqueue(new ApiCallback<SingleEventResponse>(activity) {
            @Override
            public void onSuccess(SingleEventResponse response) {
                // The toast comes first, and then the answer is shown or triggers a reload.
                showMessage(response, R.string.eventdetail_reservation_cancelled);
                showEvent(response);
            }
        });
    }

    private void claimOffer() {
        FragmentActivity activity = parentActivity();
        activity.startIndicator();
        api().claimOffer(eventId).enqueue(new ApiCallback<SingleEventResponse>(activity) {
            @Override
            public void onSuccess(SingleEventResponse response) {
                showMessage(response, R.string.eventdetail_offer_claimed);
                showEvent(response);
            }
        });
    }

    private void toggleSave() {
        FragmentActivity activity = parentActivity();
        activity.startIndicator();
        // The toggle endpoints take a relative path and an empty JSON body; the answer carries the
        // updated event.
        api().toggleSaveEvent("events/" + eventId + "/toggle_save", new JsonObject())
                .enqueue(new ApiCallback<SingleEventResponse>(activity) {
                    @Override
                    public void onSuccess(SingleEventResponse response) {
                        showMessage(response, R.string.eventdetail_save_updated);
                        showEvent(response);
                    }
                });
    }

    private void toggleFollow() {
        FragmentActivity activity = parentActivity();
        activity.startIndicator();
        api().toggleFollowEvent("events/" + eventId + "/toggle_follow", new JsonObject())
                .enqueue(new ApiCallback<SingleEventResponse>(activity) {
                    @Override
                    public void onSuccess(SingleEventResponse response) {
                        showMessage(response, R.string.eventdetail_follow_updated);
                        showEvent(response);
                    }
                });
    }

    /**
     * Subscribes to the event or one of its dates: type is "enroll" or "interested"
     */
    protected void subscribe(String id, String type) {
        FragmentActivity activity = parentActivity();
        activity.startIndicator();
        // The type is put into the path as a query string; a date id here leads showEvent to
        // reload the whole event.
        api().subscribeEvent("events/" + id + "/subscription?type=" + type).enqueue(new ApiCallback<SingleEventResponse>(activity) {
            @Override
            public void onSuccess(SingleEventResponse response) {
                showMessage(response, R.string.eventdetail_subscription_updated);
                showEvent(response);
            }
        });
    }

    protected void cancelSubscription(String id) {
        FragmentActivity activity = parentActivity();
        activity.startIndicator();
        api().cancelSubscription(id).enqueue(new ApiCallback<SingleEventResponse>(activity) {
            @Override
            public void onSuccess(SingleEventResponse response) {
                showMessage(response, R.string.eventdetail_subscription_updated);
                showEvent(response);
            }
        });
    }

    private void showMessage(SingleEventResponse response, int defaultMessage) {
        // Returns silently when detached. The backend's message wins over the default string.
        if (getContext() == null) {
            return;
        }
        String message = response != null && !TextUtils.isEmpty(response.message) ? response.message : getString(defaultMessage);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the event's place in a maps app
     */
    public void openGoogleMap() {
        if (event == null || event.places == null) {
            return;
        }
        OPA place = event.places;
        // The name, URL-encoded in parentheses, follows the query as the map pin's label; an empty
        // name adds nothing.
        String label = TextUtils.isEmpty(place.name) ? "" : "(" + Uri.encode(place.name) + ")";
        Uri uri;
        // Coordinates take priority. With only an address, it becomes a search around geo:0,0;
        // with neither, a toast explains why nothing opens.
        if (place.latitude != null && place.longitude != null) {
            String location = place.latitude + "," + place.longitude;
            uri = Uri.parse("geo:" + location + "?q=" + location + label);
        } else if (!TextUtils.isEmpty(place.address)) {
            uri = Uri.parse("geo:0,0?q=" + Uri.encode(place.address));
        } else {
            Toast.makeText(getContext(), R.string.eventdetail_no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        startIntent(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the calendar app's new-event screen filled with the event (its first date when it has several)
     */
    public void putInCalendar() {
        if (event == null) {
            return;
        }
        String date = event.date;
        String endDate = event.getEnd_date();
        String open = event.openTimeLocal;
        String close = event.closeTimeLocal;
        // An event without its own date uses its first occurrence; endDate is cleared so the close
        // time falls on that same day.
        if (TextUtils.isEmpty(date) && hasOccurrences()) {
            Event.Occurrence occurrence = event.getOccurrences().get(0);
            date = occurrence.getDate();
            endDate = null;
            open = occurrence.getTime();
            close = occurrence.getCloseTime();
        }
        if (TextUtils.isEmpty(date)) {
            Toast.makeText(getContext(), R.string.eventdetail_no_date, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.name)
                .putExtra(CalendarContract.Events.DESCRIPTION, event.note)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, placeText());
        // A timed entry begins at date plus open time and ends at the last day plus close time.
        // For example, date D, end date E, open 09:00 and close 17:00 give D 09:00 to E 17:00; the
        // end is left out when the close time is missing or fails to parse.
        Date begin = TextUtils.isEmpty(open) ? null : CommonUtils.parseStringToDate(date + " " + open);
        if (begin != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTime());
            String lastDay = TextUtils.isEmpty(endDate) ? date : endDate;
            Date end = TextUtils.isEmpty(close) ? null : CommonUtils.parseStringToDate(lastDay + " " + close);
            if (end != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
            }
        } else {
            // With no open time, or one that fails to parse, it becomes an all-day entry at
            // midnight of the date. The all-day flag is set even when that day fails to parse.
            Date day = CommonUtils.parseStringToDate(date + " 00:00");
            if (day != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, day.getTime());
            }
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        }
        startIntent(intent);
    }

    private void startIntent(Intent intent) {
        try {
            // Without an app for the intent, a toast shows instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.eventdetail_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A date's button: reserve it, cancel its reservation, or set or remove a reminder for it
     */
    @Override
    public void onReserve(Event.Occurrence dateModel, int position, boolean isEnrollment, boolean isInterested, String buttonText) {
        // The action depends on the row's button label matched against string resources, so
        // DateListAdapter's labels must equal these exactly; any other text does nothing.
        if (getString(R.string.str_reserve).equals(buttonText)) {
            openReservation(dateModel.getId());
        } else if (getString(R.string.str_cancel).equals(buttonText)) {
            cancelReservation(dateModel.getId());
        } else if (getString(R.string.str_set_reminder).equals(buttonText)) {
            subscribe(dateModel.getId(), SUBSCRIPTION_INTERESTED);
        } else if (getString(R.string.str_remove_reminder).equals(buttonText)) {
            cancelSubscription(dateModel.getId());
        }
    }

    @Override
    public void onSmartButtonClick(SmartButtonModel.SmartButton button) {
        // Uses the runtime class name, so a subclass reports its own name to the handler.
        new SmartButtonEventHandler(getClass().getSimpleName(), getActivity(), button, this).handleEvents();
    }
}
