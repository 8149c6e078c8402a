/*
 * Shows a full-width ticket calculator dialog for one event that cannot be dismissed by Back or an
 * outside touch. The constructor fills it from the given text. When load is true, a GET for the
 * event fills the date, the background image and a spinner of ticket type names. Picking a type,
 * or changing the count with the plus and minus buttons, posts the type id and quantity to
 * getCalc, and the reply's TotalPayment is shown. The dialog shares state with other code through
 * the static fields on Tickets (_qty, _id, _amount), and keeps selectedTypeId, which is null until
 * a type is picked. Subclasses decide what buying does through onBuyTicket.
 */
package com.pelrivo.pelrivo.Components;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.EventsActivity;
import com.pelrivo.pelrivo.Models.News;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.StorageUtil;
import com.pelrivo.pelrivo.Tickets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewsDetailAlert extends Dialog implements View.OnClickListener {

    private Spinner ticketSpinner;
    private String eventId;
    public String selectedTypeId;

    /**
     * Event details come from baseUrl + id, and totals come from baseUrl + "getCalc/" + typeid +
     * "/" + qty; for example, type "7" with quantity "3" posts to .../events/getCalc/7/3.
     */
    String baseUrl = Const.BASE_URL + "/events/";

    public TextView tv_location, tv_total_price, tv_subtitle, tv_post_date, tvHeadline;
    /**
     * JSON keys read from the event details response.
     */
    private String titleKey = "title", eventDateKey = "event_time_date", imageKey = "image", descriptionKey = "description";
    StorageUtil storageUtil;
    private Button payoutButton;
    /**
     * This field initializer runs after super(context) returns, so getContext() is already valid
     * here. Both requests use this one queue, so cancelAll in fetchTicketCalc only affects this
     * dialog's requests.
     */
    private RequestQueue queue = Volley.newRequestQueue(getContext());

    public NewsDetailAlert(Context context, String headline, String post_date, String subtitle, String desc, String imageUrl, boolean hasApiAction, boolean load, String id) {
        super(context);
        // The cast throws ClassCastException unless the dialog is created with an EventsActivity
        // as its context.
        EventsActivity eventsActivity = (EventsActivity) context;
        /**
         * Set Content View to Make Custom Alert Dialog
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to be called before setContentView, so the no-title request
        // comes first; every findViewById below depends on this layout.
        setContentView(R.layout.ticket_calc);
        tvHeadline = findViewById(R.id.tv_name_location);
        tv_post_date = findViewById(R.id.tv_date_time);
        tv_subtitle = findViewById(R.id.tv_hosted_by);
        ticketSpinner = findViewById(R.id.sp_ticket_type);
        tv_total_price = findViewById(R.id.tv_total_price);
        payoutButton = findViewById(R.id.bt_payout);
        // The headline view shows subtitle and headline joined by a space, and desc goes into the
        // hosted-by view.
        tvHeadline.setText(subtitle+" "+headline);
        tv_post_date.setText(post_date);
        tv_subtitle.setText(desc);
        storageUtil = new StorageUtil(getContext());
        // Only when load is true are eventId set and the type spinner filled. Otherwise
        // selectedTypeId stays null and the count buttons change only the text, because
        // fetchTicketCalc returns at once.
        if (load) {
            eventId = id;
            loadEventDetails(id);
        }
        // Resets the shared quantity to 1 for each new dialog; after that the count buttons keep
        // it in step with the count view.
        Tickets._qty = "1";

        // The width is set after setContentView so the dialog stretches to the screen width.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setCancelable(false);


        ImageButton incr_button = findViewById(R.id.incr_button);
        incr_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView itemCount = findViewById(R.id.tv_num_of_tickets);
                String strCount = itemCount.getText().toString().trim();
                // The count is parsed from the view's own text, so that text must hold an integer;
                // "2" becomes 3, Tickets._qty becomes "3", and a new total is requested.
                int countInt = Integer.parseInt(strCount) + 1;
                itemCount.setText("" + countInt);
                ProgressBar pb = findViewById(R.id.progressBar2);
                // The progress bar stays visible until the getCalc reply or error hides it.
                pb.setVisibility(View.VISIBLE);
                Tickets._qty = countInt + "";
                fetchTicketCalc(selectedTypeId);
            }
        });

        ImageButton decr_button = findViewById(R.id.decr_button);
        decr_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView itemCount = findViewById(R.id.tv_num_of_tickets);
                String strCount = itemCount.getText().toString().trim();
                int countInt = Integer.parseInt(strCount);
                // The count never goes below 1: at 1 a tap does nothing, and no request is sent.
                if (countInt != 1) {
                    countInt = countInt - 1;
                    itemCount.setText("" + countInt);
                    ProgressBar pb = findViewById(R.id.progressBar2);
                    pb.setVisibility(View.VISIBLE);
                    Tickets._qty = countInt + "";
                    fetchTicketCalc(selectedTypeId);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDialogAlertLeft) {
            onBuyTicket();
        }


    }

    /**
     * Called from onClick when the clicked view has the id btnDialogAlertLeft.
     */
    public abstract void onBuyTicket();


    private void fetchTicketCalc(String typeid) {
        // typeid is null until a spinner item has been selected, so no request is sent before
        // then.
        if (typeid == null) return;
        Log.e("Event", eventId);

        try {

            // Tickets._id is recorded before the request goes out, so it holds the last requested
            // type even if that request fails.
            Tickets._id = typeid;
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, baseUrl + "getCalc/" + typeid + "/" + Tickets._qty, null,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject json) {

                            try {

                                Log.e("success", "" + json);

                                // On success, "message" is an object whose TotalPayment string is
                                // shown and also stored in Tickets._amount, so other code can read
                                // the amount that was displayed.
                                if (json.getBoolean("success")) {

                                    JSONObject msg = json.getJSONObject("message");
                                    tv_total_price.setText(msg.getString("TotalPayment"));
                                    Tickets._amount = msg.getString("TotalPayment");
                                    ProgressBar pb = findViewById(R.id.progressBar2);
                                    pb.setVisibility(View.GONE);
                                    tv_total_price.setVisibility(View.VISIBLE);
                                    payoutButton.setEnabled(true);

                                } else {
                                    // On a refusal, "message" is read as a plain string and shown
                                    // in a toast.
                                    ProgressBar pb = findViewById(R.id.progressBar2);
                                    pb.setVisibility(View.INVISIBLE);
                                    Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();

                                    payoutButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            v.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                // Runs after either branch, but is skipped if a JSONException is
                                // thrown earlier in the block.
                                storageUtil.getTicketsList();

                            } catch (JSONException e) {
                                // A missing key or wrong type lands here, and the progress bar is
                                // left in whatever state it had.
                                Log.e("yy", e.getMessage());

                            }
                        }
                    },
                    new Response.ErrorListener() {

                        // Any Volley failure, such as no connection or an HTTP error, hides the
                        // price and disables payout, so an earlier total is not left shown or
                        // payable.
                        public void onErrorResponse(VolleyError error) {
                            if (null != error) {
                                Toast.makeText(getContext(), "There is a problem with your connection to the internet,Try again", Toast.LENGTH_SHORT).show();
                            }
                            ProgressBar pb = findViewById(R.id.progressBar2);
                            pb.setVisibility(View.INVISIBLE);
                            tv_total_price.setVisibility(View.INVISIBLE);
                            payoutButton.setEnabled(false);
                        }
                    }
            );

            queue.cancelAll("getCalc"); // an answer to an earlier count or type comes to nothing
            // The tag must match the string given to cancelAll above, or a later call would not
            // find this request to cancel.
            jsonRequest.setTag("getCalc");
            queue.add(jsonRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEventDetails(String id) {
        Log.e("Event", id);
        // The response is read as one object holding title, event_time_date, image, description
        // and a detailID array of objects with name and id.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + id, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        ArrayList<News> newsList = new ArrayList<>();
                        News news;
                        try {

                            Log.e("success", "" + json);
                            news = new News();

                            news.setNewsHeadline(json.getString(titleKey));
                            news.setNewsDate(json.getString(eventDateKey));
                            news.setImageUrl(json.getString(imageKey));
                            news.setNewDescription(json.getString(descriptionKey));

                            tv_post_date.setText(news.getNewsDate());
                            // Declared final so the spinner listener can read it; its order
                            // matches names, so a spinner position is also an index into this
                            // array.
                            final JSONArray detailIds = json.getJSONArray("detailID");
                            List<String> names = new ArrayList<>();
                            for (int i = 0; i < detailIds.length(); i++) {
                                names.add(detailIds.getJSONObject(i).getString("name"));
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                    android.R.layout.simple_spinner_item, names);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            ticketSpinner.setAdapter(adapter);
                            // Spinner reports the initial selection once the adapter has items, so
                            // the first type's total is fetched without a tap.
                            ticketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        String typeid = detailIds.getJSONObject(position).getString("id");
                                        ProgressBar pb = findViewById(R.id.progressBar2);
                                        // Stored so that later count changes post for this type.
                                        selectedTypeId = typeid;
                                        pb.setVisibility(View.VISIBLE);
                                        fetchTicketCalc(typeid);
                                    }
                                    catch (JSONException jex){
                                        jex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                            // Only the date and the image from the parsed event reach the screen;
                            // the title and description stay in the News object.
                            Glide.with(getContext()).load(news.getImageUrl()).into((ImageView) findViewById(R.id.iv_back));


                        } catch (JSONException e) {
                            Log.e("yy", e.getMessage());

                        }
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {
                        if (null != error) {
                            Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // This request has no tag, so cancelAll("getCalc") leaves it running.
        queue.add(jsonRequest);

    }
}
