/* Stand-in for the Estimote SDK (not served by the registry): only the members this app calls. */
package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Keeps the application context the SDK was initialised with.
 */
public class EstimoteSDK {
    private static Context applicationContext;

    public static void initialize(Context context, String appId, String appToken) {
        EstimoteSDK.applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
