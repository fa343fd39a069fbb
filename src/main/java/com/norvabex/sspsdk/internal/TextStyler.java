package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;

public abstract class TextStyler {
    /** Style 1 is bold, 2 bold in the accent red; others leave the text as it is. */
    public static void apply(Context context, TextView textView, int style) {
        if (textView == null || style == 0) {
            return;
        }
        textView.setTypeface(null, Typeface.BOLD);
        if (style == 2) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.qy_btn_color_red));
        }
    }
}
