/*
 * Submits the entered PIN to confirm a ticket payment. It shows the dialog's progress bar,
 * disables the buy button, reads the PIN, and queues one Volley POST whose URL path carries the
 * event id, PIN, phone, amount, quantity and location. The reply goes to PaymentSuccessListener,
 * which is given the preferences editor, progress bar and button so it can restore them, and a
 * failure goes to PaymentErrorListener.
 */
package com.pelrivo.pelrivo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

class ConfirmPaymentClickListener implements View.OnClickListener {
    final BuyTicketClickListener buyListener;
    final Dialog dialog;
    final String phone;

    ConfirmPaymentClickListener(BuyTicketClickListener buyListener, Dialog dialog, String phone) {
        this.buyListener = buyListener;
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onClick(View view) {
        ProgressBar progress = dialog.findViewById(R.id.pb_load_by);
        progress.setVisibility(View.VISIBLE);
        buyListener.buyTicketButton.setEnabled(false);
        try {
            SharedPreferences sp = buyListener.itemView.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // This listener is attached to the sendOtp button, and findViewById on a view returns
            // the view itself when the id matches, so send_otp is the clicked button.
            Button send_otp = view.findViewById(R.id.sendOtp);
            send_otp.setVisibility(View.GONE);

            PinEntryWidget pinEntryWidget = dialog.findViewById(R.id.pinEntry);

            // Trimming keeps spaces typed around the PIN out of the URL path.
            String otp = pinEntryWidget.getText().toString().trim();
            RequestQueue queue = Volley.newRequestQueue(buyListener.itemView.getContext().getApplicationContext());

            // The request body is null and every value is a path segment; for example, id 7, PIN
            // 1234, amount 100 and quantity 2 give eventsBaseUrl +
            // "pay/7/1234/<phone>/100/2/<location>".
            JsonObjectRequest confirmRequest = new JsonObjectRequest(Request.Method.POST, buyListener.itemListener.adapter.eventsBaseUrl + "pay/" + Tickets._id + "/" + otp + "/" + phone + "/" + Tickets._amount + "/" + Tickets._qty+"/"+buyListener.ticket.getLocation(), null, new PaymentSuccessListener(this,editor,progress,send_otp), new PaymentErrorListener(this));

            queue.add(confirmRequest);
        } catch (Exception ex) {
            Log.e("err", ex.getMessage());
        }
    }
}
