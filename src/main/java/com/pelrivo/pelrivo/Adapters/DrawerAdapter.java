/*
 * Feeds a RecyclerView with one tile per entry of three parallel static arrays (label resource,
 * icon and target activity) and starts the matching activity when a tile is tapped. The arrays
 * share an index. A tile's position picks its label and icon in onBindViewHolder and its activity
 * in the click listener. getItemCount takes the count from the names array alone. The Activity
 * passed to the constructor is the context every screen is started from.
 */
package com.pelrivo.pelrivo.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.pelrivo.EventsActivity;
import com.pelrivo.pelrivo.NewsActivity;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.ShekllaSetting;

/**
 * The drawer's grid of the app's other screens: each tile opens one.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    /**
     * names, icons and screens are read at the same index. An entry added to one needs an entry at
     * the same place in the other two, or a tile shows the wrong icon or opens the wrong screen.
     */
    private static final int[] names = {R.string.drawer_events, R.string.drawer_news, R.string.drawer_settings};
    private static final int[] icons = {android.R.drawable.ic_menu_my_calendar, android.R.drawable.ic_menu_info_details,
            android.R.drawable.ic_menu_preferences};
    /**
     * Each class is passed straight into an Intent for startActivity, so each must be an Activity
     * the app declares.
     */
    private static final Class[] screens = {EventsActivity.class, NewsActivity.class, ShekllaSetting.class};

    /**
     * Kept for the adapter's whole life because each tap starts its screen from this Activity.
     */
    private Activity activity;

    public DrawerAdapter(Activity activity) {
        this.activity = activity;
    }

    public class DrawerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.drawer_item_icon);
            name = itemView.findViewById(R.id.drawer_item_name);
        }
    }

    @NonNull
    @Override
    public DrawerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item, parent, false);
        // The listener is attached once, when the holder is made. A holder is rebound to other
        // positions as rows recycle, so the tapped position is read at click time rather than
        // captured here.
        final DrawerViewHolder holder = new DrawerViewHolder(v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, screens[holder.getAdapterPosition()]));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DrawerViewHolder holder, int position) {
        holder.icon.setImageResource(icons[position]);
        holder.name.setText(names[position]);
    }

    @Override
    public int getItemCount() {
        // The count comes from names only, which is why the other two arrays must be at least as
        // long.
        return names.length;
    }
}
