/*
 * Shows the bookable time slots of one park for one date, or the slots of one service at that
 * park, and lets the user reserve or cancel a slot from the list. The fragment's arguments decide
 * which endpoint is queried. The adapter's callbacks lead either to an option-selection screen, to
 * a payment dialog, or straight to a reservation request. Each successful reserve or cancel
 * reloads the slot list and shows a toast. The fields set in onCreateView (park data, date, ids,
 * service flag and price) are shared by every later step.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.PAReservationAdapter;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.ReservationModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the list adapter, which calls reserveParkbydate and
 * CancelReservationofPark when the user taps a slot.
 */
public class PAReservationFragment  extends BaseFragment implements
        PAReservationAdapter.Reserveparkbydate {

    private final String TAG = PAReservationFragment.class.getSimpleName();
    /**
     * Starts as an empty OPA and is replaced by the "data" argument; its reservation options and
     * price decide how a reservation proceeds.
     */
    OPA opa = new OPA();
    /**
     * Park id from the "id" argument; the reload after a reserve or cancel uses this field, not
     * the id passed to those calls.
     */
    private String pid;
    PAReservationAdapter mAdapter;
    RecyclerView recyclerView;
    ReservationModel reservationModel;
    private String date;
    private TextViewRegular tvNodata;
    private String sid;
    /**
     * Taken from "isService"; Bundle.getBoolean gives false when the key is missing, so the park
     * path is the default.
     */
    Boolean isService;
    /**
     * Read only when isService is true; amount is the service price shown in the payment dialog,
     * and zero skips payment.
     */
    private int amount, duration;
    public static String userid = "";

    /**
     * Sets no arguments. The caller must call setArguments with "data", "date", "id", "isService"
     * and, for services, "sid", "amount" and "duration"; otherwise no slots are requested.
     */
    public static PAReservationFragment newInstance() {
        PAReservationFragment fragment = new PAReservationFragment();
        return fragment;
    }

    public PAReservationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are copied into fields here, so they are in place before onViewCreated starts
        // the first request.
        Bundle bundle = getArguments();

        if (bundle != null) {
            opa = (OPA) bundle.getSerializable("data");
            date = bundle.getString("date");
            pid = bundle.getString("id");
            isService = bundle.getBoolean("isService");
            if (isService) {
                sid = bundle.getString("sid");
                amount = bundle.getInt("amount");
                duration = bundle.getInt("duration");
            }
        }

        return inflater.inflate(R.layout.fragment_pareservation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        tvNodata = view.findViewById(R.id.fragment_reservation_tv_nodata);
        // Hidden until a response comes back with no slots.
        tvNodata.setVisibility(View.GONE);

        // The request needs both date and pid, and the service path also needs sid; without them
        // the list stays empty and no message is shown.
        if (date != null && pid != null) {
            if (isService == false) {
                getDates(date, pid);
            } else {
                if (sid != null) {
                    getServiceDate(date, pid, sid);
                }

            }
        }
        ImageView ivBackFromDetails = view.findViewById(R.id.ivBackFromDetails);
        ivBackFromDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With back-stack entries it pops the top entry at once, then pops down to and
                // including the first entry; with none it leaves through popCalendarFragment.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                    getActivity().getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                } else {
                    popCalendarFragment();
                }
            }
        });
    }

    /**
     * Fetches the park's slots for the date. On success it builds a new adapter each time,
     * replacing any earlier one, and toggles between the list and the no-data text.
     */
    public void getDates(final String date, final String id) {
        final FragmentActivity activity;
        // Either host activity is used as a FragmentActivity for the callback and, elsewhere, for
        // the progress indicator.
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        ApiClient.getClient().create(ApiInterface.class)
                .getReservations(id, date)
                .enqueue(new ApiCallback<ReservationModel>(activity) {
                    @Override
                    public void onSuccess(final ReservationModel v) {

                        // For example, 3 slots show the list and hide the message; 0 slots hide
                        // the list and show the message.
                        if (v.getTimeSlots().size() > 0) {
                            // The adapter gets the pid field rather than the id parameter; every
                            // call in this class passes that same field.
                            mAdapter = new PAReservationAdapter(getActivity(), v, pid);
                            mAdapter.setListner(PAReservationFragment.this);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                            recyclerView.setAdapter(mAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            tvNodata.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            tvNodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Same as getDates, but asks the service time-slot endpoint with the service id; the list and
     * no-data handling match.
     */
    public void getServiceDate(final String date, final String id, String sid) {
        final FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        ApiClient.getClient().create(ApiInterface.class)
                .getServiceTimeSlots(id, date, sid)
                .enqueue(new ApiCallback<ReservationModel>(activity) {
                    @Override
                    public void onSuccess(final ReservationModel v) {

                        if (v.getTimeSlots().size() > 0) {
                            mAdapter = new PAReservationAdapter(getActivity(), v, pid);
                            mAdapter.setListner(PAReservationFragment.this);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                            recyclerView.setAdapter(mAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            tvNodata.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            tvNodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void reserveParkbydate(String pid, String slot_id, String spot_id) {
        // When the park offers reservation options, the user must pick them in
        // ParkReservationFragment first. It receives the park, slot, spot and OPA and replaces
        // this screen in the host's full-size container, with no back-stack entry added here.
        if (opa.getReservation_optionslist() != null && opa.getReservation_optionslist().size() > 0)
        {
            final Fragment fragment = ParkReservationFragment.newInstance(pid, slot_id, opa, spot_id);
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.replace(((FragmentActivity) getActivity()).getFullContainerId(), fragment, fragment.getClass().getSimpleName());
            transaction.commit();

        }else {
            // With no options, it goes on to the price check and the reservation.
            reservpark(pid,slot_id,spot_id);
        }

    }

    /**
     * Empty override; nothing happens on this callback.
     */
    @Override
    public void replacefragment() {
    }

    /**
     * Decides whether payment comes first. On the park path that depends on the OPA reservation
     * price; on the service path it depends on the amount argument.
     */
    private void reservpark(final String pid, final String slot_id, final String spot_id) {
        if(isService == false){

            // Any non-empty price other than the text "0" leads to the payment dialog. For
            // example, price "15" with option totals "5.5" gives 20.5, shown as 20.
            if (!TextUtils.isEmpty(opa.getReservation_price())
                    && !opa.getReservation_price().equalsIgnoreCase("0")) {
                // This local double hides the int field amount, which only the service branch
                // below uses.
                double amount = 0;
                if (opa.getReservation_optionslist() != null && opa.getReservation_optionslist().size() > 0) {
                    for (int i = 0; i < opa.getReservation_optionslist().size(); i++) {
                        // Null or empty option totals are skipped. A non-numeric total makes
                        // Double.parseDouble throw NumberFormatException, which nothing here
                        // catches.
                        if (opa.getReservation_optionslist().get(i).getTotalAmount() != null && !opa.getReservation_optionslist().get(i).getTotalAmount().equalsIgnoreCase("")) {
                            amount = amount + Double.parseDouble(opa.getReservation_optionslist().get(i).getTotalAmount().trim());
                        }
                    }
                }
                amount = (Double.parseDouble(opa.getReservation_price().trim()) + amount);
                PaymentFragment fragment = PaymentFragment.newInstance();
                // The cast drops the fraction, so 20.5 becomes 20 and 0.99 becomes 0.
                fragment.setAmount((int) amount);
                // The reservation request is sent only when the payment dialog calls back;
                // dismissing the dialog without that reserves nothing.
                fragment.setOnReserveClick(new PaymentFragment.OnReserveClick() {
                    @Override
                    public void onClick() {
                        reservepark( pid,  slot_id,spot_id);
                    }
                });

                // Shown with the child fragment manager, so the dialog belongs to this fragment.
                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
            } else {
                reservepark( pid,  slot_id,spot_id);
            }

        }else {
            // Uses the int field from the "amount" argument; a missing key gives 0, so the service
            // is booked without payment.
            if(amount != 0){
                PaymentFragment fragment = PaymentFragment.newInstance();
                fragment.setAmount((int) amount);
                fragment.setOnReserveClick(new PaymentFragment.OnReserveClick() {
                    @Override
                    public void onClick() {
                        reserveServicepark( pid,  slot_id,spot_id,sid);
                    }
                });

                fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());

            }else {
                reserveServicepark( pid,  slot_id,spot_id,sid);
            }
            Log.e("Reserve without price: ", "true");
        }

    }

    /**
     * Forwards the adapter's cancel callback unchanged.
     */
    @Override
    public void CancelReservationofPark(String pid, String slot_id, String spot_id) {
        cancelreservepark( pid,  slot_id,spot_id);
    }

    /**
     * Starts the host's progress indicator and posts a reservation for the park, the second
     * argument and the spot. On a success flag it reloads the park slots, passing that second
     * argument as the date, and shows a toast that depends on the returned state.
     */
    private void reservepark(final String pid, final String date, final String spot_id) {
        final FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        activity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class)
                .ReservePark(pid,date,spot_id)
                .enqueue(new ApiCallback<ResponseBody>(activity) {

                    @Override
                    public void onSuccess(ResponseBody v) {
                        try {
                            // ResponseBody.string reads the whole body and can be read only once,
                            // so the text is kept in a local for parsing.
                            String prodocResponse = v.string();
                            JSONObject productObject = new JSONObject(prodocResponse);
                            boolean success = productObject.getBoolean("success");
                            // If "success" is false, nothing is shown or reloaded. A missing key,
                            // malformed JSON or a read error is only printed by the catch blocks
                            // below.
                            if(success){
                                // The reload is started before the state is read, so the list
                                // refreshes even if the "reservation" object turns out to be
                                // malformed.
                                if (date != null && PAReservationFragment.this.pid != null) {
                                    getDates(date, PAReservationFragment.this.pid);
                                }
                                JSONObject reservationObject = productObject.getJSONObject("reservation");
                                String state = reservationObject.getString("state");
                                // A state of "approved", in any letter case, gives the approved
                                // message; any other state gives the general success message.
                                if(state.equalsIgnoreCase("approved")){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reservationApproved),Toast.LENGTH_SHORT).show();

                                }else {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reservationSucess),Toast.LENGTH_SHORT).show();

                                }
                            }

                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }



                });
    }

    /**
     * Posts a cancellation for the park, slot and spot without starting the progress indicator. On
     * success it reloads the matching slot list and shows the cancelled toast.
     */
    private void cancelreservepark(final String pid, final String date, final String spot_id) {
        final FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        ApiClient.getClient().create(ApiInterface.class)
                .CancelReservePark(pid,date,spot_id)
                .enqueue(new ApiCallback<ResponseBody>(activity) {

                    @Override
                    public void onSuccess(ResponseBody v) {
                        try {
                            String prodocResponse = v.string();
                            JSONObject productObject = new JSONObject(prodocResponse);

                            boolean success = productObject.getBoolean("success");
                            if(success){
                                // The park list is reloaded only when date and pid are set and
                                // this is not a service screen; every other case, including a null
                                // date, reloads service slots.
                                if (date != null && PAReservationFragment.this.pid != null && isService == false) {
                                    getDates(date, PAReservationFragment.this.pid);
                                }else {
                                    getServiceDate(date, PAReservationFragment.this.pid, sid);
                                }
                                Toast.makeText(activity, activity.getResources().getString(R.string.reservationCanceled),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Books a service slot. The service id goes in a Gson JSON body while park, date and slot go
     * as separate arguments; on success the service slots for the same sid are reloaded.
     */
    private void reserveServicepark(final String pid, final String date, final String slotid, final String sid) {
        final FragmentActivity activity;
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        } else {
            activity = (DetailActivity) getActivity();
        }
        final ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        // With sid "7", for example, the body sent is {"service_id":"7"}.
        jsonObject.addProperty("service_id",sid);
        ai.ReserveServicePark(pid, date, slotid, jsonObject )
                .enqueue(new ApiCallback<ResponseBody>(activity) {

                    @Override
                    public void onSuccess(ResponseBody v) {
                        try {
                            String prodocResponse = v.string();
                            JSONObject productObject = new JSONObject(prodocResponse);
                            boolean success = productObject.getBoolean("success");
                            if(success){
                                if (date != null && PAReservationFragment.this.pid != null) {
                                    // Reloads with the sid parameter, which matches the field
                                    // because reservpark passes the field in.
                                    getServiceDate(date, PAReservationFragment.this.pid, sid);
                                }
                                JSONObject reservationObject = productObject.getJSONObject("reservation");
                                String state = reservationObject.getString("state");
                                // Same state check as for park reservations: "approved" in any
                                // case gives the approved toast, anything else the general success
                                // toast.
                                if(state.equalsIgnoreCase("approved")){
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reservationApproved),Toast.LENGTH_SHORT).show();

                                }else {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.reservationSucess),Toast.LENGTH_SHORT).show();

                                }
                            }

                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }
}
