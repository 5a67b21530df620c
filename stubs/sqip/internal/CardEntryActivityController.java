/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal;

import android.content.res.Resources;

import sqip.internal.event.MockEventLogger;
import sqip.internal.nonce.MockCreateCardNonceRequestHandler;

/** Holds what the card entry screen works with: the nonce request handler, the event logger and resources. */
public final class CardEntryActivityController {

    final MockCreateCardNonceRequestHandler createCardNonceRequestHandler;
    final MockEventLogger eventLogger;
    final Resources resources;

    CardEntryActivityController(MockCreateCardNonceRequestHandler createCardNonceRequestHandler,
                                MockEventLogger eventLogger, Resources resources) {
        this.createCardNonceRequestHandler = createCardNonceRequestHandler;
        this.eventLogger = eventLogger;
        this.resources = resources;
    }
}
