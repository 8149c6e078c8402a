/*
 * Runs when the confirm button in the OTP dialog is tapped: it shows the dialog's progress bar,
 * disables the payout button and hides the tapped button. It then reads the entered pin and starts
 * a PurchaseTask on a new thread. The Handler is created here, on the thread running onClick, so
 * the task can post its success, failure or error runnable back to that thread, where those
 * runnables change the dialog's views.
 */
package com.pelrivo.pelrivo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

class ConfirmOtpClickListener implements View.OnClickListener {
    final PayoutClickListener payoutListener;
    final Dialog dialog;
    final String phone;
    final String uid;
    final TextView giftPhoneView;

    ConfirmOtpClickListener(PayoutClickListener payoutListener, Dialog dialog, String phone, String uid, TextView giftPhoneView) {
        this.payoutListener = payoutListener;
        this.dialog = dialog;
        this.phone = phone;
        this.uid = uid;
        this.giftPhoneView = giftPhoneView;
    }

    @Override
    public void onClick(View v) {
        // The bar stays visible until a success or failure runnable from PurchaseTask sets it back
        // to GONE.
        final ProgressBar bar = dialog.findViewById(R.id.pb_load_by);
        bar.setVisibility(View.VISIBLE);
        payoutListener.payoutButton.setEnabled(false);
        try {
            SharedPreferences preferences = payoutListener.view.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The listener is attached to the sendOtp button itself, and findViewById on a view
            // matches the view's own id first, so this returns the tapped button.
            Button sendOtpButton = v.findViewById(R.id.sendOtp);
            // Hiding the button stops it from being tapped again while the request runs;
            // PurchaseFailureRunnable makes it visible again.
            sendOtpButton.setVisibility(View.GONE);
            PinEntryWidget widget = dialog.findViewById(R.id.pinEntry);
            final String pin = widget.getText().toString().trim();
            // A Handler built with no Looper argument binds to the current thread's looper, so it
            // must be created here on the UI thread and not inside the worker.
            final Handler h = new Handler();
            Thread thread = new Thread(new PurchaseTask(this, pin, h, bar, sendOtpButton));
            thread.start();
        } catch (Exception ex) {
            Log.e("err", ex.getMessage());
        }
    }
}
