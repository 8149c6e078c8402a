/*
 * Fetches the visible Pelrivo tickets from the backend as JSON with Volley, turns each entry into
 * a PelrivoTicketModel with its own list of TicketTypes, and shows them in a vertical
 * RecyclerView. The request queue is built in onCreate, so it exists before onViewCreated starts
 * the first load. Pull-to-refresh and the error dialog's Reload button run the same loadTickets
 * path again. Each parsed response clears and refills the same tickets list and puts a new adapter
 * in the static field.
 */
package com.pelrivo.pelrivo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.pelrivo.pelrivo.Models.TicketTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelrivoTickets extends Fragment {

    public static String _id;
    public static String _phone;
    public static String _otp;
    public static String _qty;

    public static String _amount;

    RecyclerView ticketRecyclerView;

    /**
     * The filter is sent URL-encoded as the query value, so only visible tickets of type Pelrivo are listed.
     */
    private String ticketsUrl = Const.BASE_URL + "/ticket?filter=";
    /**
     * JSON object with two conditions that loadTickets encodes as UTF-8 before appending it. The
     * braces, quotes, colons and comma become percent escapes, and the space before "Pelrivo"
     * becomes '+'.
     */
    private String ticketsFilter = "{\"ticket_type\": \"Pelrivo\",\"visibility\":true}";

    /**
     * This list object is reused across loads and is the same one handed to each new adapter.
     * Every parsed response clears it first, so a refresh replaces the entries instead of adding
     * to them.
     */
    ArrayList<PelrivoTicketModel> tickets;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * A new adapter is stored here on every parsed response. Because the field is static, the
     * reference is shared by all instances of this fragment.
     */
    public static PelrivoTicketAdapter adapter;

    SwipeRefreshLayout refreshLayout;
    RequestQueue queue;

    /**
     * Only the list is set up here. The request queue needs a Context, so it waits for onCreate.
     */
    public PelrivoTickets() {
        tickets = new ArrayList<PelrivoTicketModel>();
        new Handler();


    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new StorageUtil(this.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here and not in the constructor, because getContext() returns null until the
        // fragment is attached.
        queue = Volley.newRequestQueue(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets, container, false);
        refreshLayout = view.findViewById(R.id.ticketsSwipeContainer);
        // A swipe reloads the list. Both the success and error callbacks of loadTickets turn the
        // spinner off.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTickets();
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

        ticketRecyclerView = view.findViewById(R.id.ticketsRecyclerView);
        ticketRecyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(ticketRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider));
        ticketRecyclerView.addItemDecoration(dividerItemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        ticketRecyclerView.setLayoutManager(layoutManager);

        // The first load runs only once the views exist, because the response handler sets the
        // adapter on ticketRecyclerView and stops refreshLayout.
        loadTickets();
    }



    /**
     * Shows a progress dialog, sends one request for the filtered tickets, and rebuilds the list
     * when the reply arrives. The body is null, so Volley sends a GET. A swipe or a Reload tap
     * during a pending load queues a second request and opens a second dialog.
     */
    private void loadTickets() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        // Touching outside does not close the dialog. Otherwise it is closed by the callbacks
        // below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            // URLEncoder.encode declares UnsupportedEncodingException, so the whole request build
            // sits inside the outer try, whose catch only prints the stack trace.
            com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(ticketsUrl + java.net.URLEncoder.encode(ticketsFilter, "UTF-8"),null, new com.android.volley.Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Cleared first so a refresh does not keep tickets from the previous
                        // response.
                        tickets.clear();
                        JSONArray jsonArray = response.getJSONArray("data");
                        for(int i =0;i<jsonArray.length();i++)
                        {try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PelrivoTicketModel model = new PelrivoTicketModel();
                            model.setTitle(jsonObject.getString("title"));
                            model.setDescription(jsonObject.getString("description"));
                            model.setImage(jsonObject.getString("image"));
                            model.setTicket_id(jsonObject.getString("_id"));
                            model.setLocation(jsonObject.getString("location"));
                            model.setTicketBegin(jsonObject.getString("ticketBegin"));
                            model.setTicketEnd(jsonObject.getString("ticketEnd"));
                            model.setTicketTime(jsonObject.getString("ticketTime"));
                            // getBoolean accepts JSON booleans and the strings "true" or "false"
                            // in any case. Any other value throws and drops the entry.
                            model.setOneTimeTicket(jsonObject.getBoolean("isOneTimeTicket"));

                            ArrayList<TicketTypes> ticketTypesArrayList = new ArrayList<>();
                            JSONArray typesArray = jsonObject.getJSONArray("tickets");
                            // Every type is kept, including those with isVisible false. The flag
                            // is only stored on the TicketTypes object.
                            for(int j =0;j<typesArray.length();j++){
                                JSONObject type = typesArray.getJSONObject(j);
                                TicketTypes ticketType = new TicketTypes();
                                ticketType.setName(type.getString("name"));
                                // getInt truncates numbers, so a maxQty of 5.9 becomes 5. A
                                // numeric string such as "5" is also accepted.
                                ticketType.setMaxQty(type.getInt("maxQty"));
                                ticketType.setUnitPrice(type.getDouble("unitPrice"));
                                ticketType.setTypeCode(type.getString("_id"));
                                ticketType.setVisible(type.getBoolean("isVisible"));
                                ticketTypesArrayList.add(ticketType);
                            }
                            model.setTicketTypes(ticketTypesArrayList);

                            tickets.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                        }
                        // A new adapter is made even when no entry parsed, so an empty data array
                        // shows an empty list.
                        adapter = new PelrivoTicketAdapter(tickets);
                        ticketRecyclerView.setAdapter(adapter);
                        progressDialog.dismiss();
                        // Stops the pull-to-refresh spinner after a parsed response (a failed request stops it below); if
                        // "data" is missing, neither the spinner nor the progress dialog is
                        // dismissed here.
                        refreshLayout.setRefreshing(false);


                    } catch (JSONException e) {
                        // Reached when the response has no data array. Only the stack trace is
                        // printed.
                        e.printStackTrace();

                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    //This code is executed if there is an error.

                    Log.e("Volley", error.toString());
                    progressDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    // The error can arrive after the fragment has left its activity. getContext()
                    // then returns null and the alert is skipped, while the dismissal and spinner
                    // reset above still run.
                    if (getContext() == null) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Connection Error !! ");
                    builder.setMessage( "You don't seem to be connected  to internet. ");
                    builder.setPositiveButton("Reload", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reload repeats the whole load, including a new progress dialog.
                            loadTickets();
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Touching outside the alert closes it without reloading.
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }
            }) ;

            // The request queue made in onCreate serves every load.
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
