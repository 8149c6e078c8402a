/*
 * Posts a ticket purchase to the pay endpoint from a worker thread and reports the result back
 * through the Handler. The request combines the phone, uid and gift number held by the confirm
 * listener, the ticket model held by the payout listener, and the quantity, type and amount in
 * Tickets. Depending on the response, exactly one of PurchaseSuccessRunnable,
 * PurchaseFailureRunnable or PurchaseErrorRunnable is posted. Those runnables read bar,
 * sendOtpButton and the listener chain from this object.
 */
package com.pelrivo.pelrivo;

import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The fields are set once and shared with the runnables it posts, which run on the handler's
 * thread.
 */
class PurchaseTask implements Runnable {
    final ConfirmOtpClickListener confirmListener;
    final String pin;
    final Handler h;
    final ProgressBar bar;
    final Button sendOtpButton;

    PurchaseTask(ConfirmOtpClickListener confirmListener, String pin, Handler h, ProgressBar bar, Button sendOtpButton) {
        this.confirmListener = confirmListener;
        this.pin = pin;
        this.h = h;
        this.bar = bar;
        this.sendOtpButton = sendOtpButton;
    }

    @Override
    public void run() {
        try {
            // Tickets._amount is sent as both "ammount" and "totalPrice"; giftPhone is empty
            // unless the gift switch was on and a number was typed.
            RequestBody requestBody = new FormBody.Builder()
                    .add("phone", confirmListener.phone)
                    .add("code", pin)
                    .add("userId", confirmListener.uid)
                    .add("ammount", Tickets._amount)
                    .add("userTicketQuantity", Tickets._qty)
                    .add("ticketId", confirmListener.payoutListener.model.getTicket_id())
                    .add("ticketName", confirmListener.payoutListener.model.getTitle())
                    .add("ticketType", Tickets._selectedTypeName)
                    .add("ticketImage", confirmListener.payoutListener.model.getImage())
                    .add("typeId", Tickets._selectedType)
                    .add("ticketBegin", confirmListener.payoutListener.model.getTicketBegin())
                    .add("totalPrice", Tickets._amount)
                    .add("giftPhone", confirmListener.giftPhoneView.getText().toString())
                    .build();

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(confirmListener.payoutListener.itemListener.adapter.payUrl).post(requestBody).build();
            // Blocking call; run must stay on a worker thread.
            Response resp = client.newCall(request).execute();
            JSONObject thejson = new JSONObject(resp.body().string());

            // The purchase counts as done only when the code is 200 and "msg" exactly matches the
            // success text.
            if ((resp.code() == 200) && (thejson.getString("msg").equals("Successfully Completed !"))) {
                h.post(new PurchaseSuccessRunnable(this));
            } else {
                Log.d("error_test - 2", "run: " + resp + " " + thejson.getString("msg"));
                h.post(new PurchaseFailureRunnable(this, thejson));
            }
        } catch (Exception ex) {
            Log.d("error_test-1", ex.getLocalizedMessage());
            h.post(new PurchaseErrorRunnable(this));
        }
    }
}
