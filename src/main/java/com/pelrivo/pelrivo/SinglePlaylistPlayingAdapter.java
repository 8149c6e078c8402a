/*
 * Lists one playlist's songs for playback, highlighting the currently playing song and acting on
 * taps. onBindViewHolder compares each song's id with the stored currently playing music, and
 * checks that the stored persistent tab and item point at this playlist before drawing the
 * gradient. A tap writes the song position, the "playlists" tab and the current follower item into
 * StorageUtil. It then moves the highlight from the row at playingPosition to the tapped row and
 * sends an action-only broadcast. playingPosition is the state that links binds and taps.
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

public class SinglePlaylistPlayingAdapter extends RecyclerView.Adapter<SinglePlaylistPlayingAdapter.SingleViewHolder>{


    /**
     * Held by reference, as passed in; adapter positions index straight into it.
     */
    ArrayList<Music> musicList;
    /**
     * Static, and replaced on every bind using the application context.
     */
    private static StorageUtil storage;
    /**
     * Adapter position of the highlighted row, or -1 until a bind finds the playing song or a tap
     * sets it; the tap listener uses it to clear the old highlight.
     */
    private Integer playingPosition = -1;

    public SinglePlaylistPlayingAdapter(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SingleViewHolder holder, int position) {

        storage = new StorageUtil(holder.itemView.getContext().getApplicationContext());

        Glide.with(holder.itemView.getContext())
                .load(Uri.parse(musicList.get(position).getAlbum_art()))
                .placeholder(R.drawable.pelrivo_logo2)
                .into(holder.albumArt);

        holder.songName.setText(musicList.get(position).getTitle());
        holder.artistName.setText(musicList.get(position).getArtist());
        holder.albumName.setText(musicList.get(position).getAlbum());
        holder.duration.setText(musicList.get(position).getMusicDuration());

        // With no stored playing music, the row background is not touched.
        if (storage.getCurrentlyPlayingMusic() != null) {
            // All three must hold: same music id, stored tab "playlists", and stored item equal to
            // SinglePlaylist.playlistIndex; the same song playing from another playlist leaves
            // this row transparent.
            if (musicList.get(position).getMusic_id().equals(storage.getCurrentlyPlayingMusic().getMusic_id())
                    && storage.loadPersistentGlobalFollowerTab().equals("playlists") && storage.loadPersistentGlobalFollowerItem() == SinglePlaylist.playlistIndex){
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                // Only the first matching bind sets playingPosition; after that, taps overwrite
                // it.
                if (playingPosition == -1){
                    playingPosition = holder.getAdapterPosition();
                }
            }
            else {
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.transparent));
            }
        }

        if (musicList.get(position).getMusicSource().equals("pelrivo")){
            holder.pelrivoNotifier.setVisibility(View.VISIBLE);
        }
        else {
            holder.pelrivoNotifier.setVisibility(View.INVISIBLE);
        }
    }


    @NonNull
    @Override
    public SingleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.singleplaylistplayingitem,parent,false);

        final SingleViewHolder holder = new SingleViewHolder(itemView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 (NO_POSITION) means the holder is being rebound; the tap is ignored.
                        if (holder.getAdapterPosition() < 0){
                            return;
                        }
                        // Example: tapping the fourth row stores 3 as the music number, then sets
                        // the persistent tab to "playlists" and copies the current follower item
                        // into the persistent item that the bind check compares with
                        // SinglePlaylist.playlistIndex.
                        new StorageUtil(v.getContext().getApplicationContext()).storeGlobalFollowerMusicNumber(holder.getAdapterPosition());
                        new StorageUtil(v.getContext()).storePersistentGlobalFollowerTab("playlists");
                        new StorageUtil(v.getContext()).storePersistentGlobalFollowerItem(new StorageUtil(v.getContext()).loadGlobalFollowerItem());

                        // The old highlighted row may be off screen with no holder, in which case
                        // findViewHolderForAdapterPosition returns null and only the tapped row is
                        // updated here.
                        if (SinglePlaylist.recyclerView !=null &&
                                SinglePlaylist.recyclerView.findViewHolderForAdapterPosition(playingPosition) != null){
                            SinglePlaylist.recyclerView.findViewHolderForAdapterPosition(playingPosition).itemView.setBackground(SinglePlaylist.recyclerView.findViewHolderForAdapterPosition(playingPosition).itemView.getResources().getDrawable(R.drawable.transparent));
                        }

                        holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));

                        // The intent carries only its action; the values stored above are the only
                        // data this tap hands on.
                        Intent broadcastIntent = new Intent("com.sheklla.newAudio#12123434");
                        v.getContext().sendBroadcast(broadcastIntent);

                        // Recorded last, so the next tap knows which row to clear.
                        playingPosition = holder.getAdapterPosition();
                    }
                }
        );

        return holder;
    }


    /**
     * Holds a row's views, looked up once per holder; both typefaces are loaded from assets for
     * each new holder.
     */
    public class SingleViewHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        TextView songName;
        TextView artistName;
        TextView duration;
        TextView albumName;
        ImageView optionsIcon;
        ImageView pelrivoNotifier;
        public SingleViewHolder(View itemView) {
            super(itemView);

            Typeface sansTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/sanssb__.ttf");
            Typeface alegreyaTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/AlegreyaSans-Medium.ttf");


            albumArt = itemView.findViewById(R.id.singlePlaylistPlayingItemImage);
            songName = itemView.findViewById(R.id.singlePlaylistPlayingItemSongName);
            songName.setTypeface(sansTypeface);
            artistName = itemView.findViewById(R.id.singlePlaylistPlayingItemArtistName);
            artistName.setTypeface(alegreyaTypeface);
            albumName = itemView.findViewById(R.id.singlePlayingPlaylistItemAlbumName);
            albumName.setTypeface(alegreyaTypeface);
            duration = itemView.findViewById(R.id.singlePlaylistPlayingItemTime);
            optionsIcon = itemView.findViewById(R.id.singlePlaylistPlayingItemOptions);
            pelrivoNotifier = itemView.findViewById(R.id.pelrivoSongNotifierPlaylingPlaylist);

        }
    }
}
