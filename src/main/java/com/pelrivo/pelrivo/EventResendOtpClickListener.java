/*
 * Resends the one-time PIN through the adapter's send_otp, using the item view held by the
 * BuyTicketClickListener, and shows a short toast.
 */
package com.pelrivo.pelrivo;

import android.view.View;
import android.widget.Toast;

class EventResendOtpClickListener implements View.OnClickListener {
    final BuyTicketClickListener buyListener;

    EventResendOtpClickListener(BuyTicketClickListener buyListener) {
        this.buyListener = buyListener;
    }

    @Override
    public void onClick(View view) {
        buyListener.itemListener.adapter.send_otp(buyListener.itemView);
        Toast.makeText(buyListener.itemView.getContext(),"Resend Otp",Toast.LENGTH_SHORT).show();

    }
}
