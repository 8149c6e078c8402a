/*
 * Handles a failed payment request from ConfirmPaymentClickListener. It shows the same connection
 * toast for every kind of Volley error.
 */
package com.pelrivo.pelrivo;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PaymentErrorListener implements Response.ErrorListener {
    final ConfirmPaymentClickListener confirmListener;

    PaymentErrorListener(ConfirmPaymentClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (error != null) {
            // The application context is used for the toast, so it does not depend on the dialog's
            // window.
            Toast.makeText(confirmListener.buyListener.itemView.getContext().getApplicationContext(), "There is a problem with your connection to the internet,Try again", Toast.LENGTH_SHORT).show();
        }
    }

}
