/*
 * Both constructors end in init, which sets the sans-serif-black family with the bold style and
 * replaces any typeface the superclass took from XML attributes.
 */
package com.quadazo.spanishpeaks.ui.CustomFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * AppCompatTextView in the app's extra bold font
 */
public class TextViewExtraBold extends AppCompatTextView {

    public TextViewExtraBold(Context context) {
        super(context);
        init();
    }

    public TextViewExtraBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-black", Typeface.BOLD));
    }
}
