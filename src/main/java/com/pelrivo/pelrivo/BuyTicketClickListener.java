/*
 * Handles the buy button in an event's detail alert. It opens a confirmation dialog, asks the
 * adapter to send a one-time PIN to the stored phone number, and connects the dialog's confirm and
 * resend buttons to ConfirmPaymentClickListener and EventResendOtpClickListener. Those listeners
 * reach back into the four fields kept here (item listener, item view, buy button and ticket),
 * which form the shared state of one purchase attempt.
 */
package com.pelrivo.pelrivo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivo.pelrivo.Models.Ticket;

class BuyTicketClickListener implements View.OnClickListener {
    final EventTicketItemClickListener itemListener;
    final View itemView;
    final Button buyTicketButton;
    final Ticket ticket;

    BuyTicketClickListener(EventTicketItemClickListener itemListener, View itemView, Button buyTicketButton, Ticket ticket) {
        this.itemListener = itemListener;
        this.itemView = itemView;
        this.buyTicketButton = buyTicketButton;
        this.ticket = ticket;
    }

    @Override
    public void onClick(View view) {


        final Dialog dialog = new Dialog(itemView.getContext());


        dialog.setContentView(R.layout.confirmation_dialog);


        // A transparent window background lets only the confirmation layout's own drawing show
        // around its content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        // The PIN request starts as soon as the dialog is visible, so the user does not need an
        // extra tap before a PIN arrives.
        itemListener.adapter.send_otp(itemView);
        SharedPreferences sp = itemView.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // When no phone is stored, "0" is used, and that value is later placed into the payment
        // URL.
        String pn = sp.getString("phone","0");
        final String phone = pn;
        TextView amountText = dialog.findViewById(R.id.birrValue);
        // The amount comes from the static Tickets._amount, not from the ticket object held here.
        amountText.setText(Tickets._amount+" Birr");
        Button sendOtpButton = dialog.findViewById(R.id.sendOtp);

        Button resend = dialog.findViewById(R.id.resendPin);
        resend.setOnClickListener(new EventResendOtpClickListener(this));


        sendOtpButton.setOnClickListener(new ConfirmPaymentClickListener(this,dialog,phone));

        // The detail alert is closed after the confirmation dialog is shown, so the dialog takes
        // its place.
        itemListener.adapter.detailAlert.dismiss();

    }
}
