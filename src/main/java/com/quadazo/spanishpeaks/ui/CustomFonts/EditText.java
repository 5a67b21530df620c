/*
 * AppCompatEditText whose constructors both finish in init, which sets the plain sans-serif family
 * at normal weight after the superclass has applied any XML typeface.
 */
package com.quadazo.spanishpeaks.ui.CustomFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * AppCompatEditText in the app's regular font
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
        init();
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
