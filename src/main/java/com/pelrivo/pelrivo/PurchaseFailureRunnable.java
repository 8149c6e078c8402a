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
            Button res_otp = purchaseTask.confirmListener.dialog.findViewById(R.id.sendOtp);
            res_otp.setEnabled(true);
            purchaseTask.bar.setVisibility(View.GONE);
            res_otp.setVisibility(View.VISIBLE);
            Toast.makeText(purchaseTask.confirmListener.payoutListener.view.getContext(), object.getString("longMsg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
