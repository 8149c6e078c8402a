/*
 * Shows playlists as grid tiles with a name search, and turns taps into opening a playlist,
 * creating one or deleting one. Two static lists are shared: playlistList holds every tile and
 * filteredPlaylists holds the tiles on screen. Each adapter position indexes filteredPlaylists and
 * is mapped back to playlistList with indexOf before anything is opened or removed. The tile
 * flagged isCreater opens a naming dialog. Other tiles open SinglePlaylist. Filter work runs off
 * the UI thread, and publishResults swaps in the new visible list.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.Components.CustomDialogSubmit;

import java.util.ArrayList;
import java.util.Date;

public class PlaylistListAdapter extends RecyclerView.Adapter<PlaylistListAdapter.PlaylistViewHolder> implements Filterable {

    /**
     * Because the field is static, building a new adapter replaces the list every earlier adapter
     * read. The Playlists fragment also assigns it directly. It ends with the "create new" tile
     * that the caller appends.
     */
    public static ArrayList<PlaylistList> playlistList;
    /**
     * Every position RecyclerView passes in indexes this list. It starts as a copy, but after a
     * delete or an empty search it becomes the same object as playlistList.
     */
    public static ArrayList<PlaylistList> filteredPlaylists;

    public PlaylistListAdapter(ArrayList<PlaylistList> playlistList) {
        PlaylistListAdapter.playlistList = playlistList;
        // A copy, so later changes to the passed list do not show on screen until a filter or a
        // refresh reassigns this field.
        this.filteredPlaylists = new ArrayList<>(playlistList);
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        ImageView itemImage;
        TextView itemName;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            // The font is loaded from assets once for each holder created, not once for each bind.
            Typeface face = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/AlegreyaSans-Medium.ttf");
            itemImage = itemView.findViewById(R.id.singleFragmentPlaylistItemImage);
            itemName = itemView.findViewById(R.id.singleFragmentPlaylistItemName);
            itemName.setTypeface(face);
        }


    }


    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.singlefragmentplaylistitem, parent, false);
        final PlaylistViewHolder holder = new PlaylistViewHolder(v);

        // The listeners are set once for each holder rather than in onBindViewHolder, so they read
        // the tile's current position through getAdapterPosition at tap time.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The press is consumed without a menu for NO_POSITION (-1), for app-created
                // playlists and for the creator tile. The position test comes first, so get(-1) is
                // never reached.
                if (holder.getAdapterPosition() < 0 || filteredPlaylists.get(holder.getAdapterPosition()).isCreatedByApp() || filteredPlaylists.get(holder.getAdapterPosition()).isCreater()) {
                    return true;
                } else {
                    Context wrapper = new ContextThemeWrapper(v.getContext().getApplicationContext(), R.style.CustomBackground);
                    final PopupMenu popup = new PopupMenu(v.getContext(), holder.itemView);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    // The handler below does not check which item was chosen, so any entry in this
                    // menu runs the delete.
                    popup.getMenu().add(v.getContext().getString(R.string.delete_playlist));
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            StorageUtil storageUtil = new StorageUtil(v.getContext().getApplicationContext());
                            ArrayList<PlaylistList> list = storageUtil.getPlaylistList();
                            // Maps the tile back to the full list. Example: full [A, B, Create]
                            // and filtered [B, Create]; pressing B at position 0 gives index 1,
                            // and stored entry 1 is removed. This expects the stored order to
                            // match playlistList without its trailing creator tile.
                            int index = playlistList.indexOf(filteredPlaylists.get(holder.getAdapterPosition()));
                            list.remove(index);
                            // The list is saved before the creator tile is appended, so storage
                            // holds only real playlists.
                            new StorageUtil(v.getContext().getApplicationContext()).storePlaylistList(list);
                            ArrayList<Music> listMusic = new ArrayList<>();
                            Date currentPlayDate = new Date();
                            // Re-adds the creator tile at the end with no songs and the current
                            // time, as the fragment does when it loads.
                            list.add(new PlaylistList(v.getContext().getString(R.string.create_new), listMusic,true, currentPlayDate.getTime() ));
                            playlistList = list;
                            // Both fields now point at one list, so any active search result is
                            // dropped and the whole grid shows again.
                            filteredPlaylists = playlistList;
                            notifyDataSetChanged();
                            Toast.makeText(v.getContext(), v.getContext().getString(R.string.playlist_deleted), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                }
                return true;
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the tiles are rebound the position is -1 (NO_POSITION); such a tap is dropped.
                if (holder.getAdapterPosition() < 0) {
                    return;
                }

                // The creator tile stores its own identifier as the selected playlist, then asks
                // for a name.
                if (filteredPlaylists.get(holder.getAdapterPosition()).isCreater()) {
                    StorageUtil storage = new StorageUtil(v.getContext().getApplicationContext());
                    storage.storeSelectedPlaylist(playlistList.get(playlistList.indexOf(filteredPlaylists.get(holder.getAdapterPosition()))).getIdentifier());
                    CustomDialogSubmit customDialogSubmit = new CustomDialogSubmit(v.getContext(), v.getContext().getString(R.string.new_playlist), v.getContext().getString(R.string.enter_playlist_name), v.getContext().getString(R.string.cancel), v.getContext().getString(R.string.create)) {
                        @Override
                        public void onClickLeftButton() {
                            dismiss();
                        }

                        @Override
                        public void onClickRightButton() {
                            // A blank or whitespace-only name shows a toast and leaves the dialog
                            // open.
                            if (input1.getText().toString().trim().isEmpty()) {
                                Toast.makeText(v.getContext(), v.getContext().getString(R.string.enter_playlist_name_request), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(v.getContext(), SinglePlaylist.class);
                                intent.putExtra("playlistName", input1.getText().toString());
                                // A new playlist is sent with playlistIndex -2 instead of a
                                // position in playlistList. The name is sent untrimmed.
                                intent.putExtra("playlistIndex", -2);
                                v.getContext().startActivity(intent);
                                dismiss();
                            }

                        }
                    };
                    customDialogSubmit.show();

                } else {
                    Intent intent = new Intent(v.getContext(), SinglePlaylist.class);
                    intent.putExtra("playlistName", playlistList.get(playlistList.indexOf(filteredPlaylists.get(holder.getAdapterPosition()))).getPlaylistName());
                    // The index comes from the full list, so an active filter never shifts which
                    // playlist opens. Example: with B shown alone at position 0, index 1 is sent.
                    intent.putExtra("playlistIndex", playlistList.indexOf(filteredPlaylists.get(holder.getAdapterPosition())));
                    v.getContext().startActivity(intent);

                }

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        // A tile uses the album art of its first song. Empty playlists and the creator tile load
        // null, which leaves only the placeholder and keeps a recycled tile from showing the
        // previous image.
        if (!filteredPlaylists.get(position).isCreater()) {
            if (!filteredPlaylists.get(position).getAudioList().isEmpty()) {
                Glide.with(holder.itemView.getContext()).load(Uri.parse(filteredPlaylists.get(position).getAudioList().get(0).getAlbum_art())).placeholder(R.drawable.pelrivo_logo2).into(holder.itemImage);
            } else {
                Glide.with(holder.itemView.getContext()).load((Bitmap) null).placeholder(R.drawable.pelrivo_logo2).into(holder.itemImage);
            }
        } else {
            Glide.with(holder.itemView.getContext()).load((Bitmap) null).placeholder(R.drawable.pelrivo_logo2).into(holder.itemImage);
        }
        holder.itemName.setText(filteredPlaylists.get(position).getPlaylistName());


    }

    @Override
    public int getItemCount() {
        // The count follows the visible list, not the full one.
        return filteredPlaylists.size();
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    private Filter searchFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a case-insensitive substring test: "roc" matches "Rock Hits". An empty
            // query returns playlistList itself rather than a copy.
            String searchData = constraint.toString();
            ArrayList<PlaylistList> shownPlaylists;
            if (searchData.isEmpty()) {
                shownPlaylists = playlistList;
            } else {
                ArrayList<PlaylistList> filteredList = new ArrayList<>();

                for (PlaylistList pl : playlistList) {

                    if (pl.getPlaylistName().toLowerCase().contains(searchData.toLowerCase())) {

                        filteredList.add(pl);
                    }
                }

                shownPlaylists = filteredList;
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = shownPlaylists;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The cast holds because performFiltering always stores an ArrayList in values.
            filteredPlaylists = (ArrayList<PlaylistList>) results.values;
            notifyDataSetChanged();

        }
    };

}
