/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal;

import android.app.Application;
import android.content.res.Resources;

/** Provides the app's Application (recorded when card entry starts) and its Resources. */
public final class AndroidModule {

    private static Application application;

    private AndroidModule() {
    }

    public static void setApplication(Application application) {
        AndroidModule.application = application;
    }

    static Application application() {
        return application;
    }

    static Resources resources(Application application) {
        return application.getResources();
    }
}
