/*
 * Asks the adapter to send a fresh OTP for the album of the
 * HorizontalAlbumDownloadNowClickListener that created it, and shows a toast at once without
 * waiting for the server's reply.
 */
package com.pelrivo.pelrivo.store;

import android.view.View;
import android.widget.Toast;

class HorizontalAlbumResendOtpClickListener implements View.OnClickListener {
    final HorizontalAlbumDownloadNowClickListener listener;

    HorizontalAlbumResendOtpClickListener(HorizontalAlbumDownloadNowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.adapter.send_otp(this.listener.album);
        Toast.makeText(this.listener.adapter.context, "Resend Otp", Toast.LENGTH_SHORT).show();
    }
}
