/* Stand-in for the Square In-App Payments SDK's bundled Dagger runtime (not served by the registry): only the members this app calls. */
package sqdagger.internal;

import javax.inject.Provider;

/** A provider that asks its delegate once and then keeps answering with that same instance. */
public final class DoubleCheck<T> implements Provider<T> {

    private Provider<T> delegate;
    private volatile T instance;

    private DoubleCheck(Provider<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> Provider<T> provider(Provider<T> delegate) {
        Preconditions.checkNotNull(delegate);
        if (delegate instanceof DoubleCheck) {
            return delegate;
        }
        return new DoubleCheck<T>(delegate);
    }

    @Override
    public T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = delegate.get();
                    instance = result;
                    delegate = null;
                }
            }
        }
        return result;
    }
}
