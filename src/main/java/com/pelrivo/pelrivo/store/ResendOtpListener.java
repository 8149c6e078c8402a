/*
 * Re-sends the OTP for the same album through the adapter's send_otp and shows a toast at once,
 * before the request finishes.
 */
package com.pelrivo.pelrivo.store;

import android.view.View;
import android.widget.Toast;

class ResendOtpListener implements View.OnClickListener {
    final DownloadClickListener listener;

    ResendOtpListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.outer.send_otp(listener.album);
        Toast.makeText(listener.outer.context, "Resend Otp", Toast.LENGTH_SHORT).show();

    }
}
