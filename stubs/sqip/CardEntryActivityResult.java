/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip;

/** What card entry ended with: the entered card, or canceled when no card was entered. */
public final class CardEntryActivityResult {

    private final CardDetails successValue;

    CardEntryActivityResult(CardDetails successValue) {
        this.successValue = successValue;
    }

    public boolean isSuccess() {
        return successValue != null;
    }

    public boolean isCanceled() {
        return successValue == null;
    }

    public CardDetails getSuccessValue() {
        if (successValue == null) {
            throw new IllegalStateException("Card entry was canceled");
        }
        return successValue;
    }
}
