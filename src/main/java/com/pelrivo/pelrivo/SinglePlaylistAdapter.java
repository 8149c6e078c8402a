/*
 * Shows a list of songs with check boxes so the user can pick songs, collecting the picks into a
 * shared selection list. The constructor stores the song list and chooses the selection list.
 * onCreateViewHolder attaches a tap listener that flips both the row's CheckBox and the Music
 * object's checked flag, and adds the song to or removes it from selectedSongs. onBindViewHolder
 * redraws each row from the Music object, so the checked state survives row recycling. Both lists
 * are static, so every instance and any outside reader share the pair set by the latest
 * constructor call.
 */
package com.pelrivo.pelrivo;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SinglePlaylistAdapter extends RecyclerView.Adapter<SinglePlaylistAdapter.SinglePlaylistViewHolder>{

    /**
     * Static, so each new adapter replaces this list for every reader; adapter positions index
     * straight into it.
     */
    public static ArrayList<Music> songs;
    /**
     * Songs the user has ticked, in tap order; remove() matches by Music's equals against the
     * object taken from songs.
     */
    public static ArrayList<Music> selectedSongs;
    /**
     * Set on each onCreateViewHolder call and read by the tap listener to decide whether the
     * 30-song cap applies.
     */
    private StorageUtil storage;

    /**
     * When emptySelection is true the selection starts empty; otherwise the caller's list is used
     * as the selection and is edited in place.
     */
    public SinglePlaylistAdapter(ArrayList<Music> songList,ArrayList<Music> initialSelection,boolean emptySelection) {
        songs = songList;
        if (emptySelection){
            selectedSongs = new ArrayList<>();
        }
        else {
            selectedSongs = initialSelection;
        }
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SinglePlaylistViewHolder holder, int position) {

        // The album art URI string is parsed and loaded; the placeholder shows while the image
        // loads.
        Glide.with(holder.itemView.getContext())
                .load(Uri.parse(songs.get(position).getAlbum_art()))
                .placeholder(R.drawable.pelrivo_logo2)
                .into(holder.albumArt);


        holder.songName.setText(songs.get(position).getTitle());
        holder.artistName.setText(songs.get(position).getArtist());
        holder.albumName.setText(songs.get(position).getAlbum());
        holder.duration.setText(songs.get(position).getMusicDuration());
        // The box is set from the model, not the view, because a recycled row keeps the state of
        // the song it last showed.
        holder.checkBox.setChecked(songs.get(position).isChecked());

        // Only songs whose source is exactly "pelrivo" get the marker; INVISIBLE keeps its space,
        // so rows line up either way.
        if (songs.get(position).getMusicSource().equals("pelrivo")){
            holder.pelrivoNotifier.setVisibility(View.VISIBLE);
        }
        else {
            holder.pelrivoNotifier.setVisibility(View.INVISIBLE);
        }

        // A scroller flag gives the row a one-time gradient highlight: the flag is cleared here,
        // so the next bind of the same song draws it transparent.
        if (songs.get(position).isCheckedFromScroller()){
            holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
            songs.get(position).setCheckedFromScroller(false);
        }
        else {
            holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.transparent));
        }

    }


    @NonNull
    @Override
    public SinglePlaylistViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.singleplaylistitem,parent,false);

        storage = new StorageUtil(itemView.getContext().getApplicationContext());

        final SinglePlaylistViewHolder holder = new SinglePlaylistViewHolder(itemView);


        // The listener is attached once per holder and reads getAdapterPosition at tap time, so it
        // follows whichever song the holder is bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the rows are rebound the position is -1 (NO_POSITION); such a tap is dropped.
                if (holder.getAdapterPosition() < 0){
                    return;
                }
                //checkBox logic
                if (holder.checkBox.isChecked()){
                    holder.checkBox.setChecked(false);
                    songs.get(holder.getAdapterPosition()).setChecked(false);
                    selectedSongs.remove(songs.get(holder.getAdapterPosition()));
                }
                else {
                    // Example: with loadGlobalFollowerItem() returning 0 and 30 songs already
                    // selected, the tap only shows the toast and nothing is ticked; with any other
                    // value there is no cap.
                    if (storage.loadGlobalFollowerItem() == 0 && selectedSongs.size() >= 30){
                        Toast.makeText(parent.getContext(),parent.getContext().getString(R.string.thirtyLimitation),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        holder.checkBox.setChecked(true);
                        songs.get(holder.getAdapterPosition()).setChecked(true);
                        selectedSongs.add(songs.get(holder.getAdapterPosition()));
                    }
                }
            }
        });

        return holder;
    }


    /**
     * Holds a row's views, looked up once per holder so binding does not search the layout again;
     * both typefaces are loaded from assets for each new holder.
     */
    public class SinglePlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        TextView songName;
        TextView artistName;
        TextView albumName;
        TextView duration;
        CheckBox checkBox;
        ImageView pelrivoNotifier;


        public SinglePlaylistViewHolder(View itemView) {

            super(itemView);

            Typeface sansTypeFace = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/sanssb__.ttf");
            Typeface alegreyaTypeFace = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/AlegreyaSans-Medium.ttf");

            albumArt = itemView.findViewById(R.id.singlePlaylistItemImage);
            songName = itemView.findViewById(R.id.singlePlaylistItemSongName);
            songName.setTypeface(sansTypeFace);
            artistName = itemView.findViewById(R.id.singlePlaylistItemArtistName);
            artistName.setTypeface(alegreyaTypeFace);
            albumName = itemView.findViewById(R.id.singlePlaylistItemAlbumName);
            albumName.setTypeface(alegreyaTypeFace);
            duration = itemView.findViewById(R.id.singlePlaylistItemTime);
            checkBox = itemView.findViewById(R.id.singlePlaylistItemOptions);
            pelrivoNotifier = itemView.findViewById(R.id.pelrivoSongNotifierPlaylist);

        }


    }
}
