/*
 * Shows an artist's albums as a horizontal row of cards with name, year and art. A tap stores the
 * album's position and a "yes" flag in StorageUtil, then opens ArtistAlbumViewActivity.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ArtistViewHorizontalAdapter extends RecyclerView.Adapter<ArtistViewHorizontalAdapter.ArtistViewHorizontalAdapterViewHolder>
{

    /**
     * Held by reference from the artist, so positions stored on click index this same list.
     */
    private ArrayList<AlbumList> albums;

    public ArtistViewHorizontalAdapter(ArrayList<AlbumList> albums)
    {
        this.albums=albums;
    }

    @NonNull
    @Override
    public ArtistViewHorizontalAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.singleartistviewhorizontalitem,parent,false);
        final ArtistViewHorizontalAdapterViewHolder holder=new ArtistViewHorizontalAdapterViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The adapter position is the index in the artist's album list. It and the flag
                // are stored before the activity starts.
                new StorageUtil(v.getContext().getApplicationContext()).storeArtistAlbumAlbumSelector(holder.getAdapterPosition());
                new StorageUtil(v.getContext().getApplicationContext()).storeIsInArtistCallingAlbum("yes");
                Intent intent = new Intent(v.getContext(),ArtistAlbumViewActivity.class);
                v.getContext().startActivity(intent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHorizontalAdapter.ArtistViewHorizontalAdapterViewHolder holder, int position)
    {
        TextView albumName = holder.albumName;
        ImageView albumImage = holder.albumImage;
        TextView releaseYear =holder.releaseYear;
        albumName.setText(albums.get(position).getAlbumName());
        // The year comes from the album's first track, so each album needs at least one track. A
        // year of "0" is treated as unknown and clears the text; any other string, such as "1998",
        // is shown as is. Clearing also wipes text left over from a recycled row.
        if(albums.get(position).getAlbum().get(0).getRelease_year().equals("0")){releaseYear.setText(null);}
        else {releaseYear.setText(albums.get(position).getAlbum().get(0).getRelease_year());}
        // Album art loads by URI, with the logo as placeholder until it arrives.
        Glide.with(holder.itemView.getContext()).load(Uri.parse(albums.get(position).getAlbumArt())).placeholder(R.drawable.pelrivo_logo2).into(albumImage);
    }

    @Override
    public int getItemCount()
    {
        return albums.size();
    }

    public static class ArtistViewHorizontalAdapterViewHolder extends RecyclerView.ViewHolder
    {
        TextView albumName;
        TextView releaseYear;
        ImageView albumImage;
        public ArtistViewHorizontalAdapterViewHolder(View view)
        {
            super(view);
            // Fonts are loaded from assets for every holder created.
            Typeface sansTypeface = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/sanssb__.ttf");
            Typeface releaseFont = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/AlegreyaSans-Medium.ttf");
            albumImage=view.findViewById(R.id.singleArtistItemHorizontalImage);
            albumName=view.findViewById(R.id.singleArtistItemHorizontalAlbumName);
            albumName.setTypeface(sansTypeface);
            releaseYear=view.findViewById(R.id.singleArtistItemHorizontalYear);

        }
    }


}
