/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip;

public interface Callback<T> {

    void onResult(T result);
}
