/*
 * Lists the songs of one genre as rows and lets each row start playback or be added to a playlist.
 * A row click moves the highlight from the row at selectedPosition to the clicked one. It then
 * stores the position, the "genres" tab and the current follower item in StorageUtil and sends a
 * broadcast. onBindViewHolder highlights the row whose song id matches the playing music when the
 * stored tab is "genres". The options button builds a popup of stored playlist names plus a create
 * entry. Each choice reads, changes and stores the playlist list through the storageUtil field
 * that onBindViewHolder assigns.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.Components.CustomDialogSubmit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GenreActivityAdapter extends RecyclerView.Adapter<GenreActivityAdapter.GenreActivityAdapterViewHolder>{
    /**
     * Songs in row order; adapter positions index straight into this list, and the song added to a
     * playlist is taken from it as well.
     */
    ArrayList<Music> musicList;
    /**
     * Adapter position of the highlighted row, -1 until a row is clicked or bound as playing; a
     * click uses it to find the row whose highlight must be cleared.
     */
    private Integer selectedPosition = -1;
    /**
     * Assigned on every bind, so it stays null until the first row has been bound; the options
     * menu depends on it.
     */
    StorageUtil storageUtil;

    public GenreActivityAdapter(ArrayList<Music> musicList){
        this.musicList = musicList;
    }

    /**
     * Holds one row's views, looked up once per holder so that binding only sets text, image,
     * background and visibility.
     */
    public class GenreActivityAdapterViewHolder extends RecyclerView.ViewHolder {
        ImageView image, optionsButton, pelrivoNotifier;
        TextView songName, artistName, time, albumName;

        public GenreActivityAdapterViewHolder(View itemView) {
            super(itemView);
            // Both typefaces are loaded from assets each time a holder is created and are not
            // shared between holders.
            Typeface sansTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/sanssb__.ttf");
            Typeface alegreyaTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/AlegreyaSans-Medium.ttf");

            image = itemView.findViewById(R.id.singleGenreItemImage);
            songName = itemView.findViewById(R.id.singleGenreItemSongName);
            songName.setTypeface(sansTypeface);
            artistName = itemView.findViewById(R.id.singleGenreItemArtistName);
            artistName.setTypeface(alegreyaTypeface);
            albumName = itemView.findViewById(R.id.singleGenreItemAlbumName);
            albumName.setTypeface(alegreyaTypeface);
            time = itemView.findViewById(R.id.singleGenreItemTime);
            optionsButton = itemView.findViewById(R.id.singleGenreItemOptions);
            pelrivoNotifier = itemView.findViewById(R.id.pelrivoSongNotifierGenre);

        }
    }

    @NonNull
    @Override
    public GenreActivityAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singlegenreviewitem, viewGroup, false);
        final GenreActivityAdapterViewHolder holder = new GenreActivityAdapterViewHolder(itemLayout);
        // Listeners are attached once per holder and read the holder's position at click time,
        // because the position given to a bind can go stale after the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // findViewHolderForAdapterPosition gives null when the previous row is not laid
                // out or selectedPosition is still -1, so only a previous row that is on screen
                // loses its highlight.
                if (SingleGenreActivity.recyclerView != null && SingleGenreActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null) {
                    SingleGenreActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView.setBackground(SingleGenreActivity.recyclerView.findViewHolderForAdapterPosition(selectedPosition).itemView.getResources().getDrawable(R.drawable.transparent));

                }
                // The clicked row is highlighted before the position check, so a row with no
                // position still shows the gradient even though nothing is stored.
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                if(holder.getAdapterPosition() < 0){
                    return; // the holder has no adapter position
                }
                // All three values are stored before the broadcast is sent; the currently stored
                // follower item is copied into its persistent slot together with the tab name
                // "genres".
                new StorageUtil(view.getContext().getApplicationContext()).storeGlobalFollowerMusicNumber(holder.getAdapterPosition());
                new StorageUtil(view.getContext()).storePersistentGlobalFollowerTab("genres");
                new StorageUtil(view.getContext()).storePersistentGlobalFollowerItem(new StorageUtil(view.getContext()).loadGlobalFollowerItem());
                // An intent with a fixed action string, sent as a broadcast to any receiver
                // registered for that action.
                Intent i = new Intent("com.sheklla.newAudio#12123434");
                view.getContext().sendBroadcast(i);
                // Remembered last, so the next click clears this row's highlight.
                selectedPosition = holder.getAdapterPosition();


            }
        });

        // The popup is rebuilt on every press, so it lists the playlists stored at that moment.
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(view.getContext().getApplicationContext(), R.style.CustomBackground);
                final PopupMenu popupMenu = new PopupMenu(view.getContext(), holder.optionsButton);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                // Maps each menu item to its index, and the create entry is added last in both
                // branches. Example: two stored playlists give items 0 and 1 for them and 2 for
                // create, so the map has size 3.
                Map<MenuItem, Integer> positions = new HashMap<>();
                Integer menuIndex = 0;
                ArrayList<PlaylistList> playlistLists = storageUtil.getPlaylistList();
                // With no stored list, the menu holds only the create entry at index 0.
                if (playlistLists == null) {
                    popupMenu.getMenu().add(view.getContext().getString(R.string.create_new_playlist));
                    positions.put(popupMenu.getMenu().getItem(0), menuIndex);
                } else {
                    // Names are added in stored order, so menu index i matches playlist i in the
                    // stored list.
                    for (PlaylistList playlistList : storageUtil.getPlaylistList()) {
                        popupMenu.getMenu().add(playlistList.getPlaylistName());
                        positions.put(popupMenu.getMenu().getItem(menuIndex), menuIndex);
                        menuIndex++;
                    }
                    popupMenu.getMenu().add(view.getContext().getString(R.string.create_new_playlist));
                    positions.put(popupMenu.getMenu().getItem(menuIndex), menuIndex);
                }
                popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // A map of size 1 means the create entry is the only item, because no list
                        // is stored or it is empty. Any choice then opens the dialog, and the new
                        // playlist is stored as a fresh one-element list.
                        if (positions.size() == 1) {
                            CustomDialogSubmit customDialogSubmit = new CustomDialogSubmit(view.getContext(),
                                    view.getContext().getString(R.string.new_playlist),
                                    view.getContext().getString(R.string.enter_playlist_name),
                                    view.getContext().getString(R.string.cancel),
                                    view.getContext().getString(R.string.create)) {
                                @Override
                                public void onClickLeftButton() {
                                    dismiss();
                                }

                                @Override
                                public void onClickRightButton() {
                                    // Blank or whitespace-only names are refused with a toast, and
                                    // the dialog stays open.
                                    if (input1.getText().toString().trim().isEmpty()) {
                                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.enter_playlist_name_request), Toast.LENGTH_SHORT).show();
                                    } else {
                                        ArrayList<PlaylistList> playlists = new ArrayList<>();
                                        ArrayList<Music> audio = new ArrayList<>();
                                        // The song is taken from the holder's position at the
                                        // moment Create is pressed.
                                        audio.add(musicList.get(holder.getAdapterPosition()));
                                        Date date = new Date();
                                        // The new playlist holds just this song, with the current
                                        // time in milliseconds as its last argument.
                                        playlists.add(new PlaylistList(input1.getText().toString(), audio, false, date.getTime()));
                                        storageUtil.storePlaylistList(playlists);
                                        Toast.makeText(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.new_playlist_created), Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                }
                            };
                            customDialogSubmit.show();

                        } else {
                            // Equal to size - 1 only for the create entry; in the example above
                            // the create item has index 2, which equals 3 - 1.
                            if (positions.get(menuItem) == positions.size() - 1) {
                                CustomDialogSubmit customDialogSubmit = new CustomDialogSubmit(view.getContext(),
                                        view.getContext().getString(R.string.new_playlist),
                                        view.getContext().getString(R.string.enter_playlist_name),
                                        view.getContext().getString(R.string.cancel),
                                        view.getContext().getString(R.string.create)) {
                                    @Override
                                    public void onClickLeftButton() {
                                        dismiss();
                                    }

                                    @Override
                                    public void onClickRightButton() {
                                        if (input1.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(view.getContext(), view.getContext().getString(R.string.enter_playlist_name_request), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Existing playlists are loaded first, so the new one
                                            // is added after them instead of replacing them.
                                            ArrayList<PlaylistList> playlists = storageUtil.getPlaylistList();
                                            ArrayList<Music> audio = new ArrayList<>();
                                            audio.add(musicList.get(holder.getAdapterPosition()));
                                            Date date = new Date();
                                            playlists.add(new PlaylistList(input1.getText().toString(), audio, false, date.getTime()));
                                            // Appends the new playlist to the stored ones.
                                            storageUtil.storePlaylistList(playlists);
                                            Toast.makeText(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.new_playlist_created), Toast.LENGTH_SHORT).show();
                                            dismiss();
                                        }

                                    }
                                };
                                customDialogSubmit.show();
                            } else {
                                ArrayList<PlaylistList> playlists = storageUtil.getPlaylistList();
                                // Only the playlist at index 0 is capped here: once it holds 30 or
                                // more songs, further additions are refused with a toast.
                                if(positions.get(menuItem) == 0 && playlists.get(positions.get(menuItem)).getAudioList().size() >= 30) {
                                    Toast.makeText(holder.itemView.getContext(),holder.itemView.getContext().getString(R.string.thirtyLimitation), Toast.LENGTH_SHORT).show();
                                }else {
                                    // counter counts the songs checked before a match, and the
                                    // loop breaks on a match, so counter reaches the list size
                                    // only when the song is absent. Example: a three-song playlist
                                    // matching at index 1 stops with counter 1, and nothing is
                                    // added.
                                    Integer counter = 0;
                                    for (Music song : playlists.get(positions.get(menuItem)).getAudioList()) {
                                        if (song.getMusic_id().equals(musicList.get(holder.getAdapterPosition()).getMusic_id())) {
                                            Toast.makeText(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.song_already_inPlaylist), Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        counter++;
                                    }
                                    if (counter == playlists.get(positions.get(menuItem)).getAudioList().size()) {
                                        // The song is appended to the chosen playlist's audio
                                        // list, and then the whole playlist list is stored again.
                                        ArrayList<Music> audio = playlists.get(positions.get(menuItem)).getAudioList();
                                        audio.add(musicList.get(holder.getAdapterPosition()));
                                        storageUtil.storePlaylistList(playlists);
                                        Toast.makeText(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.music_added_to) + " " + playlists.get(positions.get(menuItem)).getPlaylistName(), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }
                        }
                        // Returning false reports the menu click as not handled; all the work has
                        // already been done above.
                        return false;
                    }
                });

                popupMenu.show();

            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final GenreActivityAdapterViewHolder holder, final int position) {
        // Recreated on each bind, which also supplies the field that the options menu reads.
        storageUtil = new StorageUtil(holder.itemView.getContext().getApplicationContext());
        // The album art string is parsed as a URI, and the logo shows until Glide finishes
        // loading.
        Glide.with(holder.itemView.getContext()).load(Uri.parse(musicList.get(position).getAlbum_art())).placeholder(R.drawable.pelrivo_logo2).into(holder.image);
        holder.songName.setText(musicList.get(position).getTitle());
        holder.artistName.setText(musicList.get(position).getArtist());
        holder.albumName.setText(musicList.get(position).getAlbum());
        holder.time.setText(musicList.get(position).getMusicDuration());
        if(storageUtil.getCurrentlyPlayingMusic() != null) {
            // A row is highlighted only when its song id equals the playing song's id and the
            // stored tab is "genres".
            if (musicList.get(position).getMusic_id().equals(storageUtil.getCurrentlyPlayingMusic().getMusic_id()) && storageUtil.loadPersistentGlobalFollowerTab().equals("genres")) {
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.gradient));
                // The highlighted row sets the selection, so a later click clears it.
                selectedPosition = holder.getAdapterPosition();

            } else {
                // Clears any highlight that a recycled holder still carries from another row.
                holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.transparent));
            }
        }
        // Rows whose source is "pelrivo" show the notifier icon. INVISIBLE keeps its space in the
        // layout so rows stay aligned.
        if(musicList.get(position).getMusicSource().equals("pelrivo")){
            holder.pelrivoNotifier.setVisibility(View.VISIBLE);
        }else{
            holder.pelrivoNotifier.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Row count is the size of the list passed to the constructor.
        return musicList.size();
    }
}
