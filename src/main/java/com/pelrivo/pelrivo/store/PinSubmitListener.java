/*
 * Checks the trimmed PIN from the adapter's pinEntry and calls pay only when it has exactly four
 * characters; an empty PIN or any other length only shows a toast.
 */
package com.pelrivo.pelrivo.store;

import android.view.View;
import android.widget.Toast;

class PinSubmitListener implements View.OnClickListener {
    final DownloadClickListener listener;

    PinSubmitListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String pin = listener.outer.pinEntry.getText().toString().trim();

        if (pin.equals("")) {
            Toast.makeText(listener.outer.context, "Enter pin before pressing send", Toast.LENGTH_SHORT).show();
        } else if (pin.length() == 4) {
            listener.outer.pay(pin, listener.album);

        } else {
            Toast.makeText(listener.outer.context, "Enter the complete pin", Toast.LENGTH_SHORT).show();
        }
    }
}
