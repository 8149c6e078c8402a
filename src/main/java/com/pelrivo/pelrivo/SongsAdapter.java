/*
 * Binds the song list to a RecyclerView with title search, first-letter fast-scroll sections and a
 * highlight on the playing row. Static fields hold the full list, the filtered list that rows are
 * drawn from, and the storage helper; the playlist classes read these to resolve a row's song and
 * the saved playlists. Tapping a row records the song's index in the full list, marks the songs
 * tab, highlights the row and sends a broadcast.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongsViewHolder> implements Filterable, SectionIndexer {
    /**
     * Reassigned with a new helper in every onCreateViewHolder and onBindViewHolder call.
     */
    static StorageUtil storage;
    /**
     * Adapter position of the highlighted row, -1 before any row is highlighted; the tap handler
     * uses it to clear the old highlight.
     */
    private Integer currentPosition = -1;
    public static ArrayList<Music> songs;
    public static ArrayList<Music> filteredSongs = new ArrayList<>();
    /**
     * Start position of each section, filled by getSections and read by getPositionForSection.
     */
    private ArrayList<Integer> sectionStarts;

    public static class SongsViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView songName;
        TextView artistName;
        TextView albumName;
        TextView duration;
        ImageView pelrivoNotifier;
        ImageView optionsButton;

        public SongsViewHolder(View itemView) {
            super(itemView);
            Typeface songNameTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/sanssb__.ttf");
            Typeface artistTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/AlegreyaSans-Medium.ttf");
            image = itemView.findViewById(R.id.singleMusicItemImage);
            songName = itemView.findViewById(R.id.singleMusicItemSongName);
            songName.setTypeface(songNameTypeface);
            artistName = itemView.findViewById(R.id.singleMusicItemArtistName);
            artistName.setTypeface(artistTypeface);
            albumName = itemView.findViewById(R.id.singleMusicItemAlbumName);
            albumName.setTypeface(artistTypeface);
            duration = itemView.findViewById(R.id.singleMusicItemTime);
            optionsButton = itemView.findViewById(R.id.singleMusicItemOptions);
            pelrivoNotifier = itemView.findViewById(R.id.pelrivoSongNotifier);
        }

    }

    public SongsAdapter(ArrayList<Music> tracks) {
        songs = tracks;
        filteredSongs = new ArrayList<>(songs);
    }

    @Override
    public Filter getFilter() {
        return songFilter;
    }

    private Filter songFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraints) {
            String input = constraints.toString();
            ArrayList<Music> shownSongs;
            // An empty query yields the full list itself rather than a copy.
            if (input.isEmpty()) {
                shownSongs = songs;
            } else {
                ArrayList<Music> filtered = new ArrayList<>();
                for (Music song : songs) {
                    // Matching is a case-insensitive substring test on the title only; for
                    // example, "lo" matches "Hello" and "Lonely".
                    if (song.getTitle().toLowerCase().contains(input.toLowerCase())) {
                        filtered.add(song);
                    }
                }
                shownSongs = filtered;
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = shownSongs;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraints, FilterResults results) {
            // Replaces the list that rows are drawn from, then redraws every row.
            filteredSongs = (ArrayList<Music>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemCount() {
        return filteredSongs.size();
    }

    @Override
    public Object[] getSections() {
        // Each distinct upper-cased first letter becomes a section at the index of its first song.
        // Titles "apple", "Avocado", "banana" give sections A and B starting at 0 and 2. Letters
        // are collected in list order, so sections follow the filtered list rather than the
        // alphabet.
        List<String> sections = new ArrayList<>(26);
        sectionStarts = new ArrayList<>(26);
        for (int i = 0, size = filteredSongs.size(); i < size; i++) {
            String section = String.valueOf(filteredSongs.get(i).getTitle().charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                sectionStarts.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Relies on getSections having run on the current filtered list; sectionIndex must be
        // below the number of sections it returned.
        return sectionStarts.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to the first section.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final SongsViewHolder holder, int position) {
        storage = new StorageUtil(holder.itemView.getContext().getApplicationContext());
        Glide.with(holder.itemView.getContext())
                .load(Uri.parse(filteredSongs.get(position).getAlbum_art()))
                .placeholder(R.drawable.pelrivo_logo2)
                .into(holder.image);
        holder.songName.setText(filteredSongs.get(position).getTitle());
        holder.artistName.setText(filteredSongs.get(position).getArtist());
        holder.albumName.setText(filteredSongs.get(position).getAlbum());
        holder.duration.setText(filteredSongs.get(position).getMusicDuration());
        // Backgrounds are set here only when something is playing; otherwise the bind leaves the
        // row's background unchanged.
        if (storage.getCurrentlyPlayingMusic() != null) {
            // A row is highlighted only when its id matches the playing song and the persisted tab
            // is "songs". Its bind sets currentPosition.
            if (filteredSongs.get(position).getMusic_id().equals(storage.getCurrentlyPlayingMusic().getMusic_id()) && storage.loadPersistentGlobalFollowerTab().equals("songs")) {
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                currentPosition = holder.getAdapterPosition();
            } else {
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.transparent));
            }
        }

        // The marker is shown for songs whose source is "pelrivo"; for other songs it is made
        // INVISIBLE, so it keeps its space.
        if (filteredSongs.get(position).getMusicSource().equals("pelrivo")) {
            holder.pelrivoNotifier.setVisibility(View.VISIBLE);
        } else {
            holder.pelrivoNotifier.setVisibility(View.INVISIBLE);
        }


    }


    @NonNull
    @Override
    public SongsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.singlemusicitem, parent, false);
        storage = new StorageUtil(view.getContext().getApplicationContext());
        final SongsViewHolder holder = new SongsViewHolder(view);
        // The handler captures this holder and reads its adapter position at click time, so it
        // follows whichever row the holder is bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView recyclerView = Songs.recyclerView;
                // The previous highlight is cleared only if that row is currently on screen in
                // Songs.recyclerView.
                if (recyclerView != null && recyclerView.findViewHolderForAdapterPosition(currentPosition) != null) {
                    recyclerView.findViewHolderForAdapterPosition(currentPosition).itemView.setBackground(recyclerView.findViewHolderForAdapterPosition(currentPosition).itemView.getResources().getDrawable(R.drawable.transparent));
                }
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                // getAdapterPosition gives -1 when the holder is no longer bound to a row. In that
                // case the highlight above is still applied, but nothing is stored or sent.
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < filteredSongs.size()) {
                    // The saved number is the song's index in the full list. With songs A, B, C, D
                    // filtered to B, D, tapping row 1 stores 3.
                    storage.storeGlobalFollowerMusicNumber(songs.indexOf(filteredSongs.get(holder.getAdapterPosition())));
                    new StorageUtil(v.getContext()).storePersistentGlobalFollowerTab("songs");
                    Intent broadcastIntent = new Intent("com.sheklla.newAudio" + "#" + "12123434");
                    v.getContext().sendBroadcast(broadcastIntent);
                    currentPosition = holder.getAdapterPosition();
                }

            }
        });

        // The playlist menu reads the song from filteredSongs using this holder's adapter
        // position.
        holder.optionsButton.setOnClickListener(new SongOptionsClickListener(this, holder));

        return holder;

    }

}
