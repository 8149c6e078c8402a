/*
 * Asks for a new OTP through the adapter's send_otp, using the row view held by the payout
 * listener, and shows a "Resend Otp" toast at once, before the request has finished.
 */
package com.pelrivo.pelrivo;

import android.view.View;
import android.widget.Toast;

class ResendOtpClickListener implements View.OnClickListener {
    final PayoutClickListener payoutListener;

    ResendOtpClickListener(PayoutClickListener payoutListener) {
        this.payoutListener = payoutListener;
    }

    @Override
    public void onClick(View v) {
        payoutListener.itemListener.adapter.send_otp(payoutListener.view);
        Toast.makeText(payoutListener.view.getContext(), "Resend Otp", Toast.LENGTH_SHORT).show();
    }
}
