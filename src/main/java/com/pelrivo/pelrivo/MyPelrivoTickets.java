/*
 * Lists the signed-in user's tickets: the locally stored copy appears first, then the server's
 * ticket list is fetched and new tickets are merged into storage. onCreate makes the Volley queue
 * and onCreateView wires pull-to-refresh. onViewCreated sets up storage and the RecyclerView
 * before its getTickets call, which needs both. Each response item becomes a PelrivoTicketModel
 * and is added to the stored list unless its _id is already there. The merged list is then loaded
 * into a new adapter held in a static field, which every load replaces.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelrivo.pelrivo.Models.PelrivoTicketModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPelrivoTickets extends Fragment {

    RecyclerView recyclerView;
    public static MyPelrivoTicketAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;

    public MyPelrivoTickets() {
        // Required empty public constructor
    }

    StorageUtil storage;
    RequestQueue requestQueue;

    public void getTickets() {
        SharedPreferences preferences = getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        // The user id is read from the app's private preferences under "UID"; "0" is used when
        // none is saved.
        String userId = preferences.getString("UID", "0");

        try {
            // The filter is a JSON object URL-encoded as one query value, e.g. userId abc gives
            // filter=%7B%22userId%22%3A+%22abc%22%7D.
            String url = Const.BASE_URL + "/userticket/?filter=" + java.net.URLEncoder.encode("{\"userId\": \"" + userId + "\"}", "UTF-8");
            // A null request body makes this a GET; Volley calls the listeners later on the main
            // thread, after getTickets has returned.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing "data" array, or any missing field below, throws JSONException
                        // and ends the loop; items already handled stay stored, because each one
                        // is written back before the next.
                        JSONArray array = response.getJSONArray("data");
                        Log.d("error_test", "onResponse: " + array.length());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String QRCode = object.getString("QRCode");
                            String seed = object.getString("seed");
                            String RefNo = object.getString("RefNo");
                            String qty = object.getString("userTicketQuantity");
                            String userTicketId = object.getString("userTicketId");
                            String ticketId = object.getString("_id");
                            String ticketName = object.getString("ticketName");
                            String ticketTypeId = object.getString("typeId");
                            String ticketTypeName = object.getString("ticketType");
                            String ticketImage = object.getString("ticketImage");
                            String ticketBeginDate = object.getString("ticketBegin");
                            PelrivoTicketModel ticket = new PelrivoTicketModel();
                            ticket.setQRCode(QRCode);
                            ticket.setRefNo(RefNo);
                            ticket.setSeed(seed);
                            ticket.setSelectedTicketqty(qty);
                            ticket.setTicket_id(ticketId);
                            ticket.setUser_ticket_id(userTicketId);
                            ticket.setSelectedTicketTypeName(ticketTypeName);
                            ticket.setTitle(ticketName);
                            ticket.setSelectedTicketType(ticketTypeId);
                            ticket.setImage(ticketImage);
                            ticket.setTicketBegin(ticketBeginDate);
                            // The stored list is read again and written back for every item, so a
                            // repeated _id later in the same response is skipped too.
                            ArrayList<PelrivoTicketModel> ticketsList = storage.getPelrivoTicketsList();


                            if (ticketsList == null) {
                                ticketsList = new ArrayList<>();
                                ticketsList.add(ticket);
                            } else {
                                if (ticketsList != null) {
                                    if (!containsTicket(ticketsList, ticket.getTicket_id())) {
                                        ticketsList.add(ticket);
                                    }
                                }
                            }
                            storage.storePelrivoTicketList(ticketsList, "changed");
                        }
                        // Builds the adapter from storage rather than from the response, so rows
                        // show the merged stored list, including tickets kept from earlier loads.
                        adapter = new MyPelrivoTicketAdapter(storage.getPelrivoTicketsList());
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error_test", "" + e.getLocalizedMessage());
        }
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the queue exists before onViewCreated first calls getTickets.
        requestQueue = Volley.newRequestQueue(getContext());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        refreshLayout = view.findViewById(R.id.myTicketsSwipeContainer);
        // storage and recyclerView are assigned in onViewCreated, which runs after this method
        // returns and before any refresh can fire.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both branches show what is stored, or an empty list when nothing is stored, and
                // then queue a fresh fetch.
                if (storage.getPelrivoTicketsList() == null) {
                    ArrayList<PelrivoTicketModel> ticketsList = new ArrayList<>();
                    adapter = new MyPelrivoTicketAdapter(ticketsList);
                    adapter.notifyDataSetChanged();

                    recyclerView.setAdapter(adapter);
                    getTickets();
                    // getTickets only queues the request, so the spinner is cleared before the
                    // response arrives.
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter = new MyPelrivoTicketAdapter(storage.getPelrivoTicketsList());
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                    getTickets();
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        storage = new StorageUtil(view.getContext().getApplicationContext());
        // setting up the recycler view first
        recyclerView = view.findViewById(R.id.myTicketsRecyclerView);
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider));

        recyclerView.addItemDecoration(dividerItemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // When nothing is stored yet, an empty adapter is attached first, so the list has an
        // adapter until the response replaces it.
        if (storage.getPelrivoTicketsList() == null) {
            ArrayList<PelrivoTicketModel> ticketsList = new ArrayList<>();
            adapter = new MyPelrivoTicketAdapter(ticketsList);
            adapter.notifyDataSetChanged();

            recyclerView.setAdapter(adapter);
            getTickets();
        } else {
            adapter = new MyPelrivoTicketAdapter(storage.getPelrivoTicketsList());
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            getTickets();

        }
    }

    /**
     * Linear scan comparing ids with equals, so every stored ticket needs a non-null id; each
     * incoming ticket costs one pass over the stored list.
     */
    private boolean containsTicket(ArrayList<PelrivoTicketModel> list, String ticket_id) {

        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getTicket_id().equals(ticket_id)) {
                return true;
            }
        }
        return false;
    }


}
