/* Stand-in for the Square In-App Payments SDK's bundled Dagger runtime (not served by the registry): only the members this app calls. */
package sqdagger.internal;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
