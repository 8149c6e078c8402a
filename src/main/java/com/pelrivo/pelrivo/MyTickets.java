/*
 * A fragment that shows the tickets StorageUtil returns in a vertical RecyclerView with dividers.
 * The list is read, and a new MyTicketAdapter set, in three cases: when the view is created, on a
 * pull to refresh, and when the pager reports this page as visible. onCreateView only inflates the
 * layout and wires the refresh. onViewCreated sets storage and recyclerView, which showTickets
 * needs, so showTickets must not run before onViewCreated.
 */
package com.pelrivo.pelrivo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrivo.pelrivo.Models.Ticket;

import java.util.ArrayList;

/**
 * The user's event tickets tab: the tickets stored on this device after each purchase.
 */
public class MyTickets extends Fragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Built in onViewCreated; it stays null before that.
     */
    StorageUtil storage;

    public MyTickets() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        refreshLayout = view.findViewById(R.id.myTicketsSwipeContainer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reading the stored list is synchronous, so the spinner is stopped as soon as
                // showTickets returns.
                showTickets();
                refreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the application context so the storage helper does not hold on to the Activity.
        storage = new StorageUtil(view.getContext().getApplicationContext());
        recyclerView = view.findViewById(R.id.myTicketsRecyclerView);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        showTickets();
    }

    // The pager keeps this page's view while the tickets tab buys, so the list is read again each time it is shown.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call setUserVisibleHint before this view exists, while recyclerView and
        // storage are still null. The check skips the read in that case, and onViewCreated does it
        // instead.
        if (isVisibleToUser && recyclerView != null) {
            showTickets();
        }
    }

    private void showTickets() {
        ArrayList<Ticket> tickets = storage.getTicketsList();
        // Null means nothing is stored yet; an empty list then gives the adapter zero rows.
        if (tickets == null) {
            tickets = new ArrayList<>();
        }
        // A new adapter replaces the whole list each time, so a ticket stored since the last read
        // appears.
        recyclerView.setAdapter(new MyTicketAdapter(tickets));
    }
}
