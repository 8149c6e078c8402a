/*
 * Lists an album's tracks and marks the one playing. A row gets the gradient background when its
 * track id matches the current track in StorageUtil and the saved tab and highlighter flags are
 * "artists" and "yes". Clicking a row saves those flags, saves the clicked position as the music
 * number and copies the artist index to the persistent item. It then moves the gradient from the
 * old row to the clicked one through ArtistAlbumViewActivity.recyclerView and broadcasts
 * BroadcastNewAudio. selectedPosition links the two paths: binding and clicking both record the
 * highlighted row so the next click can clear it.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ArtistAlbumViewActivityAdapter extends RecyclerView.Adapter<ArtistAlbumViewActivityAdapter.ArtistAlbumViewActivityAdapterViewHolder> {
    StorageUtil storageUtil;

    /**
     * Adapter position of the row holding the gradient. It is -1 until a row is highlighted, and
     * no holder exists at -1, so the first click clears nothing.
     */
    private Integer selectedPosition = -1;

    private ArrayList<Music> musicList;

    public static class ArtistAlbumViewActivityAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView songNameText;
        TextView durationText;
        ImageView sourceNotifierIcon;

        public ArtistAlbumViewActivityAdapterViewHolder(View v){
            super(v);
            Typeface sansTypeface =  Typeface.createFromAsset(v.getContext().getAssets(),  "fonts/sanssb__.ttf");
            Typeface alegreyaTypeface =  Typeface.createFromAsset(v.getContext().getAssets(),  "fonts/AlegreyaSans-Medium.ttf");
            songNameText = v.findViewById(R.id.singleArtistAlbumViewSongName);
            songNameText.setTypeface(sansTypeface);

            durationText = v.findViewById(R.id.singleArtistAlbumViewTime);
            ImageView optionsImage = v.findViewById(R.id.singleArtistAlbumViewOptions);

            sourceNotifierIcon = v.findViewById(R.id.pelrivoSongNotifierArtistAlbum);



        }
    }

    public ArtistAlbumViewActivityAdapter(ArrayList<Music> musicList){
        this.musicList = musicList;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ArtistAlbumViewActivityAdapterViewHolder holder, int position) {
        // A new StorageUtil on each bind reads the saved state as it stands at that moment.
        storageUtil = new StorageUtil(holder.itemView.getContext().getApplicationContext());
        holder.songNameText.setText(musicList.get(position).getTitle());
        holder.durationText.setText(musicList.get(position).getMusicDuration());
        // With no current track, no background is set here, so rows keep whatever background they
        // already had.
        if(storageUtil.getCurrentlyPlayingMusic() != null) {
            // All three conditions must hold: the music id matches, the saved tab is "artists" and
            // the highlighter is "yes".
            if (musicList.get(position).getMusic_id().equals(storageUtil.getCurrentlyPlayingMusic().getMusic_id())  && storageUtil.loadPersistentGlobalFollowerTab().equals("artists") && storageUtil.getArtistAlbumHighlighter().equals("yes")) {

                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                // The highlighted row is recorded, so a later click clears the row that shows it.
                selectedPosition = holder.getAdapterPosition();

            } else {

                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.transparent));
            }
        }

        // The icon is shown only for tracks whose source equals "pelrivo".
        if(musicList.get(position).getMusicSource().equals("pelrivo")){
            holder.sourceNotifierIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sourceNotifierIcon.setVisibility(View.INVISIBLE);
        }

    }

    @NonNull
    @Override
    public ArtistAlbumViewActivityAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singleartistalbum, viewGroup, false);
        final ArtistAlbumViewActivityAdapterViewHolder holder = new ArtistAlbumViewActivityAdapterViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StorageUtil(view.getContext().getApplicationContext()).setArtistAlbumHighlighter("yes");
                // Stores the clicked position within this album as the music number.
                new StorageUtil(view.getContext().getApplicationContext()).storeGlobalFollowerMusicNumber(holder.getAdapterPosition());
                new StorageUtil(view.getContext()).storePersistentGlobalFollowerTab("artists");
                // Copies the current artist index into the persistent item, paired with the
                // "artists" tab stored just above.
                new StorageUtil(view.getContext()).storePersistentGlobalFollowerItem(new StorageUtil(view.getContext()).loadGlobalFollowerItem());
                // The old row is cleared only when its holder is laid out. Example: with
                // selectedPosition 3 and a click on row 5, row 3 turns transparent, row 5 gets the
                // gradient and selectedPosition becomes 5.
                if (ArtistAlbumViewActivity.recyclerView != null && ArtistAlbumViewActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null) {
                    ArtistAlbumViewActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView.setBackground(ArtistAlbumViewActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView.getResources().getDrawable(R.drawable.transparent));
                }
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                // All state is saved in StorageUtil before this broadcast goes out.
                Intent intent = new Intent(ArtistAlbumViewActivity.BroadcastNewAudio);
                view.getContext().sendBroadcast(intent);
                selectedPosition = holder.getAdapterPosition();
            }
        });

        return holder;
    }
}
