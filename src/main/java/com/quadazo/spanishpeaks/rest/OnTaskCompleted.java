package com.quadazo.spanishpeaks.rest;

/**
 * Interface for code return from rest api classes (Interface)
 */

public interface OnTaskCompleted {
    /**
     * Neither callback carries a result or an error detail.
     */
    void onSuccess();

    void onFailed();
}
