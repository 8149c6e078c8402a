/*
 * Dialog that names a new playlist holding the song from the tapped row and appends it to the
 * stored playlist list. The left button only closes it. The right button checks the name, builds
 * the playlist and saves the whole list through SongsAdapter.storage.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.widget.Toast;

import com.pelrivo.pelrivo.Components.CustomDialogSubmit;

import java.util.ArrayList;
import java.util.Date;

class NewPlaylistDialog extends CustomDialogSubmit {

    final PlaylistMenuItemClickListener menuItemListener;

    NewPlaylistDialog(PlaylistMenuItemClickListener menuItemListener, Context context, String title, String message, String leftButton, String rightButton) {
        super(context, title, message, leftButton, rightButton);
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onClickLeftButton() {
        dismiss();
    }

    @Override
    public void onClickRightButton() {
        // A blank or whitespace-only name shows a toast and leaves the dialog open. The name is
        // checked trimmed but stored exactly as typed.
        if (input1.getText().toString().trim().isEmpty()) {
            Toast.makeText(menuItemListener.anchor.getContext(), menuItemListener.anchor.getContext().getString(R.string.enter_playlist_name_request), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<PlaylistList> playlists = SongsAdapter.storage.getPlaylistList();
            ArrayList<Music> audio = new ArrayList<>();
            // The song comes from the filtered list at the holder's current adapter position, so
            // it is the row that was tapped.
            audio.add(SongsAdapter.filteredSongs.get(menuItemListener.songOptionsClickListener.holder.getAdapterPosition()));
            Date date = new Date();
            playlists.add(new PlaylistList(input1.getText().toString(), audio, false, date.getTime()));
            SongsAdapter.storage.storePlaylistList(playlists);
            Toast.makeText(menuItemListener.songOptionsClickListener.holder.itemView.getContext(), menuItemListener.songOptionsClickListener.holder.itemView.getContext().getString(R.string.new_playlist_created), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
