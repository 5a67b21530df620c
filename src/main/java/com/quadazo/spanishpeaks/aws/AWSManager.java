package com.quadazo.spanishpeaks.aws;

import android.content.Context;

/**
 * Set up once at start; the app makes no AWS calls of its own yet
 */
public class AWSManager {

    /**
     * Takes a context but keeps nothing, so constructing one has no effect.
     */
    public AWSManager(Context context) {
    }
}
