/*
 * Fragment that shows the playlist grid in two columns, built from the playlists StorageUtil has
 * saved with a "create new" tile appended last. Both onViewCreated and onResume rebuild the grid
 * and create a fresh adapter each time. onResumeFragment, called through
 * YourMusic.FragmentLifecycle, reloads the saved list. It then builds an adapter, or it pushes the
 * list into the existing adapter's static fields. The adapter is attached only when StorageUtil
 * also holds a songs list.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

public class Playlists extends Fragment implements YourMusic.FragmentLifecycle {

    private ArrayList<Music>musicList;
    private ArrayList<PlaylistList> playlists;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so onSearchText reaches whichever adapter was built last, even from another instance
     * of this fragment.
     */
    private static PlaylistListAdapter playlistAdapter;
    StorageUtil storage;

    public Playlists() {
        // Required empty public constructor
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is found through the activity rather than through this fragment's own view.
        recyclerView = getActivity().findViewById(R.id.playlistRecyclerView);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        storage = new StorageUtil(getActivity().getApplicationContext());

        Date currentPlayDate = new Date();

        // Null means nothing is saved yet, so the grid holds only the creator tile.
        if (storage.getPlaylistList() == null) {
            musicList = new ArrayList<>();
            playlists = new ArrayList<>();
            playlists.add(new PlaylistList(getString(R.string.create_new),musicList,true, currentPlayDate.getTime()));
            playlistAdapter = new PlaylistListAdapter(playlists);
        } else {
            playlists = new ArrayList<>();
            playlists = storage.getPlaylistList();
            playlists.add(new PlaylistList(getString(R.string.create_new),musicList,true, currentPlayDate.getTime()));
            playlistAdapter = new PlaylistListAdapter(playlists);
        }
        // With no saved songs the recycler keeps whatever adapter it had, possibly none, and the
        // new one is not shown.
        if (storage.getSongsList() == null) {

        } else {
            recyclerView.setAdapter(playlistAdapter);
        }
    }

    @Override
    public void onResumeFragment(final Context context, View rootView) {

        storage = new StorageUtil(rootView.getContext().getApplicationContext());
        // With nothing saved, the grid is left as it is.
        if (storage.getPlaylistList() == null) {
        } else {
            final Date currentPlayDate = new Date();
            playlists = new ArrayList<>();
            playlists = storage.getPlaylistList();
            playlists.add(new PlaylistList(context.getString(R.string.create_new),musicList,true, currentPlayDate.getTime()));
            // A new adapter is built when none exists or none is attached, for example when the
            // songs-list check skipped setAdapter earlier.
            if (playlistAdapter == null || recyclerView.getAdapter() == null) {
                playlistAdapter = new PlaylistListAdapter(playlists);
                recyclerView = getActivity().findViewById(R.id.playlistRecyclerView);
                layoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(playlistAdapter);
            } else {
                playlistAdapter.playlistList = playlists;
                // Both static lists become the same object, which clears any search filter in
                // effect.
                playlistAdapter.filteredPlaylists = playlistAdapter.playlistList;
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSearchText(Context context, CharSequence s) {
        // Before the grid is first built there is no adapter, and the search text is dropped.
        if (playlistAdapter != null) {
            playlistAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.playlistRecyclerView);
        // The fixed-size hint tells RecyclerView that data changes do not alter its own size, so
        // it skips a full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        storage = new StorageUtil(getActivity().getApplicationContext());
        Date currentPlayDate = new Date();

        if (storage.getPlaylistList() == null) {
            musicList = new ArrayList<>();
            playlists = new ArrayList<>();
            playlists.add(new PlaylistList(getString(R.string.create_new),musicList,true, currentPlayDate.getTime()));
            playlistAdapter = new PlaylistListAdapter(playlists);
        } else {
            playlists = new ArrayList<>();
            playlists = storage.getPlaylistList();
            playlists.add(new PlaylistList(getString(R.string.create_new),musicList,true, currentPlayDate.getTime()));
            playlistAdapter = new PlaylistListAdapter(playlists);
        }
        if (storage.getSongsList() == null) {

        } else {
            recyclerView.setAdapter(playlistAdapter);
        }
    }
}
