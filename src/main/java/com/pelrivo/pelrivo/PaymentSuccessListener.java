/*
 * Processes the server's reply to a payment confirmation. On success it walks the DetailItems
 * array, and for each item it shows a QR code dialog, blanks the preference keyed by the event id,
 * builds a Ticket from the item and the shared message fields, and puts that Ticket at the front
 * of the list stored by the adapter's StorageUtil. It then closes the dialog and restores the
 * progress bar and button. On failure it re-enables the button and shows the server's message.
 */
package com.pelrivo.pelrivo;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelrivo.pelrivo.Models.Ticket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PaymentSuccessListener implements Response.Listener<JSONObject> {
    final ConfirmPaymentClickListener confirmListener;
    final SharedPreferences.Editor editor;
    final ProgressBar progress;
    final Button send_otp;

    PaymentSuccessListener(ConfirmPaymentClickListener confirmListener, SharedPreferences.Editor editor, ProgressBar progress, Button send_otp) {
        this.confirmListener = confirmListener;
        this.editor = editor;
        this.progress = progress;
        this.send_otp = send_otp;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // A missing "success" key throws JSONException, which the catch block below only
            // reports in a toast.
            boolean succ = response.getBoolean("success");
            if (succ) {

                JSONObject res = response.getJSONObject("message");

                // Each array entry yields one QR dialog and one stored ticket; for example, 3
                // items open 3 dialogs and add 3 tickets.
                JSONArray DetailItems = res.getJSONArray("DetailItems");
                for (int i = 0; i < DetailItems.length(); i++) {
                    JSONObject item = (JSONObject) res.getJSONArray("DetailItems").get(i);


                    String qrcode = item.getString("QRCode");
                    String ticketType = item.getString("Fee1Desc");
                    // RefNo, CategoryName and EventBegin come from the enclosing message object,
                    // so every ticket from one purchase shares them.
                    String refNo = res.getString("RefNo");
                    String concertName = res.getString("CategoryName");
                    String eventBegin = res.getString("EventBegin");
                    Log.e("This","Success");
                    new GenerateQrCode(confirmListener.buyListener.itemView.getContext(),qrcode).show();
                    // The value under the event id key is set to an empty string, not removed.
                    editor.putString(Tickets._id, "");
                    editor.apply();
                    editor.commit();
                    Ticket myTicket  = new Ticket();
                    myTicket.setQrCode(qrcode);
                    myTicket.setTicketType(ticketType);
                    myTicket.setReferenceNumber(refNo);
                    myTicket.setTitle(concertName);
                    myTicket.setEventDate(eventBegin);

                    // The response fields read here carry no image or location, so these are
                    // copied from the ticket that was bought.
                    myTicket.setImg(confirmListener.buyListener.ticket.getImg());
                    myTicket.setLocation(confirmListener.buyListener.ticket.getLocation());

                    // The stored list is read again on every iteration, so each store includes the
                    // tickets added earlier in the same loop.
                    ArrayList<Ticket> array = confirmListener.buyListener.itemListener.adapter.storageUtil.getTicketsList();
                    if (array == null)
                    {
                        array = new ArrayList<>();
                    }
                    // With several items, each one is inserted at index 0, so the last item in
                    // DetailItems ends up first in the list.
                    array.add(0,myTicket); //add ticket to start of array list
                    confirmListener.buyListener.itemListener.adapter.storageUtil.storeTicketList(array,"changed");

                    Log.e("pay_rep", response.toString());

                }
                Toast.makeText(confirmListener.buyListener.itemView.getContext().getApplicationContext(),"Ticket Successfully purchased !!",Toast.LENGTH_LONG).show();
                confirmListener.dialog.dismiss();
                progress.setVisibility(View.GONE);
                send_otp.setVisibility(View.VISIBLE);

            } else {
                // This local variable hides the field of the same name; it is looked up by the
                // same sendOtp id in the dialog.
                Button send_otp = confirmListener.dialog.findViewById(R.id.sendOtp);
                    send_otp.setEnabled(true);
                // On failure "message" is read as a string, while on success it is read as an
                // object.
                Toast.makeText(confirmListener.buyListener.itemView.getContext().getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();

                progress.setVisibility(View.GONE);
                send_otp.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // A parsing error is logged and shown in a toast; the progress bar and dialog are left
            // as they are.
            Log.e("Err",e.getMessage());
            Toast.makeText(confirmListener.buyListener.itemView.getContext().getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
