/*
 * Runs when a ticket row is tapped. It builds a TicketDetailAlert for that row's ticket and stores
 * it in the adapter so the payout and purchase steps can dismiss it later. It then attaches a
 * PayoutClickListener to the alert's payout button and shows the alert.
 */
package com.pelrivo.pelrivo;

import android.view.View;
import android.widget.Button;

import com.pelrivo.pelrivo.Components.TicketDetailAlert;
import com.pelrivo.pelrivo.Models.PelrivoTicketModel;

class TicketItemClickListener implements View.OnClickListener {
    final PelrivoTicketAdapter adapter;
    final PelrivoTicketAdapter.TicketViewHolder holder;

    TicketItemClickListener(PelrivoTicketAdapter adapter, PelrivoTicketAdapter.TicketViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        // The position is read at click time, so the holder reports the row it is showing now.
        final PelrivoTicketModel model = adapter.tickets.get(holder.getAdapterPosition());

        // The empty braces make an anonymous subclass of TicketDetailAlert with no overrides; each
        // tap replaces the adapter's stored alert.
        adapter.ticketDetailAlert =
                new TicketDetailAlert(view.getContext(), model.getTitle(),
                        model.getTicketBegin(), model.getLocation(),
                        model.getDescription(), model.getImage(), true, true,
                        model.getTicket_id(), model.getTicketTypes()) {
                };
        final Button payout = adapter.ticketDetailAlert.findViewById(R.id.bt_payout);
        // The payout listener receives the row view, not the alert, and uses its context for the
        // dialog, the preferences and the toasts.
        payout.setOnClickListener(new PayoutClickListener(this, view, payout, model));
        adapter.ticketDetailAlert.show();
        adapter.ticketDetailAlert.setCancelable(true);
    }
}
