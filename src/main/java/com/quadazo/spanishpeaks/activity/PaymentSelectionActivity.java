/*
 * Lists the user's stored payment cards and lets them add, delete or choose one. On create,
 * getCardList loads the cards into a CardListAdapter, which calls back into SelectCard and
 * DeleteCard through CardListAdapter.selectedcard. Adding a card opens the sqip CardEntry screen,
 * and its result arrives in onActivityResult as a nonce that is posted to StoreCreditcard. Adding
 * and selecting both finish by finding the primary card in the server response and returning it to
 * the caller as a result extra. Deleting rebuilds the list from the cards the server returns.
 */
package com.quadazo.spanishpeaks.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.adapter.CardListAdapter;
import com.quadazo.spanishpeaks.model.CardModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;

import retrofit2.Call;

import sqip.Callback;
import sqip.CardDetails;
import sqip.CardEntry;
import sqip.CardEntryActivityResult;

public class PaymentSelectionActivity extends FragmentActivity implements View.OnClickListener, CardListAdapter.selectedcard {

    private String TAG = PaymentSelectionActivity.class.getSimpleName();
    /**
     * Extra key under which the chosen primary card is put into the result Intent; callers read
     * the card back with this same key.
     */
    public static String data = "data";

    RecyclerView recyclerView;
    LinearLayout llAddcard;
    /**
     * Replaced with a new adapter each time a response brings a card list.
     */
    CardListAdapter mAdapter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_selection);

        toolbar = findViewById(R.id.payment_methods_toolbar);
        recyclerView = findViewById(R.id.payment_methods_recycler);
        llAddcard = findViewById(R.id.payment_methods_add_payment_container);
        llAddcard.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // Enables the up arrow; onOptionsItemSelected treats any menu item as back.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getCardList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, closes the screen through the back path and is
        // reported as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payment_methods_add_payment_container) {
            // Opens the card entry screen; its outcome comes back through onActivityResult.
            CardEntry.startCardEntryActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The whole result Intent is handed to CardEntry, which decodes it and reports through
        // onResult.
        CardEntry.handleActivityResult(data, new Callback<CardEntryActivityResult>() {
            @Override
            public void onResult(CardEntryActivityResult result) {
                // Cancelled or failed entry does nothing, and the current list stays on screen.
                if (result.isSuccess()) {
                    CardDetails cardDetails = result.getSuccessValue();
                    cardDetails.toString();
                    JsonObject object = new JsonObject();
                    // Only the card nonce is sent: {"nonce": value}.
                    object.addProperty("nonce", cardDetails.getNonce());
                    AddCard(object);
                }
            }
        });
    }

    /**
     * Posts the nonce to store the card. The response lists the user's cards, and the first one
     * flagged primary is returned to the caller. If no card is flagged primary, the activity stays
     * open with no result set.
     */
    public void AddCard(JsonObject data) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.StoreCreditcard(data).enqueue(new ApiCallback<CardModel>(this) {
            @Override
            public void onSuccess(CardModel response) {


                if (response.getSuccess()) {
                    // The loop bound is the response's total string parsed as an int, e.g. "3"
                    // scans cards 0 to 2. The break stops at the first primary card, so setResult
                    // and finish run at most once.
                    for (int i = 0; i < Integer.parseInt(response.getTotal()); i++) {
                        CardModel.cards card = response.getCards().get(i);
                        if (card.getIs_primary()) {
                            Intent output = new Intent();
                            // putExtra takes the card object itself, which requires
                            // CardModel.cards to be Serializable or Parcelable.
                            output.putExtra(PaymentSelectionActivity.data, card);
                            setResult(Activity.RESULT_OK, output);
                            finish();
                            break;
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<CardModel> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }


    /**
     * Loads the stored cards when the screen opens.
     */
    public void getCardList() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getSquareCardList().enqueue(new ApiCallback<CardModel>(this) {
            @Override
            public void onSuccess(CardModel response) {


                // The list is shown only on success with at least one card; otherwise the recycler
                // is left as it was.
                if (response.getSuccess() && response.getCards().size() > 0) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(PaymentSelectionActivity.this, LinearLayoutManager.VERTICAL, false));
                    mAdapter = new CardListAdapter(PaymentSelectionActivity.this, response.getCards());
                    recyclerView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<CardModel> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }


    /**
     * Deletes a card by id. On success the response carries the remaining cards, and the list is
     * rebuilt from them.
     */
    public void Deletecard(String id) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.Deletecard(id).enqueue(new ApiCallback<CardModel>(this) {
            @Override
            public void onSuccess(CardModel response) {
                if (response.getSuccess()) {

                    // Both branches rebuild the adapter from the response, so an empty remaining
                    // list leaves the recycler with no rows.
                    if (response.getCards().size() > 0) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(PaymentSelectionActivity.this, LinearLayoutManager.VERTICAL, false));
                        mAdapter = new CardListAdapter(PaymentSelectionActivity.this, response.getCards());
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        recyclerView.setLayoutManager(new LinearLayoutManager(PaymentSelectionActivity.this, LinearLayoutManager.VERTICAL, false));
                        mAdapter = new CardListAdapter(PaymentSelectionActivity.this, response.getCards());
                        recyclerView.setAdapter(mAdapter);
                    }

                }
            }

            @Override
            public void onFailure(Call<CardModel> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }


    /**
     * Asks the server to mark this card, then returns whichever card the response flags primary,
     * read from the response rather than from the argument.
     */
    public void Selectcard(CardModel.cards card) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.Selectcard(card.getId()).enqueue(new ApiCallback<CardModel>(this) {
            @Override
            public void onSuccess(CardModel response) {


                // The size check keeps an empty card list from entering the loop below.
                if (response.getSuccess() && response.getCards().size() > 0) {
                    for (int i = 0; i < Integer.parseInt(response.getTotal()); i++) {
                        CardModel.cards primaryCard = response.getCards().get(i);
                        if (primaryCard.getIs_primary()) {
                            Intent output = new Intent();
                            output.putExtra(PaymentSelectionActivity.data, primaryCard);
                            setResult(Activity.RESULT_OK, output);
                            finish();
                            break;
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<CardModel> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Adapter callback for a tapped card; it forwards to the server request.
     */
    @Override
    public void SelectCard(CardModel.cards cards) {
        Selectcard(cards);
    }

    /**
     * Adapter callback for deletion. It shows a confirmation with the card's last four digits, and
     * the card is deleted only on OK.
     */
    @Override
    public void DeleteCard(CardModel.cards cards) {
        new AlertDialog.Builder(this)
                .setTitle("CardDetail")
                .setMessage(this.getResources().getString(R.string.are_you_sure_do_you_want_to_delete_card) + " " + cards.getLast_4())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletes by the card's id; the list refreshes when the delete response
                        // arrives.
                        Deletecard(cards.getId());
                    }
                })
                .setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no request is made.
                        dialog.dismiss();
                    }
                })
                .show();
    }


}
