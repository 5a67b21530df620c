/*
 * Lets a user set quantities for a park's reservation options, review them and send the
 * reservation, going through a payment dialog when there is a price. The park id, date, time and
 * an OPA come in as arguments, and the OPA's options list is the state every step shares.
 * add_options builds count rows whose plus and minus buttons change each option's quantity and
 * totalAmount in place, and setConfirmData, reservpark and getReserveObject later read those
 * values back. Continue swaps the count step for a confirm step, and confirming either opens
 * PaymentFragment or reserves at once. Closing, or a successful reservation, zeroes the options
 * and replaces this screen with PAReservationFragment.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.Options;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewLight;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;
import com.quadazo.spanishpeaks.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows two steps in one layout, a count step and a confirm step, and switches between them only
 * by toggling view visibility, so no fragment transaction runs until the user leaves.
 */
public class ParkReservationFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "id";
    /**
     * Replacetoprevious reuses these same keys to build the arguments for PAReservationFragment,
     * but it passes on only the id, date and OPA, not the time.
     */
    private static final String ARG_PARAM2 = "date";
    private static final String ARG_PARAM3 = "data";
    private static final String ARG_PARAM4 = "time";
    /**
     * Set from the arguments in onCreate, and every later step reads or mutates its reservation
     * options list. The fragment therefore has to be built through newInstance before
     * onViewCreated runs.
     */
    private OPA opa;
    private String date, pid, time;
    private UserPreferences preferences;

    public ParkReservationFragment() {

    }

    /**
     * @param param1 Park id.
     * @param param2 Reservation date.
     * @param opa    Park data with its reservation options.
     * @param time   Reservation time.
     * @return A new instance of fragment ParkReservationFragment.
     */
    public static ParkReservationFragment newInstance(String param1, String param2, OPA opa, String time) {
        ParkReservationFragment fragment = new ParkReservationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM4, time);
        args.putSerializable(ARG_PARAM3, opa);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, opa, date, time and pid all stay null.
        Bundle bundle=getArguments();
        if(bundle!=null){
            opa=new OPA();
            opa=(OPA)bundle.getSerializable(ARG_PARAM3);
            date=bundle.getString(ARG_PARAM2);
            time=bundle.getString(ARG_PARAM4);
            pid=bundle.getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_park_reservation, container, false);

        return view;
    }

    /**
     * Views bound in onViewCreated. confirm_toolbar and ll_confirm_layout belong to the confirm
     * step, and contineue_toolbar and frame_container_counts belong to the count step. The click
     * handlers always show one pair and hide the other.
     */
    private RelativeLayout confirm_toolbar;
    private RelativeLayout contineue_toolbar;
    LinearLayout frame_container_confirm;
    LinearLayout frame_container_counts;
    private ImageView confirm_close,close;
    private TextViewRegular continue_reservation;
    private TextViewRegular txt_confirm_reservation;
    private LinearLayout ll_confirm_layout;
    private FrameLayout default_user_layout;
    private TextViewRegular user_name;
    private TextViewLight follower;
    private ImageView user_icon;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports this screen to the application's screen tracking under the name "Park
        // Reservation".
        RanchLifeApplication.getInstance().trackScreen(getActivity(), "Park Reservation");
        preferences = UserPreferences.getInstance();

        continue_reservation = view.findViewById(R.id.fragment_recurring_search_confirm_reservation);
        txt_confirm_reservation = view.findViewById(R.id.fragment_confirm_reservation);

        confirm_toolbar = view.findViewById(R.id.confirm_toolbar);
        contineue_toolbar = view.findViewById(R.id.contineue_toolbar);

        frame_container_counts = view.findViewById(R.id.frame_container_counts);
        frame_container_confirm = view.findViewById(R.id.frame_container_confirm);
        close = view.findViewById(R.id.fragment_recurring_search_close);
        confirm_close = view.findViewById(R.id.fragment_close);
        ll_confirm_layout = view.findViewById(R.id.ll_confirm_layout);
        default_user_layout = view.findViewById(R.id.default_user_layout);
        user_name = view.findViewById(R.id.user_name);
        follower = view.findViewById(R.id.follower);
        user_icon = view.findViewById(R.id.user_icon);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Replacetoprevious();
            }
        });

        continue_reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves to the confirm step and rebuilds its summary from the quantities the count
                // rows have set so far.
                contineue_toolbar.setVisibility(View.GONE);
                confirm_toolbar.setVisibility(View.VISIBLE);
                frame_container_counts.setVisibility(View.GONE);
                ll_confirm_layout.setVisibility(View.VISIBLE);
                setConfirmData(opa.getReservation_optionslist());

            }
        });

        confirm_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the count step. The quantities are kept, so going forward again shows
                // the same selection.
                contineue_toolbar.setVisibility(View.VISIBLE);
                confirm_toolbar.setVisibility(View.GONE);
                frame_container_counts.setVisibility(View.VISIBLE);
                ll_confirm_layout.setVisibility(View.GONE);
            }
        });

        setUserData();

        txt_confirm_reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               reservpark();
            }
        });
        // Builds the count rows last, after every view and listener above is bound. Building them
        // also raises each non-default option with a quantity below 1 to 1.
        add_options(opa.getReservation_optionslist());

    }

    /**
     * Clears the container first, so pressing Continue again does not stack duplicate rows. Only
     * non-default options with a positive quantity get a row, showing their type and "Count: n".
     * For example, quantities 1 and 0 produce one row.
     */
    private void setConfirmData(ArrayList<Options> confirm_options_list) {

        frame_container_confirm.removeAllViews();
        for (int i = 0; i < confirm_options_list.size(); i++) {

            final Options options = confirm_options_list.get(i);
            if (!options.isDefault()) {
                if (options.getQuantity() > 0) {
                    View view = LayoutInflater.from(getContext()).inflate(
                            R.layout.raw_park_reserve, null, false);

                    TextViewLight tv_count = view.findViewById(R.id.row_paconfirm_user_tv_count);
                    TextViewRegular tv_name = view.findViewById(R.id.row_paconfirm_tv_name);
                    ImageView img = view.findViewById(R.id.row_paconfirm_iv_icon);

                    tv_count.setText("Count: "+options.getQuantity());
                    tv_name.setText(options.getType());

                    frame_container_confirm.addView(view);

                }
            }
        }
    }

    private void setUserData() {

        // The picture is loaded only when a profile picture URL is stored. Picasso scales it down
        // to at most 512×512 (never up), crops it to a circle and shows a placeholder while
        // loading. Followers are shown as, for example, "12 Followers".
        user_name.setText(preferences.getName());
        if (!TextUtils.isEmpty(preferences.getProfilePicture())) {
            Picasso.get()
                    .load(String.format("%s", preferences.getProfilePicture()))
                    .resize(512, 512)
                    .onlyScaleDown()
                    .transform(new CircleTransform())
                    .config(Bitmap.Config.ARGB_8888)
                    .placeholder(R.drawable.ic_account_circle_black)
                    .into(user_icon);
        }
        follower.setText(preferences.getFollowers() + " Followers");
    }

    /**
     * Adds the totalAmount of every non-default option, skipping null or empty totals, then adds
     * the park's reservation price unless it is empty or "0".
     */
    private void reservpark() {
        double amount = 0.0;
        for (int i = 0; i < opa.getReservation_optionslist().size(); i++) {

            if (!opa.getReservation_optionslist().get(i).isDefault()) {
                if(opa.getReservation_optionslist().get(i).getTotalAmount() != null &&
                        !opa.getReservation_optionslist().get(i).getTotalAmount().equalsIgnoreCase("")) {
                    double costPerPork = Double.parseDouble(opa.getReservation_optionslist().get(i).getTotalAmount().trim());
                    amount += costPerPork;
                }
            }
        }

        // Example: option totals "25" and "10" plus a price of "5" give 40.0. The cast below then
        // hands 40 to PaymentFragment, dropping any fraction (12.5 would become 12).
        if (!TextUtils.isEmpty(opa.getReservation_price()) && !opa.getReservation_price().equalsIgnoreCase("0")) {
            amount +=  Double.parseDouble(opa.getReservation_price().trim());
        }

        // A zero sum skips the payment dialog and reserves straight away. Otherwise the
        // reservation runs only when the dialog's reserve callback fires, which happens after the
        // user has a primary card.
        if (amount != 0) {
            PaymentFragment paymentFragment = PaymentFragment.newInstance();
            paymentFragment.setAmount((int) amount);
            paymentFragment.setOnReserveClick(new PaymentFragment.OnReserveClick() {
                @Override
                public void onClick() {
                    reserve(pid, date, time,opa);
                }
            });
            paymentFragment.show(getChildFragmentManager(),paymentFragment.getClass().getSimpleName());
        } else {
            reserve(pid, date, time,opa);
            Log.e("Reserve without price: ", "true");
        }
    }

    /**
     * Resets the options before packing opa, so the next screen receives zero quantities and empty
     * totals for every non-default option. This screen is hidden and replaced in the host's full
     * container, which requires the host activity to be a FragmentActivity.
     */
    private void Replacetoprevious() {
        resetData();
        Fragment newFragment = PAReservationFragment.newInstance();

    Bundle args = new Bundle();
    args.putString(ARG_PARAM1,pid);
    args.putString(ARG_PARAM2,date);
    args.putSerializable(ARG_PARAM3,opa);
    newFragment.setArguments(args);
        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();

        transaction.hide(ParkReservationFragment.this);
        transaction.replace(((FragmentActivity) getActivity()).getFullContainerId(), newFragment, newFragment.getClass().getSimpleName());
        transaction.commit();

    }

    /**
     * Inflates one row per option. Default options show their count with no plus or minus buttons.
     * Non-default options are capped at a quantity of 1: plus only raises a quantity below 1 and
     * otherwise shows the max-reached toast, and minus only lowers a positive quantity.
     */
    private void add_options(final ArrayList<Options> optionslist) {
        frame_container_counts.removeAllViews();
        for (int i = 0; i < optionslist.size(); i++) {
           final TextViewRegular txtCount;
            final ImageView imgMinus;
            final ImageView imgPlus;
            // The click listeners capture this copy of the index and read the option from the list
            // each time, so they always see its current quantity.
            final int finalI = i;

            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_option_list, null, false);

            TextViewBold tv_tickettitle = view.findViewById(R.id.ticketTitle);
            txtCount = view.findViewById(R.id.txtCount);
            imgMinus = view.findViewById(R.id.imgMinus);
            imgPlus = view.findViewById(R.id.imgPlus);

            tv_tickettitle.setText(optionslist.get(i).getType());

            txtCount.setText(optionslist.get(i).getQuantity() + "");

            if (optionslist.get(i).isDefault()) {
                imgPlus.setVisibility(View.GONE);
                imgMinus.setVisibility(View.GONE);
            }
            else {
                imgPlus.setVisibility(View.VISIBLE);
                imgMinus.setVisibility(View.VISIBLE);

                // Pre-selects a non-default option when its row is built. For example, amount "25"
                // with quantity 0 becomes quantity 1 and totalAmount "25". The amount must be
                // whole-number text for Integer.parseInt.
                if ( optionslist.get(i).getQuantity() < 1) {
                    int qty=optionslist.get(i).getQuantity() + 1;
                    optionslist.get(i).setQuantity(qty);

                    if(optionslist.get(finalI).getAmount() != null &&
                            !optionslist.get(finalI).getAmount().equalsIgnoreCase("")) {
                        int totalAmount = Integer.parseInt(optionslist.get(finalI).getAmount()) * qty;
                        optionslist.get(finalI).setTotalAmount(String.valueOf(totalAmount));
                    }
                    txtCount.setText(qty + "");
                }
            }


            imgPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!optionslist.get(finalI).isDefault()) {
                        if (optionslist.get(finalI).getQuantity() < 1) {
                            int qty=optionslist.get(finalI).getQuantity() + 1;
                            optionslist.get(finalI).setQuantity(qty);
                            if(optionslist.get(finalI).getAmount() != null &&
                                    !optionslist.get(finalI).getAmount().equalsIgnoreCase("")) {
                                int totalAmount= Integer.parseInt(optionslist.get(finalI).getAmount()) * qty;
                                optionslist.get(finalI).setTotalAmount(String.valueOf(totalAmount));
                            }
                            txtCount.setText(qty + "");
                        } else {
                            Toast.makeText(getContext(), R.string.str_max_res_reached, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

            imgMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each change recomputes totalAmount as amount × new quantity. Lowering 1 to 0
                    // with amount "25" stores "0", which reservpark then adds as nothing.
                    if (!optionslist.get(finalI).isDefault() && optionslist.get(finalI).getQuantity() > 0) {
                        int qty=optionslist.get(finalI).getQuantity() - 1;
                        optionslist.get(finalI).setQuantity(qty);
                        if(optionslist.get(finalI).getAmount() != null &&
                                !optionslist.get(finalI).getAmount().equalsIgnoreCase("")) {
                            int totalAmount= Integer.parseInt(optionslist.get(finalI).getAmount()) * qty;
                            optionslist.get(finalI).setTotalAmount(String.valueOf(totalAmount));
                        }
                        txtCount.setText(qty + "");
                    }
                }
            });

            // Keeps opa pointing at the list the listeners mutate, so later reads in reservpark
            // and getReserveObject see the edited quantities.
            opa.setReservation_optionslist(optionslist);
            frame_container_counts.addView(view);

        }
    }

    @Override
    public void onClick(View view) {
        // Only the close view's id is handled here, routing it back to the previous screen like
        // its own listener does.
        switch (view.getId()) {
            case R.id.fragment_recurring_search_close:
                Replacetoprevious();
                break;
            default:
                break;
        }
    }
    /**
     * Builds a body of the form {"options": {type: quantity}} from the non-default options,
     * including those with quantity 0. If two options share a type, addProperty keeps the later
     * quantity.
     */
    public JsonObject getReserveObject(OPA opa) {
        JsonObject jsonObject = new JsonObject();

        JsonObject objectOptions = new JsonObject();
        for (int i = 0; i < opa.getReservation_optionslist().size(); i++) {
            if (!opa.getReservation_optionslist().get(i).isDefault()){
                objectOptions.addProperty(opa.getReservation_optionslist().get(i).getType(),opa.getReservation_optionslist().get(i).getQuantity());
            }
        }
        jsonObject.add("options",objectOptions);

        return jsonObject;

    }

    private void reserve(String pid,String date,String time, OPA obj) {
        // Requires the host activity to be a DetailActivity, which supplies the progress indicator
        // and serves as the callback's activity.
        final DetailActivity activity = (DetailActivity) getActivity();
        activity.startIndicator();

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.ReservePark(pid,date,time,getReserveObject(obj)).enqueue(new ApiCallback<ResponseBody>(activity) {

            @Override
            public void onSuccess(ResponseBody response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response.string());

                    // Only a body with "success" true is acted on: "approved" state shows the
                    // approval toast, and any other state shows the success toast. The fragment
                    // then leaves only while it is still attached and has its date and id.
                    // Unreadable or malformed JSON is just printed.
                    if (object.getBoolean("success")) {
                        if (object.getJSONObject("reservation").getString("state").equalsIgnoreCase("approved")) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.reservationApproved), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.reservationSucess), Toast.LENGTH_SHORT).show();
                        }

                        if(date!=null&& ParkReservationFragment.this.pid!=null && isAdded()) {
                            Replacetoprevious();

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
    * Clears the selection on non-default options only. Default options keep their quantities.
    */
   private void resetData() {
        for (int j = 0 ;j < opa.getReservation_optionslist().size(); j++) {
            if(!opa.getReservation_optionslist().get(j).isDefault()) {
                opa.getReservation_optionslist().get(j).setQuantity(0);
                opa.getReservation_optionslist().get(j).setTotalAmount("");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides a layout shared statically on FragmentActivity each time this screen comes to the
        // front.
        FragmentActivity.linearLayout.setVisibility(View.GONE);
    }
}
