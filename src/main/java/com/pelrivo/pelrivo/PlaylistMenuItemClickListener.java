/*
 * Handles a choice from a song's playlist popup menu, using the positions map from the menu
 * builder to turn the chosen item into an index. A one-item menu, or the last item of a longer
 * menu, opens a dialog to create a playlist. Any other index picks the stored playlist at that
 * index and adds the tapped song to it, unless that playlist is full or already holds the song.
 */
package com.pelrivo.pelrivo;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

class PlaylistMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final SongOptionsClickListener songOptionsClickListener;
    final Map positions;
    final View anchor;

    PlaylistMenuItemClickListener(SongOptionsClickListener songOptionsClickListener, Map positions, View anchor) {
        this.songOptionsClickListener = songOptionsClickListener;
        this.positions = positions;
        this.anchor = anchor;
    }


    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // A single entry can only be the create item, meaning no playlists were listed, so the
        // dialog that writes a one-playlist list is used.
        if (positions.size() == 1) {
            new NewSongPlaylistDialog(this, anchor.getContext(), anchor.getContext().getString(R.string.new_playlist), anchor.getContext().getString(R.string.enter_playlist_name), anchor.getContext().getString(R.string.cancel), anchor.getContext().getString(R.string.create)).show();
        } else if ((int) positions.get(item) == positions.size() - 1) {
            new NewPlaylistDialog(this, anchor.getContext(), anchor.getContext().getString(R.string.new_playlist), anchor.getContext().getString(R.string.enter_playlist_name), anchor.getContext().getString(R.string.cancel), anchor.getContext().getString(R.string.create)).show();
        } else {
            // Storage is read again here, and the menu index is taken to match this list's order
            // as it was when the menu was built.
            ArrayList<PlaylistList> playlists = SongsAdapter.storage.getPlaylistList();
            // The first playlist holds at most 30 songs
            if ((int) positions.get(item) == 0 && playlists.get((int) positions.get(item)).getAudioList().size() >= 30) {
                Toast.makeText(songOptionsClickListener.holder.itemView.getContext(), songOptionsClickListener.holder.itemView.getContext().getString(R.string.thirtyLimitation), Toast.LENGTH_SHORT).show();
            } else {
                // counter counts the songs checked before a match. With three songs and a match at
                // the second it stops at 1, while no match leaves it at 3, equal to the size,
                // which is the only case that adds the song.
                Integer counter = 0;
                for (Music song : playlists.get((int) positions.get(item)).getAudioList()) {
                    if (song.getMusic_id().equals(SongsAdapter.filteredSongs.get(songOptionsClickListener.holder.getAdapterPosition()).getMusic_id())) {
                        Toast.makeText(songOptionsClickListener.holder.itemView.getContext(), songOptionsClickListener.holder.itemView.getContext().getString(R.string.song_already_inPlaylist), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    counter++;
                }
                if (counter == playlists.get((int) positions.get(item)).getAudioList().size()) {
                    playlists.get((int) positions.get(item)).getAudioList().add(SongsAdapter.filteredSongs.get(songOptionsClickListener.holder.getAdapterPosition()));
                    SongsAdapter.storage.storePlaylistList(playlists);
                    Toast.makeText(songOptionsClickListener.holder.itemView.getContext(), songOptionsClickListener.holder.itemView.getContext().getString(R.string.music_added_to) + " " + playlists.get((int) positions.get(item)).getPlaylistName(), Toast.LENGTH_SHORT).show();

                }

            }
        }

        // Returning false reports the click as not consumed.
        return false;
    }
}
