/*
 * Shows a list of artists as RecyclerView cells, each with the artist's name and cover image.
 * Tapping either one opens SearchResultsActivity with the name as a search query. The list comes
 * from the constructor or from setGridData. onCreateViewHolder inflates the cell layout that was
 * passed in, and SimpleViewHolder looks up its child views once. onBindViewHolder then fills a
 * holder for each position and wires its click handlers.
 */
package com.pelrivo.pelrivo.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.utills.MusicDownloader;
import com.pelrivo.pelrivo.utills.SaveImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoreArtistGridAdapter extends RecyclerView.Adapter<StoreArtistGridAdapter.SimpleViewHolder>{
    private Context context;
    private int layoutResId;
    private ArrayList<Artist> artists = new ArrayList<Artist>();
    public MusicDownloader downloader;
    public SaveImage imageSaver;
    public String REMOVE_WISHLIST_URL =Const.BASE_URL + "/wishlist/" ;
    public String ADD_WISHLIST_URL  =Const.BASE_URL + "/wishlist/" ;
    /**
     * Keeps a reference to the caller's list rather than a copy, so getItemCount and binding read
     * whatever that list holds at the time.
     */
    public StoreArtistGridAdapter(Context context, int layoutResId, ArrayList<Artist> artists) {
        this.layoutResId = layoutResId;
        this.context = context;
        this.artists = artists;
    }
    //update data in the adapter
    public void setGridData(ArrayList<Artist> artists) {
        // Replaces the backing list and rebinds every visible cell. A null list would make
        // getItemCount throw.
        this.artists = artists;
        notifyDataSetChanged();
    }

    /********count the data array list data*****/
    @Override
    public int getItemCount() {
        return artists.size();
    }
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // The position comes from RecyclerView and stays below getItemCount, so this lookup is
        // within range.
        final Artist artist = artists.get(position);
        /************************** Add Onclick event to the layout ****************************************/

        //set custom font for the title
        Typeface typeface = ResourcesCompat.getFont(context, R.font.sanssb__);
        Typeface typeface2 = ResourcesCompat.getFont(context,R.font.alegreyasans_medium );
        holder.Title.setTypeface(typeface);


        // Html.fromHtml renders markup and entities in the name, so "&amp;" is shown as "&".
        holder.Title.setText(Html.fromHtml( artist.getArtist_name()));
        holder.Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("error_test", "onSearchText:  "+ Html.fromHtml( artist.getArtist_name()));
                Intent intent = new Intent(context,SearchResultsActivity.class);
                // The query carries the raw name string, not the HTML-rendered text, so any
                // entities reach the search unchanged.
                intent.putExtra("query", artist.getArtist_name().toString());
                // ACTION_SEARCH marks the intent as a search so the receiving activity can read it
                // as one.
                intent.setAction(Intent.ACTION_SEARCH);
                context.startActivity(intent);
            }
        });

        // The cover image opens the same search as the title, so either target works.
        holder.AlbumArtImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("error_test", "onSearchText:  "+ Html.fromHtml( artist.getArtist_name()));
                Intent intent = new Intent(context,SearchResultsActivity.class);
                intent.putExtra("query", artist.getArtist_name().toString());
                intent.setAction(Intent.ACTION_SEARCH);
                context.startActivity(intent);
            }
        });

        final Dialog mBottomSheetDialog = new Dialog(context);

        // An empty cover URL becomes null because Picasso rejects empty paths, while null loads
        // nothing. A null cover value would throw on isEmpty.
        Picasso.with(context).load(artist.getCover_image().isEmpty() ? null : artist.getCover_image()).into(holder.AlbumArtImageView);




    }




    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so layout params apply, but does not attach, since RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new SimpleViewHolder(view);
    }



    @Override
    public long getItemId(int position) {
        // The item id is just the index, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    /**
     * View holder wraps the row's views.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once when the holder is built, so binding reuses these references
         * without searching again.
         */
        public final TextView Title, Artist ,MusicDownloadStatus ,  FileSize   ,Price;
        public final ImageView AlbumArtImageView ,DownloadMusic,DownloadMusicNow,MoreInfo,fav;
        public  final ProgressView   MusicDownloadProgressView;
        public Boolean fav_status=false ;
        public SimpleViewHolder(View view) {
            super(view);
            Title = view.findViewById(R.id.Title);
            MusicDownloadStatus = view.findViewById(R.id.MusicDownloadStatus);
            MusicDownloadProgressView = view.findViewById(R.id.MusicDownloadProgressView);
            Artist = view.findViewById(R.id.Artist);
            FileSize = view.findViewById(R.id.FileSize);
            Price = view.findViewById(R.id.Price);
            AlbumArtImageView =    view.findViewById(R.id.AlbumArtImageView);
            DownloadMusic =    view.findViewById(R.id.DownloadMusic);
            MoreInfo =    view.findViewById(R.id.MoreInfo);
            fav=    view.findViewById(R.id.fav);
            DownloadMusicNow=    view.findViewById(R.id.DownloadMusicNow);


        }
    }


}
