/*
 * Lets the user build a reservation for an event or one of its occurrences by picking people,
 * setting a guest counter and per-ticket-type counts, reviewing the result and then submitting it.
 * onViewCreated wires everything: the adapter shows the shared list unFollowingUsers and receives
 * the picked list selectedUser, initCounter sets the limits, and add_Tickets adds a counter row
 * for each ticket type. Searches fill unFollowingUsers. The first tap on the header swaps it for a
 * confirmation list, and the second tap prices it with getAmount, shows PaymentFragment when a
 * charge applies and calls reserve. The static totalCount and maxAllowed are shared by every
 * counter handler and reset by initCounter.
 */
package com.quadazo.spanishpeaks.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.RecurringSearchAdapter;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.model.FollowingUser;
import com.quadazo.spanishpeaks.model.FollowingUsersResponse;
import com.quadazo.spanishpeaks.model.SingleEventResponse;
import com.quadazo.spanishpeaks.model.TicketSetting;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;
import com.quadazo.spanishpeaks.ui.FullLengthListView;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import net.alexandroid.utils.toaster.Toaster;

import retrofit2.Call;

/**
 * Also receives the adapter's edit callback through onBtnEditClicked.
 */
public class RecurringSearchFragment extends BaseFragment implements RecurringSearchAdapter.Listener {
    /**
     * Argument keys: param1 is the occurrence id used in initCounter and in the search and
     * reservation URLs, and param3 carries the serialized Event.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * True while the user is picking people and false on the confirmation list; the header and
     * close handlers each flip it.
     */
    boolean isSelectUserView = true;
    private EditText searchEditText;
    private FullLengthListView usersListView;
    private String mParam1;
    private String mParam2;
    private UserPreferences preferences;
    private RecurringSearchAdapter recurringSearchAdapter;
    private TextViewRegular textHeader, txtCount;
    private ImageView imgClose, imgPlus, imgMinus;
    private LinearLayout frame_container;
    private RelativeLayout relCount;
    private View viewLine;
    /**
     * The list the adapter displays. It holds search results while picking, and the logged-in
     * user, selected users, ticket rows and guest rows while confirming.
     */
    private ArrayList<FollowingUser> unFollowingUsers = new ArrayList<>();
    /**
     * Snapshot of the confirmed people taken when the header is first tapped; getAmount charges
     * one default ticket for each entry after index 0.
     */
    private ArrayList<FollowingUser> userForAmount = new ArrayList<>();
    /**
     * Users picked from search results; the same instance is passed to the adapter at
     * construction.
     */
    private ArrayList<FollowingUser> selectedUser = new ArrayList<>();
    /**
     * True means the close button pops this fragment; false means it returns from the confirmation
     * list to picking.
     */
    private boolean isImageClose = true;
    /**
     * counterCount starts at 1 for the logged-in user and each extra unit is an unnamed guest; the
     * displayed total adds selectedUser.size().
     */
    private int counterCount = 0,remainReservation=0;
    private Event event;
    /**
     * The latest search request, kept so the next search can cancel it before starting another.
     */
    private Call<FollowingUsersResponse> searchCall;


    /**
     * Static, so every instance and every counter-row click handler share them; initCounter resets
     * both when a view is created.
     */
    public static int totalCount = 1, maxAllowed = 0;

    public RecurringSearchFragment() {
        // Required empty public constructor
    }

