/* Stand-in for the Estimote SDK (not served by the registry): only the members this app calls. */
package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Keeps the app's Estimote Cloud credentials.
 */
public class EstimoteSDK {
    private static Context applicationContext;
    private static String appId;
    private static String appToken;

    public static void initialize(Context context, String appId, String appToken) {
        EstimoteSDK.applicationContext = context.getApplicationContext();
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;
    }
}
