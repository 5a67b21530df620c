package com.quadazo.spanishpeaks.utils;

import android.content.Intent;

/**
 * Intents the app broadcasts inside itself
 */
public class Intents {
    public static final String ACTION_REQUEST_PERMISSIONS_RESULT = "com.quadazo.spanishpeaks.REQUEST_PERMISSIONS_RESULT";
    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_GRANT_RESULTS = "grant_results";

    /**
     * A broadcast that shares the result of a permission request with whoever waits for it
     */
    public static Intent buildShareRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent intent = new Intent(ACTION_REQUEST_PERMISSIONS_RESULT);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_GRANT_RESULTS, grantResults);
        return intent;
    }
}
