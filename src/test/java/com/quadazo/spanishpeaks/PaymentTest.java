/*
 * Covers the saved cards of the payment methods screen and the dialog of a payment smart button,
 * using AppRunner's fake backend and the card entry flow's test hook. paymentMethods reaches the
 * screen through settings, cardRow lays the list out at a fixed size so its rows exist and
 * collects their texts, returned forwards the finished screen's result to the caller as the
 * framework would, and savedCards reads one user's rows from the backend's cards table. Each test
 * checks both what the screens show and what the backend stores.
 */
package com.quadazo.spanishpeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.PaymentSelectionActivity;
import com.quadazo.spanishpeaks.adapter.CardListAdapter;
import com.quadazo.spanishpeaks.fragment.SettingFragment;
import com.quadazo.spanishpeaks.model.CardModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sqip.CardEntry;

/** J32 saved cards (list, add through card entry, select, delete) and J33 payments of a payment smart button */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens settings from the drawer menu (unless on screen), then its payment methods */
    private PaymentSelectionActivity paymentMethods(MainActivity main) {
        // After a return from payment methods, settings may still be on screen, so the menu is
        // only used when it is not.
        if (!(main.getSupportFragmentManager().findFragmentById(main.getFullContainerId()) instanceof SettingFragment)) {
            app.openMenu(main, "Settings");
        }
        // app.click returns the activity the click starts, here the payment methods screen.
        return (PaymentSelectionActivity) app.click(main, R.id.setting_payment_methods);
    }

    /** The card rows' texts, and the row of the card ending in these digits */
    private View cardRow(PaymentSelectionActivity methods, String lastFour, List<String> texts) {
        RecyclerView recycler = methods.findViewById(R.id.payment_methods_recycler);
        // RecyclerView only creates its rows during layout, so the list is measured and laid out
        // at 1080 by 1600 before its children are read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1600);
        View row = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            String text = ((TextView) recycler.getChildAt(i).findViewById(R.id.iv_card_text)).getText().toString();
            texts.add(text);
            // The last matching row wins; with an empty suffix every text matches, so such calls
            // are made only for the texts.
            if (text.endsWith(lastFour)) {
                row = recycler.getChildAt(i);
            }
        }
        return row;
    }

    /** The card the finished payment methods screen returned, handed to the activity that asked for it */
    private CardModel.cards returned(PaymentSelectionActivity methods, Activity caller) {
        assertTrue(methods.isFinishing());
        // The result must be RESULT_OK before it is handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        // Delivers the screen's result to the calling activity, which Robolectric does not do by
        // itself, and then lets the caller react.
        shadowOf(caller).receiveResult(methods.getIntent(), shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        app.settle();
        // The chosen card is read back from the result intent's serializable extra stored under
        // PaymentSelectionActivity.data.
        return (CardModel.cards) shadowOf(methods).getResultIntent().getSerializableExtra(PaymentSelectionActivity.data);
    }

    private List<String> savedCards(int userId) {
        List<String> cards = new ArrayList<>();
        for (JsonElement element : app.backend.list("cards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("user_id").getAsInt() == userId) {
                // Each saved card becomes its last four digits, plus " primary" for the primary
                // card, in table order.
                cards.add(card.get("last_4").getAsString() + (card.get("is_primary").getAsBoolean() ? " primary" : ""));
            }
        }
        return cards;
    }

    @Test
    public void savedCardsAreListedAddedSelectedAndDeleted() {
        app.signIn(2);
        MainActivity main = (MainActivity) app.launch();
        PaymentSelectionActivity methods = paymentMethods(main);
        List<String> texts = new ArrayList<>();
        cardRow(methods, "", texts);
        assertEquals(List.of("Visa ending in 4242", "MasterCard ending in 5100"), texts);

        // card entry closed without a card: nothing saved
        app.click(methods, R.id.payment_methods_add_payment_container);
        // No result was returned, so the screen keeps running.
        assertFalse(methods.isFinishing());
        // The next card entry returns this card instead of asking for one.
        CardEntry.setCardForTest("discover", "6011", 7, 2031);
        app.click(methods, R.id.payment_methods_add_payment_container);
        CardModel.cards added = returned(methods, main);
        assertEquals("discover 6011", added.getBrand() + " " + added.getLast_4());
        // The added card is saved and is the only primary card of user 2.
        assertEquals(List.of("4242", "5100", "6011 primary"), savedCards(2));

        methods = paymentMethods(main);
        // Tapping a row selects that card: the screen returns it, and it becomes the primary card
        // in the backend.
        cardRow(methods, "5100", new ArrayList<>()).performClick();
        app.settle();
        assertEquals("5100", returned(methods, main).getLast_4());
        assertEquals(List.of("4242", "5100 primary", "6011"), savedCards(2));

        // deleting the primary card, after confirming, makes another one primary
        methods = paymentMethods(main);
        // A long press asks for confirmation with a message ending in the card's last four digits;
        // only the positive button deletes it.
        cardRow(methods, "5100", new ArrayList<>()).performLongClick();
        assertTrue(AppRunner.dialogMessage().endsWith("5100"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        texts.clear();
        cardRow(methods, "", texts);
        assertEquals(List.of("Visa ending in 4242", "Discover ending in 6011"), texts);
        // With the primary card gone, the 4242 card becomes primary.
        assertEquals(List.of("4242 primary", "6011"), savedCards(2));
    }

    @Test
    public void aCardRowShownAgainForACardNotPrimaryShowsNoCheckmark() {
        app.signIn(2);
        PaymentSelectionActivity methods = paymentMethods((MainActivity) app.launch());
        RecyclerView list = methods.findViewById(R.id.payment_methods_recycler);
        CardListAdapter adapter = (CardListAdapter) list.getAdapter();
        // A single view holder is bound first to row 0 and then to row 1, the way recycling reuses
        // it.
        CardListAdapter.Viewholder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("MasterCard ending in 5100", ((TextView) row.itemView.findViewById(R.id.iv_card_text)).getText().toString());
        // After the second binding, the row shows the MasterCard text and has no checkmark
        // drawable.
        assertNull(((ImageView) row.itemView.findViewById(R.id.iv_check_icon)).getDrawable());
    }

    @Test
    public void aTapOnACardRowAsTheListIsReplacedIsDropped() {
        app.signIn(2);
        PaymentSelectionActivity methods = paymentMethods((MainActivity) app.launch());
        // Keeps a row of the list that is about to be replaced after the deletion.
        View visa = cardRow(methods, "4242", new ArrayList<>());
        cardRow(methods, "5100", new ArrayList<>()).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // Tapping that old row after the list was replaced must not finish the screen with a card.
        visa.performClick();
        app.settle();
        assertFalse(methods.isFinishing());
    }

    @Test
    public void paymentWithNoSavedCardSendsToSettingsThenPaysWithTheNewCard() {
        // the feed's payment button (Trail Fund Donation, $25.00) alone, so that the list lays it out
        JsonArray buttons = app.backend.list("smart_buttons");
        // Walks backwards so each removal only shifts elements that have already been checked;
        // only button 519 remains.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            if (buttons.get(i).getAsJsonObject().get("id").getAsInt() != 519) {
                buttons.remove(i);
            }
        }
        app.signIn(1);
        MainActivity main = (MainActivity) app.launch();
        // User 1 has no saved card, which is the case under test.
        AppRunner.find(main.findViewById(R.id.recyclerSmartbutton), "Trail Fund Donation").performClick();
        app.settle();

        // The payment dialog belongs to the fragment tagged "PaymentFragment".
        Dialog payment = paymentDialog(main);
        TextView reserve = payment.findViewById(R.id.fragment_payment_btn_reserve);
        // Without a card, the action button offers to set up a payment method and the no-payment
        // notice is visible.
        assertEquals("Setup Payment Method", reserve.getText().toString());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.fragment_payment_tv_no_payment).getVisibility());
        reserve.performClick();
        app.settle();
        // The button leads to settings, from which a card is added next.
        assertTrue(main.getSupportFragmentManager().findFragmentById(main.getFullContainerId()) instanceof SettingFragment);

        PaymentSelectionActivity methods = paymentMethods(main);
        CardEntry.setCardForTest("visa", "1111", 7, 2031);
        app.click(methods, R.id.payment_methods_add_payment_container);
        returned(methods, main);

        // the payment waited for the card: it is shown again, ready to pay with it
        payment = paymentDialog(main);
        assertEquals("$25.00", ((TextView) payment.findViewById(R.id.fragment_payment_tv_amount)).getText().toString());
        assertEquals("visa 1111", ((TextView) payment.findViewById(R.id.fragment_payment_tv_source)).getText().toString());
        reserve = payment.findViewById(R.id.fragment_payment_btn_reserve);
        assertEquals("Pay", reserve.getText().toString());
        reserve.performClick();
        app.settle();
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        JsonObject paid = app.backend.list("payments").get(0).getAsJsonObject();
        // $25.00 is stored as 2500, in cents.
        assertEquals(2500, paid.get("amount").getAsInt());
        // The payment is made with the card just added, matched by its backend id.
        assertEquals(app.backend.find("cards", "last_4", "1111").get("id"), paid.get("card_id"));
    }

    private static Dialog paymentDialog(MainActivity main) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PaymentFragment");
        // Fails unless the payment dialog is on screen.
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }
}
