/*
 * Callback pair that receives a list position and its view, for a tap and for a long press.
 */
package com.renvetix.imagepicker;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
    void onItemLongClick(int position, View view);
}
