/*
 * Binds purchased ticket records to rows that show an image, the title with quantity, the start
 * date, the ticket type and the location, and opens a QR code view when a row is tapped.
 * MyPelrivoTickets builds it from the stored ticket list. RecyclerView reuses holders, rebinding
 * them through onBindViewHolder as the list scrolls.
 */
package com.pelrivo.pelrivo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.Models.PelrivoTicketModel;

import java.util.ArrayList;

public class MyPelrivoTicketAdapter extends RecyclerView.Adapter<MyPelrivoTicketAdapter.MyTicketViewHolder> {

    /**
     * Starts empty, so a null list passed to the constructor still gives zero rows instead of a
     * null list.
     */
    ArrayList<PelrivoTicketModel> tickets=new ArrayList<>();

    public MyPelrivoTicketAdapter(ArrayList<PelrivoTicketModel>tickets) {
        if(tickets!=null)
        {
            this.tickets=tickets;
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public class MyTicketViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView date;
        TextView type;
        TextView location;
        public MyTicketViewHolder(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.concertImageMyTicket);
            title=itemView.findViewById(R.id.concertNameMyTicket);
            date=itemView.findViewById(R.id.concertDateMyTicket);
            type=itemView.findViewById(R.id.userTypeMyTicket);
            location=itemView.findViewById(R.id.locationMyTicket);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyPelrivoTicketAdapter.MyTicketViewHolder holder, int position) {
        // Glide shows the logo drawable as a placeholder until the ticket image loads.
        Glide.with(holder.itemView.getContext())
                .load(tickets.get(position).getImage())
                .placeholder(R.drawable.pelrivo_logo2)

                .into(holder.image);
        // Appends the quantity, e.g. title "Gala" with quantity "2" shows "Gala ( x2 )".
        holder.title.setText(tickets.get(position).getTitle()+" ( x"+tickets.get(position).getSelectedTicketqty()+" )");
        // Keeps the text before the first "T", so an ISO-style timestamp shows only its date part;
        // text with no "T" is shown whole.
        holder.date.setText(tickets.get(position).getTicketBegin().split("T")[0]);
        holder.type.setText(tickets.get(position).getSelectedTicketTypeName());
        holder.location.setText(tickets.get(position).getLocation());
    }

    @NonNull
    @Override
    public MyPelrivoTicketAdapter.MyTicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.singlemyticketitem, parent, false);
        final MyTicketViewHolder holder = new MyTicketViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter position at tap time, so the QR code follows whichever ticket
                // this reused holder currently shows; both the QR code and the seed go to
                // GenerateQrCode.
                new GenerateQrCode(v.getContext(),tickets.get(holder.getAdapterPosition()).getQRCode(),tickets.get(holder.getAdapterPosition()).getSeed()).show();
            }
        });
        return holder;
    }
}
