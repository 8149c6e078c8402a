/*
 * Shows the user's tickets in a RecyclerView and holds the network calls used in the purchase
 * flow. getTickets fetches the user's tickets with Volley, merges new ones into the list kept by
 * StorageUtil, and refreshes the static MyPelrivoTickets adapter. send_otp posts the stored phone
 * to the OTP endpoint on a background thread and shows the result in a toast through a Handler.
 * Each bound row gets a TicketItemClickListener, which stores the detail alert in
 * ticketDetailAlert; the later payout and purchase classes reach this adapter through that chain
 * to read payUrl and to dismiss the alert.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.Components.TicketDetailAlert;
import com.pelrivo.pelrivo.Models.PelrivoTicketModel;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelrivoTicketAdapter extends RecyclerView.Adapter<PelrivoTicketAdapter.TicketViewHolder> {


    /**
     * The list passed to the constructor replaces this initial empty list; onBindViewHolder and
     * TicketItemClickListener index into it by position.
     */
    ArrayList<PelrivoTicketModel> tickets = new ArrayList<>();
    /**
     * Replaced on each getTickets call and each onCreateViewHolder; every instance wraps the
     * application context.
     */
    StorageUtil storageUtil;
    /**
     * Set by TicketItemClickListener for the tapped row, so it refers to the most recently opened
     * alert.
     */
    TicketDetailAlert ticketDetailAlert;

    public PelrivoTicketAdapter(ArrayList<PelrivoTicketModel> tickets) {
        this.tickets = tickets;
    }

    @Override
    public int getItemCount() {
        return this.tickets.size();
    }

    /**
     * Nothing is returned; results arrive later in the Volley callback and are written to storage
     * and to MyPelrivoTickets.adapter, not to this adapter's own list.
     */
    public void getTickets(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        String uid = preferences.getString("UID", "0");
        storageUtil = new StorageUtil(context.getApplicationContext());
        try {
            // The filter is a JSON object encoded for a URL; with uid abc the query value is the
            // encoded form of {"userId": "abc"}. A missing UID sends "0".
            String url = Const.BASE_URL + "/userticket/?filter=" + java.net.URLEncoder.encode("{\"userId\": \"" + uid + "\"}", "UTF-8");
            JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing "data" key, or any missing field in an element, raises
                        // JSONException; the loop stops there, and elements stored before it stay
                        // stored.
                        JSONArray array = response.getJSONArray("data");
                        Log.d("error_test", "onResponse: " + array.length());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String code = object.getString("QRCode");
                            String seed = object.getString("seed");
                            String refNo = object.getString("RefNo");
                            String qty = object.getString("userTicketQuantity");
                            String userTicketId = object.getString("userTicketId");
                            String ticketId = object.getString("_id");
                            String title = object.getString("ticketName");
                            String ticketTypeId = object.getString("typeId");
                            String ticketTypeName = object.getString("ticketType");
                            String img = object.getString("ticketImage");
                            String date = object.getString("ticketBegin");

                            PelrivoTicketModel ticket = new PelrivoTicketModel();
                            ticket.setQRCode(code);
                            ticket.setRefNo(refNo);
                            ticket.setSeed(seed);
                            ticket.setSelectedTicketqty(qty);
                            ticket.setTicket_id(ticketId);
                            ticket.setUser_ticket_id(userTicketId);
                            ticket.setSelectedTicketTypeName(ticketTypeName);
                            ticket.setTitle(title);
                            ticket.setSelectedTicketType(ticketTypeId);
                            ticket.setImage(img);
                            ticket.setTicketBegin(date);
                            // Add the ticket to the stored list unless it is already there
                            ArrayList<PelrivoTicketModel> ticketsList = storageUtil.getPelrivoTicketsList();
                            // With no stored list yet, a new list is started with this ticket.
                            if (ticketsList == null) {
                                ticketsList = new ArrayList<>();
                                ticketsList.add(ticket);
                            } else {
                                // Tickets are matched by the "_id" value, so one already stored is
                                // not added again, even if its other fields have changed.
                                if (ticketsList != null && !containsTicketId(ticketsList, ticket.getTicket_id())) {
                                    ticketsList.add(ticket);
                                }
                            }
                            // The whole list is read and written back once for each element in the
                            // response.
                            storageUtil.storePelrivoTicketList(ticketsList, "changed");
                        }
                        // The list shown by MyPelrivoTickets is reloaded from storage only when
                        // the response held at least one ticket; an empty response leaves that
                        // screen as it is.
                        MyPelrivoTicketAdapter adapter = MyPelrivoTickets.adapter;
                        if (adapter != null && array.length() > 0) {
                            adapter.tickets = storageUtil.getPelrivoTicketsList();
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // A new request queue is created on every call.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.add(objectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error_test", e.getLocalizedMessage() + "");
        }
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.singleticketitem, parent, false);
        // Each new row view also replaces the adapter's shared storageUtil.
        storageUtil = new StorageUtil(view.getContext().getApplicationContext());
        final TicketViewHolder viewHolder = new TicketViewHolder(view);
        // The listener reads the holder's position when it is clicked, not now, so it still finds
        // the right ticket after rows are reused.
        viewHolder.itemView.setOnClickListener(new TicketItemClickListener(this, viewHolder));

        return viewHolder;
    }

    private String sendOtpUrl = Const.BASE_URL + "/userticket/send_otp_amole";

    /**
     * Returns at once; the request runs on a new thread, and every toast is posted through a
     * Handler created on the calling thread, which must therefore have a looper.
     */
    public void send_otp(final View view) {

        SharedPreferences preferences = view.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // If no phone is stored, "0" is posted.
        final String phone = preferences.getString("phone", "0");
        final Handler h = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestBody requestBody = new FormBody.Builder().add("phone", phone).build();
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(sendOtpUrl).post(requestBody).build();
                    // execute blocks, which is only allowed here because this runs off the UI
                    // thread.
                    okhttp3.Response resp = client.newCall(request).execute();
                    final JSONObject thejson = new JSONObject(resp.body().string());

                    // Success needs both HTTP 200 and an exact match of the "msg" text; any other
                    // code or message goes to the else branch.
                    if ((resp.code() == 200) && (thejson.getString("msg").equals("Successfully Completed !"))) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(view.getContext(), "OTP Sent", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Log.d("error_test", "run: " + thejson);
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The server's "longMsg" is shown; if that key is absent,
                                    // nothing is shown and the exception is only printed.
                                    Toast.makeText(view.getContext(), thejson.getString("longMsg"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    Log.d("error_test", ex.getLocalizedMessage());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(view.getContext(), "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(tickets.get(position).getImage())
                .placeholder(R.drawable.pelrivo_logo2)
                .into(holder.ticketImage);
        holder.ticketTitle.setText(tickets.get(position).getTitle());
        holder.ticketDescription.setText(tickets.get(position).getDescription());
        // Only the part before the first 'T' is shown, so a timestamp in date-T-time form shows
        // only its date; a value with no 'T' is shown whole.
        holder.ticketDate.setText(tickets.get(position).getTicketBegin().split("T")[0]);
        holder.ticketLocation.setText(tickets.get(position).getLocation());
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * content.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        ImageView ticketImage;
        TextView ticketTitle;
        TextView ticketDescription;
        TextView ticketLocation;
        TextView ticketDate;

        public TicketViewHolder(View itemView) {
            super(itemView);
            ticketImage = itemView.findViewById(R.id.concertImage);
            ticketTitle = itemView.findViewById(R.id.concertName);
            ticketDescription = itemView.findViewById(R.id.concertDescription);
            ticketDate = itemView.findViewById(R.id.concertDate);
            ticketLocation = itemView.findViewById(R.id.concertLocation);
        }
    }

    /**
     * Linear search comparing each stored ticket's id with equals; it returns false for an empty
     * list.
     */
    private boolean containsTicketId(ArrayList<PelrivoTicketModel> tickets, String ticketId) {
        for (int i = 0; i < tickets.size(); i++) {
            PelrivoTicketModel temp = tickets.get(i);
            if (temp.getTicket_id().equals(ticketId)) return true;
        }
        return false;
    }


    /**
     * PurchaseTask reaches this URL through the listener chain to post the purchase.
     */
    String payUrl = Const.BASE_URL + "/userticket/pay_amole";
}
