/*
 * Posted by PurchaseTask after a confirmed purchase. It shows a success toast, closes the OTP
 * dialog and the ticket detail alert, and then recreates the hosting activity so its screens are
 * built again.
 */
package com.pelrivo.pelrivo;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

class PurchaseSuccessRunnable implements Runnable {
    final PurchaseTask purchaseTask;

    PurchaseSuccessRunnable(PurchaseTask purchaseTask) {
        this.purchaseTask = purchaseTask;
    }

    @Override
    public void run() {
        // The application context is used for the toast, which is shown just before the activity
        // is recreated.
        Toast.makeText(purchaseTask.confirmListener.payoutListener.view.getContext().getApplicationContext(), "Ticket Successfully purchased !!", Toast.LENGTH_LONG).show();
        purchaseTask.confirmListener.dialog.dismiss();
        purchaseTask.bar.setVisibility(View.GONE);
        purchaseTask.sendOtpButton.setVisibility(View.VISIBLE);

        purchaseTask.bar.setVisibility(View.GONE);
        purchaseTask.sendOtpButton.setVisibility(View.VISIBLE);
        // The detail alert was already dismissed when the OTP dialog opened; calling dismiss again
        // here leaves it closed.
        purchaseTask.confirmListener.payoutListener.itemListener.adapter.ticketDetailAlert.dismiss();
        ((Activity) purchaseTask.confirmListener.payoutListener.view.getContext()).recreate();
    }
}
