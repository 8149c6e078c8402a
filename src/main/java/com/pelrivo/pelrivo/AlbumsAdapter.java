/*
 * Backs a list of albums with a text filter and opens the chosen album. Two static lists hold the
 * state: albumLists is the full set and filteredAlbums is what the rows show. Binding and the item
 * count read only filteredAlbums, and the filter replaces it. A click maps the shown row back to
 * its index in the full list, saves that index through StorageUtil and then starts
 * AlbumViewActivity.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumsViewHolder> implements Filterable {
    /**
     * Full, unfiltered album list. It is static, so every instance shares it and each constructor
     * call overwrites it.
     */
    public static ArrayList<AlbumList> albumLists;
    /**
     * Albums currently displayed. It starts as a copy of albumLists and is replaced by each filter
     * result.
     */
    public static ArrayList<AlbumList> filteredAlbums;


    public static class AlbumsViewHolder extends  RecyclerView.ViewHolder{

        ImageView albumArtImage;
        TextView albumNameText;
        TextView artistNameText;

        public AlbumsViewHolder(View v){
            super(v);
            // Both typefaces are loaded from the assets folder every time a holder is built; they
            // are not cached between holders.
            Typeface sansTypeface =  Typeface.createFromAsset(v.getContext().getAssets(),  "fonts/sanssb__.ttf");
            Typeface alegreyaTypeface =  Typeface.createFromAsset(v.getContext().getAssets(),  "fonts/AlegreyaSans-Medium.ttf");
            albumArtImage = v.findViewById(R.id.singleAlbumItemImage);
            albumNameText = v.findViewById(R.id.singleAlbumItemAlbumName);
            albumNameText.setTypeface(alegreyaTypeface);
            artistNameText = v.findViewById(R.id.singleAlbumItemArtistName);
            artistNameText.setTypeface(sansTypeface);
        }

    }

    public AlbumsAdapter(ArrayList<AlbumList> albumLists, Context context, Fragment fragment){
        this.albumLists = albumLists;
        // The copy keeps filteredAlbums a separate list at the start, so later filter results
        // never modify albumLists.
        this.filteredAlbums = new ArrayList<>(albumLists);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterPattern = constraint.toString();
            ArrayList<AlbumList> shownAlbums;

            // An empty pattern shows the full list itself, not a copy, so filteredAlbums and
            // albumLists become the same object.
            if (filterPattern.isEmpty()){
                shownAlbums = albumLists;
            } else {

                ArrayList<AlbumList> filteredList = new ArrayList<>();

                // Matching is a case-insensitive substring test on the album name only. With
                // pattern "ro", "Rock Hits" and "Euro Mix" are kept, but an album whose artist
                // alone contains "ro" is dropped.
                for(AlbumList album : albumLists){
                    if(album.getAlbumName().toLowerCase().contains(filterPattern.toLowerCase())){
                        filteredList.add(album);
                    }
                }
                shownAlbums = filteredList;
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = shownAlbums;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering finishes, then swaps the shown list and
            // redraws all rows.
            filteredAlbums = (ArrayList<AlbumList>) results.values;
            notifyDataSetChanged();

        }
    };



    @Override
    public int getItemCount() {

        return filteredAlbums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumsViewHolder holder, int position) {
        // Album art is loaded from the URI string of the filtered item, and the logo drawable is
        // shown until it arrives.
        Glide.with(holder.itemView.getContext()).load(Uri.parse(filteredAlbums.get(position).getAlbumArt())).placeholder(R.drawable.pelrivo_logo2).into(holder.albumArtImage);
        holder.albumNameText.setText(filteredAlbums.get(position).getAlbumName());
        holder.artistNameText.setText(filteredAlbums.get(position).getArtist());

    }

    @NonNull
    @Override
    public AlbumsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singlealbumitem, viewGroup, false);
        final AlbumsViewHolder holder = new AlbumsViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < albumLists.size()){
                    // The shown album is looked up in the full list with indexOf, so the stored
                    // index points into albumLists even while a filter is active. If several
                    // albums are equal, the first match is used.
                    new StorageUtil(view.getContext().getApplicationContext()).storeGlobalFollowerItem(albumLists.indexOf(filteredAlbums.get(holder.getAdapterPosition())));
                    Intent intent = new Intent(view.getContext(), AlbumViewActivity.class);
                    view.getContext().startActivity(intent);
                }



            }
        });



return holder;
    }
}
