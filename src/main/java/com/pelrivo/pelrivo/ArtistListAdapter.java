/*
 * Shows artists in a searchable list and opens the artist screen on a tap. The full list and the
 * currently shown subset are static fields, so the most recently built adapter sets them for every
 * instance. The filter replaces the shown subset and redraws. A click maps the shown row back to
 * its index in the full list and stores that index before starting ArtistViewActivity, which reads
 * it back.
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

public class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.ArtistsViewHolder> implements Filterable
{


    public static ArrayList<ArtistList> artistLists;
    public static ArrayList<ArtistList> filteredArtists ;

    public ArtistListAdapter(ArrayList<ArtistList> artistLists,Context context, Fragment fragment)
    {
        this.artistLists = artistLists;
        // A separate copy, so it starts out showing every artist and a filter result can replace
        // it without touching the full list.
        this.filteredArtists = new ArrayList<>(artistLists);
    }

    @NonNull
    @Override
    public ArtistsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.singleartistitem,parent,false);
        final ArtistsViewHolder holder=new ArtistsViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignores taps while the holder has no position (-1), or when a filter has shrunk
                // the shown list below this row.
                if((holder.getAdapterPosition()<0) || (holder.getAdapterPosition()>=filteredArtists.size())){return;}
                // The stored index is the one in the full list, not the shown one. If "Brad" sits
                // at full index 3 and shows as filtered row 0, 3 is stored. ArtistViewActivity
                // looks that index up in the stored artist list, so both lists must keep the same
                // order.
                new StorageUtil(v.getContext().getApplicationContext()).storeGlobalFollowerItem(artistLists.indexOf(filteredArtists.get(holder.getAdapterPosition())));
                Intent intent = new Intent(v.getContext(),ArtistViewActivity.class);
                v.getContext().startActivity(intent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ArtistListAdapter.ArtistsViewHolder holder, final int position)
    {
        ImageView artistImage = holder.artistImage;
        TextView artistName = holder.artistName;

        // The first track's album art stands in as the artist picture, so each artist needs at
        // least one track. The placeholder shows until Glide finishes.
        Glide.with(holder.itemView.getContext()).load(Uri.parse(filteredArtists.get(position).getAudioList().get(0).getAlbum_art())).placeholder(R.drawable.pelrivo_logo2).into(artistImage);

        artistName.setText(filteredArtists.get(position).getArtistName());

    }

    @Override
    public int getItemCount()
    {
        return filteredArtists.size();
    }

    @Override
    public Filter getFilter()
    {
            return artistFilter;
    }

    private Filter artistFilter = new Filter()
    {
        @Override
        protected FilterResults performFiltering(CharSequence key)
        {
            // Runs off the main thread, as Filter does. Matching is a case-insensitive substring
            // test, so "ad" keeps both "Adele" and "Brad". An empty key returns the full list
            // object itself, not a copy.
            String toCheck=key.toString();
            ArrayList<ArtistList> shownArtists;
            if(toCheck.isEmpty())
            {
                shownArtists=artistLists;
            }
            else
            {
                ArrayList<ArtistList> filteredList=new ArrayList<>();
                for(ArtistList artist : artistLists)
                {
                    if(artist.getArtistName().toLowerCase().contains(toCheck.toLowerCase()))
                    {
                        filteredList.add(artist);
                    }
                }
                shownArtists=filteredList;
            }
            FilterResults results=new FilterResults();
            results.values=shownArtists;
            return results;
        }

        @Override
        protected void publishResults(CharSequence key, FilterResults results)
        {
            // Called back on the main thread; it swaps in the shown list and rebinds every row.
            filteredArtists = (ArrayList<ArtistList>) results.values;
            notifyDataSetChanged();
        }
    };

    public static class ArtistsViewHolder extends RecyclerView.ViewHolder
    {
        ImageView artistImage;
        TextView artistName;
        public ArtistsViewHolder(View view)
        {
            super(view);
            artistImage=view.findViewById(R.id.singleArtistItemImage);
            Typeface sansTypeface = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/sanssb__.ttf");
            artistName=view.findViewById(R.id.singleArtistItemArtistName);
            artistName.setTypeface(sansTypeface);
        }
    }

}
