/*
 * Reads the trimmed pin from the dialog's pin entry, which HorizontalAlbumDownloadNowClickListener
 * stored on the adapter, and passes it to adapter.pay only when it is exactly four characters
 * long; an empty pin and any other length each get their own toast.
 */
package com.pelrivo.pelrivo.store;

import android.view.View;
import android.widget.Toast;

class HorizontalAlbumSendPinClickListener implements View.OnClickListener {
    final HorizontalAlbumDownloadNowClickListener listener;

    HorizontalAlbumSendPinClickListener(HorizontalAlbumDownloadNowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        String code = this.listener.adapter.pinEntry.getText().toString().trim();
        if (code.equals("")) {
            Toast.makeText(this.listener.adapter.context, "Enter pin before pressing send", Toast.LENGTH_SHORT).show();
        } else if (code.length() == 4) {
            this.listener.adapter.pay(code, this.listener.album);
        } else {
            Toast.makeText(this.listener.adapter.context, "Enter the complete pin", Toast.LENGTH_SHORT).show();
        }
    }
}
