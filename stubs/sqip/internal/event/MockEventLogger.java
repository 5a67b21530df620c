/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal.event;

/** The SDK's event logger for its mock card entry: it sends no analytics events anywhere. */
public final class MockEventLogger {
}
