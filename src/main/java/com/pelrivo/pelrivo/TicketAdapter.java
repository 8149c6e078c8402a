/*
 * RecyclerView adapter for event tickets that also holds the state shared by the purchase
 * listeners: the ticket list, a StorageUtil, the open detail alert and the events base URL.
 * onCreateViewHolder inflates a row and attaches EventTicketItemClickListener, which opens the
 * detail alert and leads into the buy flow, and onBindViewHolder fills the row's views. send_otp
 * posts the stored phone number to the OTP endpoint on a new thread and reports the server's
 * message through a Handler on the calling thread.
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

import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.Components.NewsDetailAlert;
import com.pelrivo.pelrivo.Models.Ticket;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    /**
     * The constructor replaces this initial list with the reference it is given, so the adapter
     * works on the caller's list.
     */
    ArrayList<Ticket> tickets = new ArrayList<>();
    /**
     * This is set in onCreateViewHolder, so it is null until the first row is created, and it is
     * replaced each time a row is created.
     */
    StorageUtil storageUtil;
    /**
     * EventTicketItemClickListener sets this alert, and BuyTicketClickListener dismisses it.
     */
    NewsDetailAlert detailAlert;
    /**
     * ConfirmPaymentClickListener appends "pay/..." to this URL.
     */
    String eventsBaseUrl = Const.BASE_URL + "/events/";
    private String sendOtpUrl = Const.BASE_URL + "/events/sendOTP";
    public TicketAdapter(ArrayList<Ticket> list)
    {
        this.tickets = list;
    }
    @Override
    public int getItemCount() {
        return tickets.size();
    }
    public void send_otp(View view){
        // The phone number is read from preferences, with "0" used when none is stored.
        final SharedPreferences sp = view.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        String pn = sp.getString("phone","0");
        final String phone = pn;
        // The Handler is bound to the calling thread's Looper (the main thread when called from
        // click listeners), so the toasts posted below run there.
        final Handler handler = new Handler();
        // Make a new thread because android is against slow connections in main thread.
        final View v = view;


        // The network call runs on a separate thread because Android rejects network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final FormBody formBody = new FormBody.Builder()
                            .add("phone", phone)
                            .build();
                    Request request = new Request.Builder()
                            .url(sendOtpUrl)
                            .post(formBody)
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The body is parsed before the status code is read, so a non-JSON body throws
                    // and falls into the catch block with the generic toast. The status code plays
                    // no part in the branching.
                    final JSONObject jsonData = new JSONObject(response.body().string());
                    final int statusCode = response.code();

                    // Both branches show the server's message; the success flag only selects the
                    // branch.
                    if (jsonData.getBoolean("success")) {


                        // Update ui in the main thread
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(v.getContext(), jsonData.getString("message"), Toast.LENGTH_SHORT).show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                    else
                    {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(v.getContext(), jsonData.getString("message"), Toast.LENGTH_SHORT).show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }

                } catch (Exception e) {
                    // This catch covers network failures, JSON parsing errors and a missing
                    // "success" key.
                    Log.d("error_test",e.getLocalizedMessage());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(v.getContext(), "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();


    }
    @Override
    public void onBindViewHolder( @NonNull TicketViewHolder holder,  int position) {
        // Glide shows the logo placeholder until the ticket image has loaded.
        Glide.with(holder.itemView.getContext()).load(tickets.get(position).getImg()).placeholder(R.drawable.pelrivo_logo2).into(holder.imageView);
        holder.nameView.setText(tickets.get(position).getTitle());
        holder.descriptionView.setText(tickets.get(position).getDescription());
        holder.dateView.setText(tickets.get(position).getEventDate());
        holder.locationView.setText(tickets.get(position).getLocation());




    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singleticketitem,viewGroup,false);
        // The application context is used for StorageUtil, so it does not hold on to the activity.
        storageUtil = new StorageUtil(v.getContext().getApplicationContext());
        TicketViewHolder holder = new TicketViewHolder(v);

        // Each holder gets its own listener, which resolves the ticket position when it is
        // clicked.
        holder.itemView.setOnClickListener(new EventTicketItemClickListener(this,holder));

        return holder;
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView nameView, dateView,descriptionView, locationView;
        public TicketViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.concertImage);
            nameView = itemView.findViewById(R.id.concertName);
            descriptionView = itemView.findViewById(R.id.concertDescription);
            dateView = itemView.findViewById(R.id.concertDate);
            locationView = itemView.findViewById(R.id.concertLocation);
        }

    }
}
