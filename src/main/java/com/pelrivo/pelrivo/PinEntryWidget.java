/*
 * A numeric text field that hides its digits as a password, stops input at four characters with a
 * length filter, and spaces the characters one em apart.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Entry of the 4-digit OTP / PIN of a payment.
 */
public class PinEntryWidget extends AppCompatEditText {

    public PinEntryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        setLetterSpacing(1f);
    }
}
