package com.pelrivo.pelrivo.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrivo.pelrivo.R;

/**
 * A dialog with a title, a text input (the message is its hint) and two buttons. Neither button
 * dismisses it: the subclass decides.
 */
public abstract class CustomDialogSubmit extends Dialog {

    public EditText input1;

    public CustomDialogSubmit(Context context, String title, String message, String leftButton, String rightButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_submit);
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        input1 = findViewById(R.id.input1);
        input1.setHint(message);
        Button left = findViewById(R.id.btnDialogLeft);
        Button right = findViewById(R.id.btnDialogRight);
        left.setText(leftButton);
        right.setText(rightButton);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeftButton();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRightButton();
            }
        });
    }

    public abstract void onClickLeftButton();

    public abstract void onClickRightButton();
}
