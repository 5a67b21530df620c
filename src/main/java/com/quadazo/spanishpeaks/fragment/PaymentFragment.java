/*
 * Shows a dialog with the amount to charge and the user's primary card, then lets the user either
 * confirm through a caller-supplied callback or go and add a card. The caller sets the amount, the
 * callback and the button style before the dialog is shown. After inflation, retrieveCards puts
 * the dialog in a "no card" state and fetches the card list, switching to the amount-and-card view
 * only when a primary card is found. Without a card, the button opens SettingFragment and
 * registers a listener on the host activity that shows this dialog again once a card arrives.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.model.CardModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;

import java.util.Locale;

import retrofit2.Call;

/**
 * Can only be closed through its close icon or its button, because onCreateDialog disables
 * cancelling by the back button and by touches outside.
 */
public class PaymentFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "PaymentFragment";
    private TextView amountTextView;
    private TextView sourceTextView;
    private LinearLayout amountLayout;
    private LinearLayout sourceLayout;
    private Button reserveButton;
    private TextView noCardTextView;
    private OnReserveClick onReserveClick;
    /**
     * True labels the confirm button "Pay", false labels it "Reserve". It must be set before
     * onViewCreated and before the card list returns to take effect.
     */
    private boolean smartbuttondialog;
    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    /**
     * True only while a primary card is displayed. It decides whether the button confirms or sends
     * the user to add a card.
     */
    private boolean isCardAdded = false;
    /**
     * Shown divided by 100 as dollars. For example, 2500 displays as "$25.00".
     */
    private int amount = 0;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOnReserveClick(OnReserveClick onReserveClick) {
        this.onReserveClick = onReserveClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which is why
        // it is done here rather than later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onResume() {
        // Stretches the dialog to the full screen width and wraps its height. This is applied on
        // every resume, before super.onResume().
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView close = view.findViewById(R.id.fragment_payment_iv_close);
        reserveButton = view.findViewById(R.id.fragment_payment_btn_reserve);
        noCardTextView = view.findViewById(R.id.fragment_payment_tv_no_payment);
        amountTextView = view.findViewById(R.id.fragment_payment_tv_amount);
        sourceTextView = view.findViewById(R.id.fragment_payment_tv_source);
        amountLayout = view.findViewById(R.id.fragment_payment_ll_amount);
        sourceLayout = view.findViewById(R.id.fragment_payment_ll_source);

        if(!smartbuttondialog) {
            reserveButton.setText("Reserve");
        }else{
            reserveButton.setText("Pay");
        }
        reserveButton.setOnClickListener(this);
        close.setOnClickListener(this);

        retrieveCards();
    }

    public void retrieveCards() {
        final FragmentActivity parentActivity;
        // Any host other than MainActivity is cast to DetailActivity. Either way it is used as a
        // FragmentActivity for the progress indicator.
        if (getActivity() instanceof MainActivity) {
            parentActivity = (MainActivity) getActivity();
        } else {
            parentActivity = (DetailActivity) getActivity();
        }
        parentActivity.startIndicator();

        // Starts from the "no card" state, so if the request fails or reports no success the
        // button stays "Setup Payment Method".
        isCardAdded = false;
        noCardTextView.setVisibility( View.VISIBLE);
        amountLayout.setVisibility(View.GONE);
        sourceLayout.setVisibility(View.GONE);
        reserveButton.setText("Setup Payment Method");

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.getSquareCardList().enqueue(new ApiCallback<CardModel>(parentActivity) {

            @Override
            public void onSuccess(CardModel cardModel) {
                parentActivity.stopIndicator();
                if (cardModel.getSuccess()) {
                    if (cardModel.getCards().size() > 0) {

                        // Scans the cards in order and stops at the first primary one. Non-primary
                        // cards before it set the no-card state, which the primary card then
                        // overrides. For example, for [non-primary, primary] the final state shows
                        // the amount and the second card, and with no primary card the state stays
                        // "no card".
                        for (int i = 0; i < cardModel.getCards().size(); i++) {

                            CardModel.cards model = cardModel.getCards().get(i);
                            if (model.getIs_primary()){
                                isCardAdded = true;
                                noCardTextView.setVisibility(View.GONE);
                                amountLayout.setVisibility(View.VISIBLE);
                                sourceLayout.setVisibility(View.VISIBLE);
                                amountTextView.setText(String.format(Locale.getDefault(), "$%.2f", amount / 100.f));
                                setPaymentMethod(model);
                                if(!smartbuttondialog) {
                                    reserveButton.setText("Reserve");
                                }else{
                                    reserveButton.setText("Pay");
                                }
                                break;
                            }else {
                                isCardAdded = false;
                                noCardTextView.setVisibility(View.VISIBLE);
                                amountLayout.setVisibility(View.GONE);
                                sourceLayout.setVisibility(View.GONE);
                                reserveButton.setText("Setup Payment Method");
                            }
                        }

                    } else {
                        isCardAdded = false;
                        noCardTextView.setVisibility( View.VISIBLE);
                        amountLayout.setVisibility(View.GONE);
                        sourceLayout.setVisibility(View.GONE);
                        reserveButton.setText("Setup Payment Method");
                    }
                }
            }

            @Override
            public void onFailure(Call<CardModel> call, Throwable t) {
                super.onFailure(call, t);
                // On failure, the base callback's handling runs first, then the indicator is
                // stopped. The dialog keeps its "no card" state.
                parentActivity.stopIndicator();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_payment_iv_close:
                dismiss();
                break;
            case R.id.fragment_payment_btn_reserve:
                // Dismisses before acting, so both paths leave the dialog closed. With a card, a
                // missing callback means nothing further happens.
                dismiss();
                if (isCardAdded) {
                    if (onReserveClick != null) {
                        onReserveClick.onClick();
                    }
                } else {
                    // the card set up in settings' payment methods comes back to the activity: show this payment again
                    final FragmentActivity activity = (FragmentActivity) getActivity();
                    MainActivity.OnCardResultListener waitForCard = new MainActivity.OnCardResultListener() {
                        @Override
                        public void onCardReceived(CardModel.cards card) {
                            show(activity.getSupportFragmentManager(), TAG);
                        }
                    };
                    // The listener is stored on whichever host activity is present, so that
                    // activity can reshow this dialog with its amount and callback.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setOnCardResultListener(waitForCard);
                    } else {
                        ((DetailActivity) activity).setOnCardResultListener(waitForCard);
                    }
                    // Opens settings in the host's full container, where the user can add a
                    // payment card.
                    SettingFragment fragment = SettingFragment.newInstance();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(((FragmentActivity) getActivity()).getFullContainerId(), fragment, fragment.getClass().getSimpleName());
                    transaction.commit();
                }
                break;
        }
    }

    /**
     * Implemented by the screen that shows the dialog. It is called only after the user confirms
     * with a primary card present.
     */
    public interface OnReserveClick {
        void onClick();
    }

    /**
     * Shows the card's brand and last four digits separated by a space, or empty text for a null
     * card.
     */
    private void setPaymentMethod(CardModel.cards method) {

        if (method != null) {
            sourceTextView.setText(String.format(Locale.getDefault(), "%s %s", method.getBrand(), method.getLast_4()));
        } else {
            sourceTextView.setText("");
        }
    }

public void setSmartbuttondialog(boolean smartbuttondialog){

        this.smartbuttondialog =smartbuttondialog;
}
}