    /**
     * eventId is not written to the arguments; only param1, param2 and the event are.
     */
    public static RecurringSearchFragment newInstance(String param1, String param2, int eventId, Event event) {
        RecurringSearchFragment fragment = new RecurringSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putSerializable(ARG_PARAM3, event);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If there are no arguments, event stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            event = (Event) getArguments().getSerializable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recurring_search, container, false);
    }

    /**
     * Hides the host action bar while this fragment is started and shows it again in onStop; both
     * casts require the host to be a FragmentActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        setTitle("");
        ((FragmentActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((FragmentActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * The adapter is created before initCounter because initCounter calls setSelectUserAllowed on
     * it, and the views are looked up first because initCounter writes txtCount.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof DetailActivity) {
            getActivity().findViewById(R.id.ivBackFromDetails).setVisibility(View.GONE);
        }
        RanchLifeApplication.getInstance().trackScreen(getActivity(), "Recurring Search View");
        recurringSearchAdapter = new RecurringSearchAdapter(getContext(), unFollowingUsers, selectedUser, this, true, event.category);
        preferences = UserPreferences.getInstance();
        searchEditText = view.findViewById(R.id.fragment_search_pa_edt_search);
        textHeader = view.findViewById(R.id.fragment_recurring_search_confirm_reservation);
        imgClose = view.findViewById(R.id.fragment_recurring_search_cross);
        txtCount = view.findViewById(R.id.txtCount);
        imgPlus = view.findViewById(R.id.imgPlus);
        imgMinus = view.findViewById(R.id.imgMinus);
        relCount = view.findViewById(R.id.relCount);
        viewLine = view.findViewById(R.id.viewLine);
        frame_container = view.findViewById(R.id.frame_container_counts);

        initCounter();

        usersListView = view.findViewById(R.id.fragment_un_following_listview);

        usersListView.setAdapter(recurringSearchAdapter);

        // For family events the box cannot take focus, so it works as a button: the click listener
        // set further down loads all family members instead of searching typed text.
        if (event != null && event.category != null && event.category.equalsIgnoreCase("family")) {
            searchEditText.setHint("Add a Family Member");
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);
        } else {
            searchEditText.setHint("Include a Neighbour");
        }

        if (event != null) {
            // Limit used by the ticket rows when maxAllowed is 0: max_spots first, then a non-zero
            // maxReservation, else 100. For example, null max_spots and maxReservation 8 give 8.
            int maxTicketAllowed = 100;
            if (event != null && event.getMax_spots() != null) {
                maxTicketAllowed = event.getMax_spots();
            } else if (event.getMaxReservation() != null && event.getMaxReservation() != 0) {
                maxTicketAllowed = event.getMaxReservation();
            }
            // Ticket counter rows are only built for non-family events.
            if (event.category == null || !event.category.equals("family"))
                add_Tickets(event.getTicket_settings(), maxTicketAllowed);
        }

        imgClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the confirmation list this rebuilds selectedUser from the rows shown there
                // and returns to picking. Rows with a non-zero id other than the logged-in user
                // are kept. The logged-in user's own row is kept only if it has an email, and the
                // row built by the header handler sets no email. Ticket and guest rows are built
                // without setId.
                if (!isImageClose) {
                    isImageClose = true;
                    textHeader.setText(getString(R.string.confirm_reservation));
                    searchEditText.setVisibility(View.VISIBLE);
                    recurringSearchAdapter.setIsConfirmed(true);
                    selectedUser.clear();
                    for (int i = 0; i < unFollowingUsers.size(); i++) {
                        if (unFollowingUsers.get(i).getId() != 0 && unFollowingUsers.get(i).getId() != preferences.getUserId()) {
                            selectedUser.add(unFollowingUsers.get(i));
                        } else if (unFollowingUsers.get(i).getEmail() != null && unFollowingUsers.get(i).getId() != 0 && unFollowingUsers.get(i).getId() == preferences.getUserId()) {
                            selectedUser.add(unFollowingUsers.get(i));
                        }
                    }
                    // The confirmation rows are cleared, so the list stays empty until a new
                    // search fills it.
                    unFollowingUsers.clear();
                    recurringSearchAdapter.notifyDataSetChanged();

                    isSelectUserView = !isSelectUserView;
                    relCount.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                    frame_container.setVisibility(View.VISIBLE);
                    // The counter shows guests plus picked people; for example, counterCount 2
                    // with 3 selected shows 5.
                    txtCount.setText(String.valueOf(counterCount + selectedUser.size()));
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Both buttons pass isAdd true, so changeCount treats them as direct counter presses and
        // not as an adapter edit.
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCount(true, true);
            }
        });

        imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCount(false, true);
            }
        });


        textHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First tap: turns the picks into the confirmation list. Second tap, in the else
                // branch: prices the reservation and reserves.
                if (isSelectUserView) {
                    try {
                        CommonUtils.hideSoftInput(getView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (recurringSearchAdapter != null) {
                        preferences = UserPreferences.getInstance();
                        // Row for the logged-in user built from stored preferences; in non-family
                        // events it is inserted at index 0 of both lists.
                        FollowingUser logedInUser = new FollowingUser();
                        logedInUser.setConfirmed(true);
                        logedInUser.setFollowed(true);
                        logedInUser.setId(preferences.getUserId());
                        logedInUser.setFirstName(preferences.getName());
                        logedInUser.setLastName(preferences.getSurname());
                        logedInUser.setFollowers(preferences.getFollowers());
                        logedInUser.setPicture(preferences.getProfilePicture());
                        logedInUser.setUserType("default_user");

                        unFollowingUsers.clear();
                        userForAmount.clear();
                        // Family reservations list only the selected members, with no self row,
                        // ticket rows or guest rows.
                        if (event.category != null && event.category.equals("family")) {
                            unFollowingUsers.addAll(selectedUser);
                            userForAmount.addAll(selectedUser);
                            selectedUser.clear();
                        } else {
                            unFollowingUsers.addAll(selectedUser);
                            userForAmount.addAll(selectedUser);
                            selectedUser.clear();

                            unFollowingUsers.add(0, logedInUser);
                            userForAmount.add(0, logedInUser);

                            // One row per ticket setting: the type goes in the first name, the
                            // chosen count goes in the followers field, and setTicket marks it for
                            // the adapter.
                            for (int i = 0; i < event.getTicket_settings().size(); i++) {

                                FollowingUser ticketObj = new FollowingUser();
                                ticketObj.setFirstName(event.getTicket_settings().get(i).getType());
                                ticketObj.setLastName("");
                                ticketObj.setFollowers(event.getTicket_settings().get(i).getCount());
                                ticketObj.setFollowed(true);
                                ticketObj.setTicket(true);

                                unFollowingUsers.add(ticketObj);
                            }

                            // counterCount includes the logged-in user, so counterCount 3 adds 2
                            // guest rows, each with followers set to -1.
                            for (int i = 0; i < counterCount-1; i++) {
                                FollowingUser guestObject = new FollowingUser();
                                guestObject.setFirstName("Guest");
                                guestObject.setLastName("");
                                guestObject.setFollowers(-1);
                                guestObject.setFollowed(true);
                                unFollowingUsers.add(guestObject);
                            }
                        }

                        // Only the family branch can leave the list empty, because the other
                        // branch always adds the self row.
                        if (unFollowingUsers.size() == 0) {
                            Toast.makeText(getActivity(), "Please select your family member", Toast.LENGTH_SHORT).show();
                        } else {
                            // Switches to the confirmation view: the search box, counter and
                            // ticket rows are hidden and the close button now leads back to
                            // picking.
                            isImageClose = false;
                            searchEditText.setVisibility(View.GONE);
                            textHeader.setText("Confirm Reservation");
                            recurringSearchAdapter.setIsConfirmed(false);
                            recurringSearchAdapter.notifyDataSetChanged();
                            relCount.setVisibility(View.GONE);
                            frame_container.setVisibility(View.GONE);
                            viewLine.setVisibility(View.GONE);
                            isSelectUserView = !isSelectUserView;
                        }
                    }

                } else {
                    try {
                        CommonUtils.hideSoftInput(getView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null isPayment or isPaid counts as false.
                    boolean isPayment = event.isPayment != null ? event.isPayment : false;
                    boolean isPaid = event.relationship != null && event.relationship.isPaid != null ? event.relationship.isPaid : false;

                    // Paid events that still owe a non-zero amount always open the payment sheet
                    // with the getAmount total; reserve runs only when that sheet reports its
                    // reserve click.
                    if (isPayment && event.amount != 0 && !isPaid) {

                        int count = 0;
                        for (int i = 0; i < unFollowingUsers.size(); i++) {
                            if (unFollowingUsers.get(i).getId() != 0 && unFollowingUsers.get(i).getId() != preferences.getUserId())
                                count++;
                        }
                        //for guest
                        if (counterCount-1 > 0) {
                            for (int k = 0; k < counterCount-1;k++) {
                                count++;
                            }
                        }

                        int sum = getAmount(event.getTicket_settings());

                        PaymentFragment paymentFragment = PaymentFragment.newInstance();
                        paymentFragment.setAmount(sum);
                        paymentFragment.setOnReserveClick(new PaymentFragment.OnReserveClick() {
                            @Override
                            public void onClick() {
                                reserve();
                            }
                        });
                        paymentFragment.show(getChildFragmentManager(), paymentFragment.getClass().getSimpleName());

                    } else {
                        // Events that are not flagged for payment still open the payment sheet if
                        // their ticket settings total a non-zero amount. With no ticket settings,
                        // or a zero total, the reservation is sent at once.
                        if (event.ticket_settings != null && !event.ticket_settings.isEmpty()) {

                            final int sum = getAmount(event.getTicket_settings());
                            if (sum != 0) {
                                PaymentFragment paymentFragment = PaymentFragment.newInstance();
                                paymentFragment.setAmount(sum);
                                paymentFragment.setOnReserveClick(new PaymentFragment.OnReserveClick() {
                                    @Override
                                    public void onClick() {
                                        reserve();
                                    }
                                });
                                paymentFragment.show(getChildFragmentManager(), paymentFragment.getClass().getSimpleName());
                            } else {
                                reserve();
                            }
                        } else {
                            reserve();
                        }
                    }
                }


            }
        });

        // For family events the text passed to searchUser does not reach the request, because the
        // family branch calls getAllFamilyMember with no query.
        if (event.category != null && event.category.equals("family")) {
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchUser("family");
                }
            });
        } else {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Searches only after at least three characters, so "ab" sends nothing and
                    // "abc" does. Each later keystroke starts a new request, and searchUser
                    // cancels the previous one.
                    if (!TextUtils.isEmpty(charSequence) && charSequence.length() > 2) {
                        searchUser(charSequence.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * Adds each ticket type's price times its chosen count, then adds the default type's price
     * once for every entry in userForAmount after the first. An empty or null amount counts as 0,
     * and any other amount must parse as an integer or parseInt throws. For example, Adult 10 × 2
     * plus Child 5 × 1, with three entries and Adult as the default, gives 20 + 5 + 2 × 10 = 45.
     */
    private int getAmount(List<TicketSetting> ticketSettings) {


        int sum = 0;

        int[] amountToPay = new int[ticketSettings.size() + selectedUser.size()];

        for (int i = 0; i < ticketSettings.size(); i++) {

            int amount = ticketSettings.get(i).getAmount() != null && !ticketSettings.get(i).getAmount().equalsIgnoreCase("") ? Integer.parseInt(ticketSettings.get(i).getAmount()) : 0;
            amountToPay[i] = amount;
            sum += amount * ticketSettings.get(i).getCount();

        }
        // Every selected user besides the logged-in one pays the default ticket price
        int amount = 0;
        // If no setting is marked as the default, the inner loop finds nothing and no per-person
        // charge is added.
        for (int j = 0; j < userForAmount.size() - 1; j++) {
            for (int i = 0; i < ticketSettings.size(); i++) {

                if (ticketSettings.get(i).isIs_default()) {
                    amount += ticketSettings.get(i).getAmount() != null && !ticketSettings.get(i).getAmount().equalsIgnoreCase("") ? Integer.parseInt(ticketSettings.get(i).getAmount()) : 0;
                    break;
                }
            }

        }
        sum += amount;
        return sum;
    }

    /**
     * Sets maxAllowed from the occurrence whose id equals mParam1, or from the event itself when
     * it has no occurrences. The order is max spots first, then a non-zero reservation count or
     * maxReservation, and otherwise 100. counterCount always restarts at 1. remainReservation
     * comes from reservationsLeft.
     */
    private void initCounter() {

        totalCount = 1;
        maxAllowed = 0;
        Event.Occurrence occurrence = null;
        if (event.getOccurrences() != null) {
            if (event != null) {
                if (!TextUtils.isEmpty(mParam1)) {
                    for (Event.Occurrence occurrences : event.getOccurrences()) {
                        // A blank mParam1 skips the search and leaves occurrence null, so the
                        // limit falls back to 100.
                        if (occurrences.getId().equals(mParam1)) {
                            occurrence = occurrences;
                            break;
                        }
                    }
                }
            }

            if (occurrence != null && occurrence.getMaxSpots() != null) {
                maxAllowed = occurrence.getMaxSpots();
                counterCount = 1;
                txtCount.setText(String.valueOf(counterCount));


            } else {
                if (occurrence != null && occurrence.getReservationsCount() != null && occurrence.getReservationsCount() != 0) {
                    maxAllowed = occurrence.getReservationsCount();

                } else {
                    maxAllowed = 100;
                }
                counterCount = 1;
                txtCount.setText(String.valueOf(counterCount));
            }
            if (occurrence != null && occurrence.getReservationsLeft() != null)
            remainReservation= occurrence.getReservationsLeft();
        } else {
            if (event != null && event.getMax_spots() != null) {
                maxAllowed = event.getMax_spots();
                counterCount = 1;
                txtCount.setText(String.valueOf(counterCount));
            } else {
                if (event != null && event.getMaxReservation() != null && event.getMaxReservation() != 0) {
                    maxAllowed = event.getMaxReservation();
                } else {
                    maxAllowed = 100;
                }

                counterCount = 1;
                txtCount.setText(String.valueOf(counterCount));
            }

            remainReservation= event.getReservationsLeft();
        }

        // Picking more people is allowed only while guests plus picks stay below the limit; with
        // maxAllowed 1, 1 + 0 < 1 is false, so picking is disabled.
        if (counterCount + selectedUser.size() < maxAllowed) {
            recurringSearchAdapter.setSelectUserAllowed(true);
        } else {
            recurringSearchAdapter.setSelectUserAllowed(false);
        }
    }

    /**
     * isIncrement is true for plus, and isAdd is false only when the adapter reports an edit. Plus
     * adds a guest if there is room. An adapter edit removes a guest, but never below 1. Minus,
     * while the display shows more than 1, removes a guest, or the last pick if only the user is
     * left. Plus at the limit with a display above 1 shows the limit toast.
     */
    private void changeCount(boolean isIncrement, boolean isAdd) {
        if (isIncrement && counterCount + selectedUser.size() < maxAllowed) {
            ++counterCount;
            txtCount.setText(String.valueOf(counterCount + selectedUser.size()));
        } else if (!isAdd) {
            if (counterCount - 1 > 0) {
                --counterCount;
            }
            txtCount.setText(String.valueOf(counterCount + selectedUser.size()));


        } else if (isIncrement == false && Integer.parseInt(txtCount.getText().toString()) > 1) {
            if (counterCount - 1 > 0) {
                --counterCount;
                txtCount.setText(String.valueOf(counterCount + selectedUser.size()));
            } else if (selectedUser.size() > 0) {
                selectedUser.remove(selectedUser.size() - 1);
                txtCount.setText(String.valueOf(counterCount + selectedUser.size()));
            }
        } else if (Integer.parseInt(txtCount.getText().toString()) > 1) {
            Toast.makeText(getActivity(), R.string.str_max_res_reached, Toast.LENGTH_SHORT).show();
        }
        // Recomputes whether picking is allowed. The first test lets a guest slot be swapped for a
        // person: with maxAllowed 3, counterCount 3 and no picks, 2 + 0 < 3 keeps picking enabled
        // even though 3 + 0 is not below 3.
        if (counterCount - 1 > 0 && counterCount - 1 + selectedUser.size() < maxAllowed) {
            recurringSearchAdapter.setSelectUserAllowed(true);
        } else if (counterCount + selectedUser.size() < maxAllowed) {
            recurringSearchAdapter.setSelectUserAllowed(true);
        } else {
            recurringSearchAdapter.setSelectUserAllowed(false);
        }

    }

    /**
     * The host must be a MainActivity or a DetailActivity for these casts to succeed. The request
     * body has two parts: guest_ids holds every row with a non-zero id other than the logged-in
     * user, and spots maps each ticket type to its count, e.g.
     * {"guest_ids":[12,15],"spots":{"Adult":2}}. The body is posted to
     * events/<param1>/reservation.
     */
    private void reserve() {
        FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        activity.startIndicator();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            JsonObject jobject = new JsonObject();
            JsonArray jsonGuestIds = new JsonArray();
            for (int i = 0; i < unFollowingUsers.size(); i++) {
                FollowingUser followingUser = unFollowingUsers.get(i);
                if (followingUser.getId() != 0 && followingUser.getId() != preferences.getUserId()) {
                    jsonGuestIds.add(followingUser.getId());
                }
            }
            jobject.add("guest_ids", jsonGuestIds);

            JsonObject jsonSpotsIds = new JsonObject();
            for (int i = 0; i < event.getTicket_settings().size(); i++) {
                jsonSpotsIds.addProperty(event.getTicket_settings().get(i).getType(), event.getTicket_settings().get(i).getCount());
            }
            jobject.add("spots", jsonSpotsIds);


            String url = "events/" + mParam1 + "/reservation";
            Call<SingleEventResponse> call = apiService.reserveEvent(url, jobject);
            call.enqueue(new ApiCallback<SingleEventResponse>(activity) {
                @Override
                public void onSuccess(SingleEventResponse responseSingleEvent) {
                    // Replaces the held event with the one returned, so showConfirmationMessage
                    // reads the updated relationship.
                    if (responseSingleEvent.events != null) {
                        event = responseSingleEvent.events;
                        showConfirmationMessage();
                    }
                }

                @Override
                public void onFailure(Call<SingleEventResponse> call, Throwable t) {
                    // After the base failure handling, it walks the back stack: a ChatFragment
                    // entry pops to the root and any other entry pops one fragment.
                    super.onFailure(call, t);
                    for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        if (getActivity().getSupportFragmentManager().findFragmentById(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getId()) instanceof ChatFragment) {
                            popToRootFragment();
                        } else {
                            popFragment();
                        }
                    }
                }
            });


        } catch (Exception e) {
            // Any exception while building or sending the request is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Shows the confirmation and unwinds the back stack the same way the failure handler does, but
     * only when the returned event has a relationship.
     */
    private void showConfirmationMessage() {

        if (event.relationship != null) {
            Toaster.showToast(getContext(), "Your reservation and any applicable fees have been confirmed. Please see the Home feed for details on your reservation.", 500, 5000);
            for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                if (getActivity().getSupportFragmentManager().findFragmentById(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getId()) instanceof ChatFragment) {
                    popToRootFragment();
                } else {
                    popFragment();
                }
            }
        }
    }

    /**
     * Cancels the previous request, clears the shown results and disables the header until this
     * one finishes, so the first header tap cannot act on a half-filled list.
     */
    private void searchUser(CharSequence charSequence) {
        FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }

        try {
            CommonUtils.hideSoftInput(getView());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        if (searchCall != null)
            searchCall.cancel();
        if (unFollowingUsers.size() > 0)
            unFollowingUsers.clear();

        textHeader.setEnabled(false);
        Call<FollowingUsersResponse> call;

        // Chooses the endpoint: family events load all family members, multiday events and events
        // without occurrences use the event search, and events with occurrences use the user
        // search. Both searches take the query and param1.
        if (event.category != null && event.category.equalsIgnoreCase("family")) {
            call = apiService.getAllFamilyMember();
        } else if (event.category != null && event.category.equalsIgnoreCase("multiday")) {
            call = apiService.getSearchUsersevents(charSequence.toString(), mParam1);
        } else if (event.getOccurrences() != null) {
            call = apiService.getSearchUsers(charSequence.toString(), mParam1);
        } else {
            call = apiService.getSearchUsersevents(charSequence.toString(), mParam1);
        }

        searchCall = call;
        call.enqueue(new ApiCallback<FollowingUsersResponse>(activity) {
            @Override
            public void onSuccess(FollowingUsersResponse followingUsersResponse) {
                try {
                    // Drops results whose id is already picked; with picked ids 4 and 9 and
                    // results 4, 7 and 9, only 7 is shown.
                    unFollowingUsers.addAll(followingUsersResponse.users);
                    if (selectedUser.isEmpty()) {
                        recurringSearchAdapter.notifyDataSetChanged();
                    } else {
                        ArrayList<FollowingUser> allFollowingUser = new ArrayList<>();
                        allFollowingUser.addAll(unFollowingUsers);
                        unFollowingUsers.clear();
                        ArrayList<Integer> selectedUserIds = new ArrayList<>();
                        for (int i = 0; i < selectedUser.size(); i++) {
                            selectedUserIds.add(selectedUser.get(i).getId());
                        }
                        for (int i = 0; i < allFollowingUser.size(); i++) {
                            FollowingUser userObj = allFollowingUser.get(i);
                            if (!selectedUserIds.contains(userObj.getId())) {
                                unFollowingUsers.add(userObj);
                            }
                        }

                        recurringSearchAdapter.notifyDataSetChanged();
                    }
                    textHeader.setEnabled(true);
                } catch (Exception e) {
                    // A failure inside the handler still re-enables the header, so the screen is
                    // not left stuck.
                    textHeader.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<FollowingUsersResponse> call, Throwable t) {
                // A cancelled call leaves the header disabled because the newer request that
                // replaced it will enable it when it finishes.
                if (!call.isCanceled())
                    textHeader.setEnabled(true);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.dismissKeyboard(getActivity());
    }

    /**
     * Clearing the text fires the watcher with empty text, which starts no search. While picking,
     * a guest is removed, never below 1, and the display is refreshed with the current number of
     * picks.
     */
    @Override
    public void onBtnEditClicked(FollowingUser followingUser, boolean isSelected) {
        try {
            searchEditText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSelectUserView) {
            changeCount(false, false);
        }
    }

    /**
     * totalCount starts from the adapter's total plus every setting's count. Default types are
     * laid out first and the others after them. Each row's plus and minus write the new count back
     * into its TicketSetting, which getAmount and reserve read later.
     */
    private void add_Tickets(List<TicketSetting> ticketSettingsNew, int maxTicketAllowed) {
        totalCount = recurringSearchAdapter.getTotalCount();
        for (int i = 0; i < ticketSettingsNew.size(); i++) {
            totalCount = totalCount + ticketSettingsNew.get(i).getCount();

            if (ticketSettingsNew.get(i).isIs_default()) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_ticket_list, null, false);
                final TextViewBold txtTitle = view.findViewById(R.id.ticketTitle);
                final TextViewRegular txtCount = view.findViewById(R.id.txtCount);
                final ImageView imgPlus = view.findViewById(R.id.imgPlus);
                final ImageView imgMinus = view.findViewById(R.id.imgMinus);
                txtTitle.setText(ticketSettingsNew.get(i).getType());
                // The default type starts one above its stored count and saves it back, so a
                // stored 0 becomes 1, the logged-in user's own ticket.
                txtCount.setText(ticketSettingsNew.get(i).getCount() + 1 + "");

                int count = Integer.parseInt(txtCount.getText().toString());
                ticketSettingsNew.get(i).setCount(count);

                final int finalIndex = i;
                imgPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        totalCount = recurringSearchAdapter.getTotalCount();
                        int count = Integer.parseInt(txtCount.getText().toString());

                        // When maxAllowed is 0 the limit falls back to the event-level
                        // maxTicketAllowed computed in onViewCreated.
                        if (maxAllowed == 0 && maxTicketAllowed != 0) {
                            maxAllowed = maxTicketAllowed;
                        }
                        // The adapter's total is re-read on each click; with an adapter total of 4
                        // and maxAllowed 4, the count stays the same and the toast appears.
                        if (totalCount < maxAllowed) {
                            count++;
                            totalCount++;
                        } else {
                            Toast.makeText(getActivity(), R.string.str_max_res_reached, Toast.LENGTH_SHORT).show();
                        }

                        ticketSettingsNew.get(finalIndex).setCount(count);
                        txtCount.setText(count + "");
                    }
                });

                imgMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        totalCount = recurringSearchAdapter.getTotalCount();
                        int count = Integer.parseInt(txtCount.getText().toString());
                        // The default type never goes below 1, so the logged-in user's ticket
                        // stays in place.
                        if (count > 1) {
                            count--;
                            totalCount--;
                        }
                        ticketSettingsNew.get(finalIndex).setCount(count);
                        txtCount.setText(count + "");
                    }
                });
                frame_container.addView(view);
            }
        }

        for (int i = 0; i < ticketSettingsNew.size(); i++) {
            if (!ticketSettingsNew.get(i).isIs_default()) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_ticket_list, null, false);
                final TextViewBold txtTitle = view.findViewById(R.id.ticketTitle);
                final TextViewRegular txtCount = view.findViewById(R.id.txtCount);
                final ImageView imgPlus = view.findViewById(R.id.imgPlus);
                final ImageView imgMinus = view.findViewById(R.id.imgMinus);
                txtTitle.setText(ticketSettingsNew.get(i).getType());
                txtCount.setText(ticketSettingsNew.get(i).getCount() + "");

                final int finalIndex = i;
                imgPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        totalCount = recurringSearchAdapter.getTotalCount();
                        int count = Integer.parseInt(txtCount.getText().toString());

                        if (maxAllowed == 0 && maxTicketAllowed != 0) {
                            maxAllowed = maxTicketAllowed;
                        }
                        if (totalCount < maxAllowed) {
                            count++;
                            totalCount++;
                        } else {
                            Toast.makeText(getActivity(), R.string.str_max_res_reached, Toast.LENGTH_SHORT).show();
                        }

                        ticketSettingsNew.get(finalIndex).setCount(count);
                        txtCount.setText(count + "");
                    }
                });

                imgMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Other types may go down to 0. This handler does not re-read the adapter
                        // total before decrementing totalCount.
                        int count = Integer.parseInt(txtCount.getText().toString());
                        if (count > 0) {
                            count--;
                            totalCount--;
                        }
                        ticketSettingsNew.get(finalIndex).setCount(count);
                        txtCount.setText(count + "");
                    }
                });
                frame_container.addView(view);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the host's static layout whenever this fragment resumes.
        FragmentActivity.linearLayout.setVisibility(View.VISIBLE);
        setTitle("");
    }

}
