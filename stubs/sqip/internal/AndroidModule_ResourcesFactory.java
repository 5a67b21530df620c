/* Stand-in for the Square In-App Payments SDK (not served by the registry): only the members this app calls. */
package sqip.internal;

import android.app.Application;
import android.content.res.Resources;

import javax.inject.Provider;

import sqdagger.internal.Factory;

public final class AndroidModule_ResourcesFactory implements Factory<Resources> {

    private final Provider<Application> applicationProvider;

    private AndroidModule_ResourcesFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Resources get() {
        return AndroidModule.resources(applicationProvider.get());
    }

    public static AndroidModule_ResourcesFactory create(Provider<Application> applicationProvider) {
        return new AndroidModule_ResourcesFactory(applicationProvider);
    }
}
