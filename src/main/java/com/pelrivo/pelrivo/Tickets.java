/*
 * Shows a pull-to-refresh list of events fetched with Volley. onCreateView wires the swipe
 * gesture, onViewCreated sets up the RecyclerView and runs the first load, and each later swipe
 * runs the same load again. Each load turns every JSON object into a Ticket and hands the whole
 * list to a new TicketAdapter. The static fields are class-wide, so one set of values exists per
 * process however many fragment instances come and go.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.pelrivo.pelrivo.Models.Ticket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event tickets tab: the backend's events in a TicketAdapter. Also holds the checkout state
 * that the ticket dialogs and the payment listeners share.
 */
public class Tickets extends Fragment {

    /**
     * Static, so every instance and any other class read and overwrite the same values; only _qty
     * has a starting value.
     */
    public static String _id;
    public static String _amount;
    /**
     * Starts at a quantity of one; the other checkout fields stay null until something sets them.
     */
    public static String _qty = "1";
    public static String _selectedType;
    public static String _selectedTypeName;

    RecyclerView ticketRecyclerView;

    private String eventsUrl = Const.BASE_URL + "/events/";

    SwipeRefreshLayout refreshLayout;

    public Tickets() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets, container, false);
        refreshLayout = view.findViewById(R.id.ticketsSwipeContainer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the whole list; both listeners in loadTickets clear the spinner,
                // so it stops on success and on failure.
                loadTickets();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ticketRecyclerView = view.findViewById(R.id.ticketsRecyclerView);
        // Row changes never resize the list view itself, so RecyclerView can skip relayout of its
        // own bounds.
        ticketRecyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(ticketRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider));
        ticketRecyclerView.addItemDecoration(dividerItemDecoration);

        ticketRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The first load runs here and not in onCreateView, because onResponse sets the adapter on
        // ticketRecyclerView, which is only looked up above.
        loadTickets();
    }

    /**
     * Fetches the events and shows them as tickets; the event id is kept as dbId, which the
     * detail dialog uses to fetch the event's ticket types.
     */
    private void loadTickets() {
        // Built without a method argument, so Volley sends a GET for the events array.
        JsonArrayRequest request = new JsonArrayRequest(eventsUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                ArrayList<Ticket> tickets = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // Each event has its own try, so one object missing any of the six keys is
                    // skipped alone and the other events still show.
                    try {
                        JSONObject event = response.getJSONObject(i);
                        Ticket ticket = new Ticket();
                        ticket.setDbId(event.getString("_id"));
                        ticket.setTitle(event.getString("title"));
                        ticket.setDescription(event.getString("description"));
                        ticket.setEventDate(event.getString("event_time_date"));
                        ticket.setLocation(event.getString("location"));
                        ticket.setImg(event.getString("image"));
                        tickets.add(ticket);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter each time replaces the old list whole instead of merging into it.
                ticketRecyclerView.setAdapter(new TicketAdapter(tickets));
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
                refreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), "There is a problem with your connection to the internet,Try again", Toast.LENGTH_SHORT).show();
            }
        });

        // Each load creates a new request queue and adds its one request to it.
        Volley.newRequestQueue(getContext()).add(request);
    }
}
