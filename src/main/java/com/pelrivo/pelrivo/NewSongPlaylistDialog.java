/*
 * Dialog that creates a playlist when the options menu offers only the create item, holding just
 * the tapped row's song. Its right button checks the name and writes a list containing only this
 * playlist; the left button closes it.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.widget.Toast;

import com.pelrivo.pelrivo.Components.CustomDialogSubmit;

import java.util.ArrayList;
import java.util.Date;

class NewSongPlaylistDialog extends CustomDialogSubmit {

    final PlaylistMenuItemClickListener menuItemListener;

    NewSongPlaylistDialog(PlaylistMenuItemClickListener menuItemListener, Context context, String title, String message, String leftButton, String rightButton) {
        super(context, title, message, leftButton, rightButton);
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onClickLeftButton() {
        dismiss();
    }

    @Override
    public void onClickRightButton() {
        if (input1.getText().toString().trim().isEmpty()) {
            Toast.makeText(menuItemListener.anchor.getContext(), menuItemListener.anchor.getContext().getString(R.string.enter_playlist_name_request), Toast.LENGTH_SHORT).show();
        } else {
            // A fresh list is built instead of reading storage, so the stored playlist list
            // becomes exactly this one playlist.
            ArrayList<PlaylistList> playlists = new ArrayList<>();
            ArrayList<Music> audio = new ArrayList<>();
            audio.add(SongsAdapter.filteredSongs.get(menuItemListener.songOptionsClickListener.holder.getAdapterPosition()));
            Date date = new Date();
            // The playlist starts with one song and is stamped with the current time in epoch
            // milliseconds.
            playlists.add(new PlaylistList(input1.getText().toString(), audio, false, date.getTime()));
            SongsAdapter.storage.storePlaylistList(playlists);
            Toast.makeText(menuItemListener.songOptionsClickListener.holder.itemView.getContext(), menuItemListener.songOptionsClickListener.holder.itemView.getContext().getString(R.string.new_playlist_created), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
