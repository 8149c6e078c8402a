/*
 * Checks the code typed into the confirmation dialog and hands it, with the track, to the
 * adapter's pay call.
 */
package com.pelrivo.pelrivo.store;

import android.view.View;
import android.widget.Toast;

class SendPinClickListener implements View.OnClickListener{
    final DownloadNowClickListener parent;

    SendPinClickListener(DownloadNowClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Reads the adapter's pinEntry, which DownloadNowClickListener rebinds every time it opens
        // the dialog.
        String pin = parent.adapter.pinEntry.getText().toString().trim();
        if (pin.equals("")) {
            Toast.makeText(parent.adapter.context, "Enter pin before pressing send", Toast.LENGTH_SHORT).show();
        } else {
            // Only exactly four characters after trimming are paid with; "123" or "12345" get the
            // incomplete-pin toast.
            if (pin.length() == 4) {
                //pay
                parent.adapter.pay(pin, parent.music);
            } else {
                Toast.makeText(parent.adapter.context, "Enter the complete pin", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
