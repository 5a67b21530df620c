/*
 * Stand-in for the Square In-App Payments SDK's CardEntry (not served by the registry): only the members this app
 * calls. It opens no card form and takes no card numbers: card entry answers "no card entered" (canceled) to the
 * calling activity's onActivityResult, unless a test has called setCardForTest, in which case it answers once with
 * that card and a nonce made from it.
 */
package sqip;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Locale;

import sqip.internal.AndroidModule;

public final class CardEntry {

    private static final int CARD_ENTRY_REQUEST_CODE = 0x5C1;

    private static final String EXTRA_NONCE = "sqip.nonce";
    private static final String EXTRA_BRAND = "sqip.brand";
    private static final String EXTRA_LAST_FOUR = "sqip.last_four";
    private static final String EXTRA_EXPIRATION_MONTH = "sqip.expiration_month";
    private static final String EXTRA_EXPIRATION_YEAR = "sqip.expiration_year";

    private static Intent cardForTest;

    private CardEntry() {
    }

    /**
     * For tests only: the next card entry answers with this card instead of "no card entered". Brand is one of
     * Square's brand names as the app reads them (visa, mastercard, american_express, discover, ...).
     */
    public static void setCardForTest(String brand, String lastFour, int expirationMonth, int expirationYear) {
        String lowerBrand = brand.toLowerCase(Locale.US);
        Intent data = new Intent();
        data.putExtra(EXTRA_NONCE, String.format(Locale.US, "cnon:%s-%s-%02d%02d",
                lowerBrand, lastFour, expirationMonth, expirationYear % 100));
        data.putExtra(EXTRA_BRAND, lowerBrand);
        data.putExtra(EXTRA_LAST_FOUR, lastFour);
        data.putExtra(EXTRA_EXPIRATION_MONTH, expirationMonth);
        data.putExtra(EXTRA_EXPIRATION_YEAR, expirationYear);
        cardForTest = data;
    }

    public static void startCardEntryActivity(final Activity activity) {
        AndroidModule.setApplication(activity.getApplication());
        final Intent data = cardForTest;
        cardForTest = null;
        final int resultCode = data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, CARD_ENTRY_REQUEST_CODE, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not deliver the card entry result", e);
                }
            }
        });
    }

    public static void handleActivityResult(Intent data, Callback<CardEntryActivityResult> callback) {
        CardDetails cardDetails = null;
        if (data != null && data.hasExtra(EXTRA_NONCE)) {
            cardDetails = new CardDetails(data.getStringExtra(EXTRA_NONCE),
                    data.getStringExtra(EXTRA_BRAND),
                    data.getStringExtra(EXTRA_LAST_FOUR),
                    data.getIntExtra(EXTRA_EXPIRATION_MONTH, 0),
                    data.getIntExtra(EXTRA_EXPIRATION_YEAR, 0));
        }
        callback.onResult(new CardEntryActivityResult(cardDetails));
    }
}
