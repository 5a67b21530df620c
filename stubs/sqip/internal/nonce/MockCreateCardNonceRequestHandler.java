/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal.nonce;

/** The SDK's nonce request handler for its mock card entry: it sends no card to Square. */
public final class MockCreateCardNonceRequestHandler {
}
