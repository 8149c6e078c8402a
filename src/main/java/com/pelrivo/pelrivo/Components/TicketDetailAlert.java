/*
 * Shows the same ticket calculator dialog, but computes totals locally from the TicketTypes list
 * passed in, without any network call. When load is true, bindEvent fills the date and image and
 * puts only the visible types into the spinner, recording each one's position in the full list. A
 * selection sets selectedIndex along with Tickets._selectedType and _selectedTypeName, and
 * updateTotal writes unit price × quantity to the price view and to Tickets._amount. The count
 * buttons reuse selectedIndex, which starts at 0, so before any selection they price with the
 * first entry of the full list.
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

import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.EventsActivity;
import com.pelrivo.pelrivo.Models.News;
import com.pelrivo.pelrivo.Models.TicketTypes;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.StorageUtil;
import com.pelrivo.pelrivo.Tickets;

import java.util.ArrayList;
import java.util.List;

public abstract class TicketDetailAlert extends Dialog implements View.OnClickListener {

    private Spinner ticketSpinner;
    private String eventId;

    public TextView tv_location, tv_total_price, tv_subtitle, tv_post_date, tvHeadline;
    /**
     * An index into the full ticketTypes list, not a spinner position; the count buttons need
     * ticketTypes to be non-empty.
     */
    private int selectedIndex = 0;

    /**
     * post_date must be non-null, since it is split right away.
     */
    public TicketDetailAlert(Context context, String headline, String post_date, String subtitle, String desc, String imageUrl, boolean hasApiAction, boolean load, String id, final ArrayList<TicketTypes> ticketTypes) {
        super(context);
        EventsActivity eventsActivity = (EventsActivity) context;
        /**
         * Set Content View to Make Custom Alert Dialog
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_calc);
        tvHeadline = findViewById(R.id.tv_name_location);
        tv_post_date = findViewById(R.id.tv_date_time);
        tv_subtitle = findViewById(R.id.tv_hosted_by);
        ticketSpinner = findViewById(R.id.sp_ticket_type);
        tv_total_price = findViewById(R.id.tv_total_price);
        Button payoutButton = findViewById(R.id.bt_payout);
        tvHeadline.setText(headline);
        // Keeps the text before the first "T", so "abcTdef" shows "abc"; a value with no "T" is
        // shown whole.
        tv_post_date.setText(post_date.split("T")[0]);
        tv_subtitle.setText(subtitle);
        final StorageUtil storageUtil = new StorageUtil(getContext());
        if (load) {
            eventId = id;
            bindEvent(headline, post_date, subtitle, desc, imageUrl, ticketTypes);
        }
        Tickets._qty = "1";

        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setCancelable(false);


        ImageButton incr_button = findViewById(R.id.incr_button);
        incr_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView itemCount = findViewById(R.id.tv_num_of_tickets);
                String strCount = itemCount.getText().toString().trim();
                int countInt = Integer.parseInt(strCount) + 1;
                itemCount.setText("" + countInt);
                ProgressBar pb = findViewById(R.id.progressBar2);
                pb.setVisibility(View.VISIBLE);
                Tickets._qty = countInt + "";
                // The total is computed at once, so updateTotal hides the progress bar in the same
                // tap that showed it.
                updateTotal(countInt, ticketTypes.get(selectedIndex).getUnitPrice());
            }
        });

        ImageButton decr_button = findViewById(R.id.decr_button);
        decr_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView itemCount = findViewById(R.id.tv_num_of_tickets);
                String strCount = itemCount.getText().toString().trim();
                int countInt = Integer.parseInt(strCount);
                // As with increment, the count stops at 1 and a tap at 1 changes nothing.
                if (countInt != 1) {
                    countInt = countInt - 1;
                    itemCount.setText("" + countInt);
                    ProgressBar pb = findViewById(R.id.progressBar2);
                    pb.setVisibility(View.VISIBLE);
                    Tickets._qty = countInt + "";
                    updateTotal(countInt, ticketTypes.get(selectedIndex).getUnitPrice());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

    }

    private void bindEvent(String title, String post_date, String subtitle, String desc, String imageUrl, final ArrayList<TicketTypes> ticketTypes) {

        News news = new News();
        news.setNewsHeadline(title);
        news.setNewsDate(post_date);
        news.setImageUrl(imageUrl);
        news.setNewDescription(desc);

        tv_post_date.setText(news.getNewsDate().split("T")[0]);
        List<String> names = new ArrayList<>();
        // Maps a spinner position to an index in ticketTypes. With visible flags false, true,
        // true, the spinner lists entries 1 and 2, and position 0 gives selectedIndex 1.
        final List<Integer> visibleIndexes = new ArrayList<>();
        for (int i = 0; i < ticketTypes.size(); i++) {
            if (ticketTypes.get(i).getVisible()) {
                names.add(ticketTypes.get(i).getName());
                visibleIndexes.add(i);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ticketSpinner.setAdapter(adapter);
        ticketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                selectedIndex = visibleIndexes.get(i);

                // A selection publishes the chosen type to the shared Tickets fields before the
                // total is updated.
                Tickets._selectedType = ticketTypes.get(selectedIndex).getTypeCode();
                Tickets._selectedTypeName = ticketTypes.get(selectedIndex).getName();

                ProgressBar pb = findViewById(R.id.progressBar2);
                pb.setVisibility(View.VISIBLE);

                // The quantity comes from Tickets._qty rather than the count view, so it must hold
                // an integer string.
                updateTotal(Integer.parseInt(Tickets._qty), ticketTypes.get(selectedIndex).getUnitPrice());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        Glide.with(getContext()).load(news.getImageUrl()).into((ImageView) findViewById(R.id.iv_back));


    }


    /**
     * price is unboxed, so it must be non-null. The product is a double, so 12.5 × 3 gives "37.5"
     * and 10.0 × 2 gives "20.0".
     */
    private void updateTotal(int qty, Double price) {


        Log.e("Event", "" + eventId);

        tv_total_price.setText(price * qty + "");
        Tickets._amount = price * qty + "";
        ProgressBar pb = findViewById(R.id.progressBar2);
        pb.setVisibility(View.GONE);
        tv_total_price.setVisibility(View.VISIBLE);

    }
}
