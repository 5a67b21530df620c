/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal;

import android.content.res.Resources;

import javax.inject.Provider;

import sqdagger.internal.Factory;
import sqip.internal.event.MockEventLogger;
import sqip.internal.nonce.MockCreateCardNonceRequestHandler;

public final class CardEntryActivityController_Factory implements Factory<CardEntryActivityController> {

    private final Provider<MockCreateCardNonceRequestHandler> createCardNonceRequestHandlerProvider;
    private final Provider<MockEventLogger> eventLoggerProvider;
    private final Provider<Resources> resourcesProvider;

    private CardEntryActivityController_Factory(
            Provider<MockCreateCardNonceRequestHandler> createCardNonceRequestHandlerProvider,
            Provider<MockEventLogger> eventLoggerProvider, Provider<Resources> resourcesProvider) {
        this.createCardNonceRequestHandlerProvider = createCardNonceRequestHandlerProvider;
        this.eventLoggerProvider = eventLoggerProvider;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public CardEntryActivityController get() {
        return new CardEntryActivityController(createCardNonceRequestHandlerProvider.get(),
                eventLoggerProvider.get(), resourcesProvider.get());
    }

    public static CardEntryActivityController_Factory create(
            Provider<MockCreateCardNonceRequestHandler> createCardNonceRequestHandlerProvider,
            Provider<MockEventLogger> eventLoggerProvider, Provider<Resources> resourcesProvider) {
        return new CardEntryActivityController_Factory(createCardNonceRequestHandlerProvider, eventLoggerProvider,
                resourcesProvider);
    }
}
