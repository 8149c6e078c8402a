/*
 * Runs when the payout button in the ticket detail alert is tapped. It opens the OTP confirmation
 * dialog, requests an OTP right away through the adapter's send_otp, and shows the amount stored
 * in Tickets. It then wires the gift switch, the resend button and the confirm button, passing
 * this listener along so later steps can reach the item listener, the adapter and the ticket
 * model. Finally it closes the detail alert.
 */
package com.pelrivo.pelrivo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrivo.pelrivo.Models.PelrivoTicketModel;

class PayoutClickListener implements View.OnClickListener {
    final TicketItemClickListener itemListener;
    final View view;
    final Button payoutButton;
    final PelrivoTicketModel model;

    PayoutClickListener(TicketItemClickListener itemListener, View view, Button payoutButton, PelrivoTicketModel model) {
        this.itemListener = itemListener;
        this.view = view;
        this.payoutButton = payoutButton;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.confirmation_dialog_2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // An OTP is requested as soon as the dialog opens, so the user normally does not need the
        // resend button.
        itemListener.adapter.send_otp(view);
        SharedPreferences player = view.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = player.edit();
        // If nothing is stored, the defaults "0" and "un-Auth" are passed on and sent to the pay
        // endpoint as they are.
        final String phone = player.getString("phone", "0");
        final String uid = player.getString("UID", "un-Auth");
        TextView birr = dialog.findViewById(R.id.birrValue);
        final TextView giftPhone = dialog.findViewById(R.id.gift_phone);
        birr.setText(Tickets._amount + " Birr");
        final Button sendOtpButton = dialog.findViewById(R.id.sendOtp);
        final Button resendOtp = dialog.findViewById(R.id.resendPin);

        Switch giftSwitch = dialog.findViewById(R.id.gift);
        // This uses the same id as giftPhone above, so both names refer to one view.
        final EditText giftPhoneEdit = dialog.findViewById(R.id.gift_phone);
        giftSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    giftPhoneEdit.setVisibility(View.VISIBLE);
                } else {
                    giftPhoneEdit.setVisibility(View.GONE);
                    // Clearing the text when the switch is turned off means PurchaseTask sends an
                    // empty giftPhone field.
                    giftPhone.setText("");
                }
            }
        });
        resendOtp.setOnClickListener(new ResendOtpClickListener(this));

        // The phone, uid and gift view are captured now, so later changes to stored preferences do
        // not affect this dialog's purchase.
        sendOtpButton.setOnClickListener(new ConfirmOtpClickListener(this, dialog, phone, uid, giftPhone));
        // The alert is dismissed here, but the adapter keeps its reference, and
        // PurchaseSuccessRunnable calls dismiss on it again.
        itemListener.adapter.ticketDetailAlert.dismiss();
    }
}
