package com.pelrivo.pelrivo.Components;

import android.content.Context;
import android.widget.EditText;

import com.pelrivo.pelrivo.R;

/**
 * A dialog with a title, a text input (the message is its hint) and two buttons. Neither button
 * dismisses it: the subclass decides.
 */
public abstract class CustomDialogSubmit extends CustomDialogAlert {

    /**
     * Public, so button handlers can read what was typed.
     */
    public EditText input1;

    public CustomDialogSubmit(Context context, String title, String message, String leftButton, String rightButton) {
        // custom_dialog_submit has no dialogMessage, so the message becomes the input's hint.
        super(context, R.layout.custom_dialog_submit, title, leftButton, rightButton);
        input1 = findViewById(R.id.input1);
        input1.setHint(message);
    }
}
