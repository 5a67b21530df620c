/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip;

import java.util.Locale;

/** The nonce for a card entered in card entry, with the card it stands for. */
public final class CardDetails {

    private final String nonce;
    private final String brand;
    private final String lastFour;
    private final int expirationMonth;
    private final int expirationYear;

    CardDetails(String nonce, String brand, String lastFour, int expirationMonth, int expirationYear) {
        this.nonce = nonce;
        this.brand = brand;
        this.lastFour = lastFour;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    public String getNonce() {
        return nonce;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "CardDetails(nonce=%s, brand=%s, lastFour=%s, expiration=%02d/%d)",
                nonce, brand, lastFour, expirationMonth, expirationYear);
    }
}
