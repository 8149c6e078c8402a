/*
 * Builds a Dialog without a title bar from a layout, fills in the title, the message and the two
 * button labels, and sends each button's tap to an abstract method of the subclass. The public
 * constructor uses the alert layout. It sets the message only after the protected constructor has
 * run setContentView, because findViewById finds nothing before the content is set. A subclass
 * with its own layout calls the protected constructor, and its layout must hold the same title and
 * button ids.
 */
package com.pelrivo.pelrivo.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivo.pelrivo.R;

/**
 * A dialog with a title, a message and two buttons. Neither button dismisses it: the subclass
 * decides.
 */
public abstract class CustomDialogAlert extends Dialog {

    public CustomDialogAlert(Context context, String title, String message, String leftButton, String rightButton) {
        this(context, R.layout.custom_dialog_alert, title, leftButton, rightButton);
        ((TextView) findViewById(R.id.dialogMessage)).setText(message);
    }

    /**
     * Shows the given layout, which holds dialogTitle, btnDialogLeft and btnDialogRight.
     */
    protected CustomDialogAlert(Context context, int layout, String title, String leftButton, String rightButton) {
        super(context);
        // requestWindowFeature has to come before setContentView; the platform throws if a feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        Button left = findViewById(R.id.btnDialogLeft);
        Button right = findViewById(R.id.btnDialogRight);
        left.setText(leftButton);
        right.setText(rightButton);
        // Both listeners only forward to the abstract methods, so all button behaviour, including
        // closing, lives in the subclass.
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
