/*
 * A TextView that loads one font from the app's assets in each of its two constructors, so views
 * made in code and views inflated from XML both get it; the font file is read for every view
 * created.
 */
package com.pelrivo.pelrivo.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
        setAppFont(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAppFont(context);
    }

    private void setAppFont(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/AlegreyaSans-Medium.ttf"));
    }
}
