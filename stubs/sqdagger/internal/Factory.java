/* Stand-in for the Square In-App Payments SDK's bundled Dagger runtime (not served by the registry): only the members this app calls. */
package sqdagger.internal;

import javax.inject.Provider;

public interface Factory<T> extends Provider<T> {
}
