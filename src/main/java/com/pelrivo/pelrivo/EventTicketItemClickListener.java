/*
 * Opens the detail alert for a tapped ticket row. It builds a NewsDetailAlert from the ticket at
 * the holder's current position, stores the alert in the adapter so the buy flow can dismiss it
 * later, and attaches a BuyTicketClickListener to the alert's bt_payout button.
 */
package com.pelrivo.pelrivo;

import android.view.View;
import android.widget.Button;

import com.pelrivo.pelrivo.Components.NewsDetailAlert;
import com.pelrivo.pelrivo.Models.Ticket;

class EventTicketItemClickListener implements View.OnClickListener {
    final TicketAdapter adapter;
    final TicketAdapter.TicketViewHolder holder;

    EventTicketItemClickListener(TicketAdapter adapter, TicketAdapter.TicketViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v)
    {
        // getAdapterPosition is resolved at click time, so the ticket matches the row's current
        // position even after the list changes.
        final Ticket ticket = adapter.tickets.get(holder.getAdapterPosition());
        adapter.detailAlert = new NewsDetailAlert(v.getContext(), ticket.getTitle(),
                ticket.getEventDate(), "", ticket.getLocation(), ticket.getImg(), true, true,ticket.getDbId())
        {
            @Override
            public void onBuyTicket() {

            }
        };
        final Button buyTicketButton = adapter.detailAlert.findViewById(R.id.bt_payout);
        buyTicketButton.setOnClickListener(new BuyTicketClickListener(this,v,buyTicketButton,ticket));
        adapter.detailAlert.show();
        adapter.detailAlert.setCancelable(true);
    }
}
