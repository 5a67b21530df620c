/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal;

import android.app.Application;

import sqdagger.internal.Factory;
import sqdagger.internal.Preconditions;

public final class AndroidModule_ApplicationFactory implements Factory<Application> {

    private static final AndroidModule_ApplicationFactory INSTANCE = new AndroidModule_ApplicationFactory();

    @Override
    public Application get() {
        return Preconditions.checkNotNull(AndroidModule.application());
    }

    public static AndroidModule_ApplicationFactory create() {
        return INSTANCE;
    }
}
