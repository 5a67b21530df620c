/*
 * Supplies MockCreateCardNonceRequestHandler objects through one shared factory instance; get,
 * provideInstance and newMockCreateCardNonceRequestHandler each construct a new handler per call.
 */
package sqip.internal.nonce;

import sqdagger.internal.Factory;

public final class MockCreateCardNonceRequestHandler_Factory
    implements Factory<MockCreateCardNonceRequestHandler> {
  private static final MockCreateCardNonceRequestHandler_Factory INSTANCE =
      new MockCreateCardNonceRequestHandler_Factory();

  @Override
  public MockCreateCardNonceRequestHandler get() {
    return provideInstance();
  }

  public static MockCreateCardNonceRequestHandler provideInstance() {
    return new MockCreateCardNonceRequestHandler();
  }

  /**
   * Returns the single INSTANCE, so every caller shares one factory while the handlers it produces
   * stay distinct objects.
   */
  public static MockCreateCardNonceRequestHandler_Factory create() {
    return INSTANCE;
  }

  public static MockCreateCardNonceRequestHandler newMockCreateCardNonceRequestHandler() {
    return new MockCreateCardNonceRequestHandler();
  }
}
