/*
 * Asks the adapter to send a fresh one-time code to the stored phone, and toasts at once, before
 * the request's own result toast arrives.
 */
package com.pelrivo.pelrivo.store;

import android.view.View;
import android.widget.Toast;

class ResendOtpClickListener implements View.OnClickListener{
    final DownloadNowClickListener parent;

    ResendOtpClickListener(DownloadNowClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.adapter.send_otp(parent.music);
        Toast.makeText(parent.adapter.context, "Resend Otp", Toast.LENGTH_SHORT).show();
    }
}
