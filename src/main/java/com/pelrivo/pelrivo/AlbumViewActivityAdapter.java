/*
 * Lists the tracks of one album, showing title, duration and a source icon. A row is highlighted
 * when its music id matches StorageUtil's current track and the stored tab is "albums". A tap
 * stores the row, the tab and the album index in StorageUtil, clears the old highlight through
 * AlbumViewActivity's static recyclerView, highlights the tapped row and broadcasts
 * BroadcastNewAudio. selectedPosition links binding and tapping: whichever set it last decides
 * which row the next tap clears.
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

public class AlbumViewActivityAdapter extends RecyclerView.Adapter<AlbumViewActivityAdapter.AlbumViewActivityAdapterViewHolder> {
    private ArrayList<Music> albums;
    StorageUtil storage;
    /**
     * -1 means no row has been highlighted yet.
     */
    private Integer selectedPosition = -1;

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumViewActivityAdapter.AlbumViewActivityAdapterViewHolder holder, final int position) {
        // The adapter holds no context, so each bind builds a StorageUtil from the row view's
        // application context.
        storage = new StorageUtil(holder.itemView.getContext().getApplicationContext());


        holder.songNameText.setText(albums.get(position).getTitle());
        holder.durationText.setText(albums.get(position).getMusicDuration());

        // With no current track, both branches are skipped, so a recycled row keeps whatever
        // background it had.
        if (storage.getCurrentlyPlayingMusic() != null) {
            // Both the same music id and the stored "albums" tab are needed, so the same track
            // started from another tab is not highlighted here.
            if (albums.get(position).getMusic_id().equals(storage.getCurrentlyPlayingMusic().getMusic_id())&&
                    storage.loadPersistentGlobalFollowerTab().equals("albums")) {
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                // The highlighted row is recorded, so the next tap clears the row that shows it.
                selectedPosition = holder.getAdapterPosition();

            } else {
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.transparent));
            }
        }

        if (albums.get(position).getMusicSource().equals("pelrivo")) {
            holder.pelrivoNotifierIcon.setVisibility(View.VISIBLE);
        } else {
            holder.pelrivoNotifierIcon.setVisibility(View.INVISIBLE);
        }

    }

    @NonNull
    @Override
    public AlbumViewActivityAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singleitemalbumviewlayout, viewGroup, false);
        final AlbumViewActivityAdapterViewHolder holder = new AlbumViewActivityAdapterViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three slots are written: the tapped position, the tab, and the album index
                // copied from loadGlobalFollowerItem, the album this screen shows, into the
                // persistent item.
                new StorageUtil(v.getContext()).storeGlobalFollowerMusicNumber(holder.getAdapterPosition());
                new StorageUtil(v.getContext()).storePersistentGlobalFollowerTab("albums");
                new StorageUtil(v.getContext()).
                        storePersistentGlobalFollowerItem(new StorageUtil(v.getContext()).loadGlobalFollowerItem());

                // Clears only a previous row that is on screen; off-screen rows get their
                // background again from onBindViewHolder when shown.
                if(AlbumViewActivity.recyclerView!=null) {
                    if(AlbumViewActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition)!=null) {
                        AlbumViewActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView.
                                setBackground(AlbumViewActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition).
                                        itemView.getResources().getDrawable(R.drawable.transparent));
                    }
                }


            // The new highlight is set before the broadcast, so the tapped row changes even before
            // any newInfo redraw.
            holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
            Intent intent = new Intent(AlbumViewActivity.BroadcastNewAudio);
            v.getContext().sendBroadcast(intent);
            // Recorded after the old row is cleared, so the next tap clears this one.
            selectedPosition = holder.getAdapterPosition();

            }
        });
        return holder;
    }

    /**
     * Each new holder loads its typefaces from assets and applies the sans one to the song name.
     */
    public static class AlbumViewActivityAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView songNameText;
        TextView durationText;
        ImageView pelrivoNotifierIcon;

        public AlbumViewActivityAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            Typeface sansTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/sanssb__.ttf");
            Typeface alegreyaTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/AlegreyaSans-Medium.ttf");
            songNameText = itemView.findViewById(R.id.singleAlbumViewSongName);
            songNameText.setTypeface(sansTypeface);
            durationText = itemView.findViewById(R.id.singleAlbumViewTime);
            ImageView moreOptionsButton = itemView.findViewById(R.id.singleAlbumViewOptions);
            pelrivoNotifierIcon = itemView.findViewById(R.id.pelrivoSongNotifierAlbum);

        }


    }

    /**
     * The list is kept by reference, so getItemCount reports its current size.
     */
    public AlbumViewActivityAdapter(ArrayList<Music> albums) {
        this.albums = albums;
    }


}
