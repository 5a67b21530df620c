/*
 * Declares one callback method that receives a single boolean status flag.
 */
package com.quadazo.spanishpeaks.navigation;

public interface OnUpdateCheckStatusListener {
    void onUpdateCheckStatus(boolean isCanceled);
}
