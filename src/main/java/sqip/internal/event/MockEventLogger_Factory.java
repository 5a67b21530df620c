/*
 * Supplies MockEventLogger objects through one shared factory instance; get, provideInstance and
 * newMockEventLogger each construct a new logger on every call.
 */
package sqip.internal.event;

import sqdagger.internal.Factory;

public final class MockEventLogger_Factory implements Factory<MockEventLogger> {
  private static final MockEventLogger_Factory INSTANCE = new MockEventLogger_Factory();

  @Override
  public MockEventLogger get() {
    return provideInstance();
  }

  public static MockEventLogger provideInstance() {
    return new MockEventLogger();
  }

  /**
   * Returns the single INSTANCE, so callers share one factory while each logger it makes is new.
   */
  public static MockEventLogger_Factory create() {
    return INSTANCE;
  }

  public static MockEventLogger newMockEventLogger() {
    return new MockEventLogger();
  }
}
