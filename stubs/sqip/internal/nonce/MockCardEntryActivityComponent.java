/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal.nonce;

import sqip.internal.CardEntryActivityController;

public interface MockCardEntryActivityComponent {

    CardEntryActivityController cardEntryActivityController();
}
