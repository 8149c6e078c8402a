/*
 * Posted by PurchaseTask when the server answers but the purchase is not confirmed. It puts the
 * dialog back in a state that can be retried, hiding the progress bar and showing the send button,
 * then shows the server's "longMsg" text.
 */
package com.pelrivo.pelrivo;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseFailureRunnable implements Runnable {
    final PurchaseTask purchaseTask;
    final JSONObject object;

    PurchaseFailureRunnable(PurchaseTask purchaseTask, JSONObject object) {
        this.purchaseTask = purchaseTask;
        this.object = object;
    }

    @Override
    public void run() {
        try {
            // This is the same button PurchaseTask holds, found again through the dialog.
            Button sendOtpButton = purchaseTask.confirmListener.dialog.findViewById(R.id.sendOtp);
            sendOtpButton.setEnabled(true);
            purchaseTask.bar.setVisibility(View.GONE);
            sendOtpButton.setVisibility(View.VISIBLE);
            // If "longMsg" is missing, the views have already been restored and only the toast is
            // skipped.
            Toast.makeText(purchaseTask.confirmListener.payoutListener.view.getContext(), object.getString("longMsg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
