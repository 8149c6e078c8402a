/*
 * Opens a popup on a song row's options button that lists every stored playlist followed by a
 * create item. It hands the click handler a map from each menu item to its index, so a choice can
 * be matched back to a stored playlist.
 */
package com.pelrivo.pelrivo;

import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class SongOptionsClickListener implements View.OnClickListener {

    final SongsAdapter.SongsViewHolder holder;

    SongOptionsClickListener(SongsAdapter songsAdapter, SongsAdapter.SongsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(v.getContext().getApplicationContext(), R.style.CustomBackground);
        PopupMenu popup = new PopupMenu(v.getContext(), holder.optionsButton);
        popup.getMenuInflater()
                .inflate(R.menu.popup_menu, popup.getMenu());
        // With two stored playlists, the items at indices 0 and 1 carry their names and index 2 is
        // the create item, so the map has three entries.
        Map<MenuItem, Integer> positions = new HashMap<>();

        ArrayList<PlaylistList> playlists = SongsAdapter.storage.getPlaylistList();
        Integer menuIndex = 0;
        // The last menu item always creates a new playlist
        if (playlists == null) {
            // With no stored list, the create item alone sits at index 0, giving a map of size
            // one.
            popup.getMenu().add(v.getContext().getString(R.string.create_new_playlist));
            positions.put(popup.getMenu().getItem(menuIndex), menuIndex);
        } else {
            for (PlaylistList playlist : SongsAdapter.storage.getPlaylistList()) {
                popup.getMenu().add(playlist.getPlaylistName());
                positions.put(popup.getMenu().getItem(menuIndex), menuIndex);
                menuIndex++;
            }
            popup.getMenu().add(v.getContext().getString(R.string.create_new_playlist));
            positions.put(popup.getMenu().getItem(menuIndex), menuIndex);
        }

        popup.setOnMenuItemClickListener(new PlaylistMenuItemClickListener(this, positions, v));
        popup.show();
    }
}
