/*
 * Builds a CardEntryActivityController from the mock nonce request handler, the mock event logger
 * and an Android resources provider. Callers obtain a component through create() or
 * builder().build(). The constructor runs initialize once to set up the provider graph, and
 * cardEntryActivityController() then reads a memoizing provider, so each component returns one
 * controller instance.
 */
package sqip.internal.nonce;

import javax.inject.Provider;

import sqdagger.internal.DoubleCheck;
import sqdagger.internal.Preconditions;

import sqip.internal.AndroidModule;
import sqip.internal.AndroidModule_ApplicationFactory;
import sqip.internal.AndroidModule_ResourcesFactory;
import sqip.internal.CardEntryActivityController;
import sqip.internal.CardEntryActivityController_Factory;
import sqip.internal.event.MockEventLogger_Factory;

public final class DaggerMockCardEntryActivityComponent implements MockCardEntryActivityComponent {
  private AndroidModule_ResourcesFactory resourcesProvider;

  private Provider<CardEntryActivityController> cardEntryActivityControllerProvider;

  private DaggerMockCardEntryActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static MockCardEntryActivityComponent create() {
    return builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Resources are derived from the application factory rather than from any AndroidModule
    // instance, because the builder stores none.
    this.resourcesProvider =
        AndroidModule_ResourcesFactory.create(AndroidModule_ApplicationFactory.create());
    // DoubleCheck makes the first get() build the controller and every later call return that same
    // object.
    this.cardEntryActivityControllerProvider =
        DoubleCheck.provider(
            CardEntryActivityController_Factory.create(
                (Provider) MockCreateCardNonceRequestHandler_Factory.create(),
                (Provider) MockEventLogger_Factory.create(),
                resourcesProvider));
  }

  @Override
  public CardEntryActivityController cardEntryActivityController() {
    return cardEntryActivityControllerProvider.get();
  }

  public static final class Builder {
    private Builder() {}

    public MockCardEntryActivityComponent build() {
      return new DaggerMockCardEntryActivityComponent(this);
    }

    @Deprecated
    public Builder androidModule(AndroidModule androidModule) {
      // The module is only checked for null and is then ignored; initialize never reads it.
      Preconditions.checkNotNull(androidModule);
      return this;
    }
  }
}
