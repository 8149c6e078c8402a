/*
 * Shows albums in a three-column grid from StorageUtil's album list, with swipe-to-refresh and
 * search filtering. A swipe broadcasts refreshSongs with swipeRequest "loadAlbums". The
 * refreshAlbumsUpdate broadcast, received only between onStart and onStop, either reloads the list
 * when notifier is "updated" or reports that nothing changed, and both paths stop the spinner. The
 * adapter and AlbumsAdapter's list fields are static, so the data is class state shared by every
 * instance.
 */
package com.pelrivo.pelrivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

public class Albums extends Fragment implements YourMusic.FragmentLifecycle {
    /**
     * Static, so onSearchText uses whichever adapter onViewCreated created last.
     */
    private static AlbumsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    StorageUtil storage;
    private String refreshSongsAction = "com.sheklla.refreshSongs#211232";
    private String refreshAlbumsAction = "com.sheklla.refreshAlbumsUpdate#211232";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_albums, container, false);
        swipeRefresh = view.findViewById(R.id.albumsSwipeContainer);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent intent = new Intent(refreshSongsAction);
                intent.putExtra("swipeRequest", "loadAlbums");
                // Only a request is sent here; the spinner keeps turning until updateReceiver gets
                // a reply.
                getActivity().sendBroadcast(intent);

            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResumeFragment(Context context, View view) {

    }

    @Override
    public void onSearchText(Context context, CharSequence text) {

        if (adapter != null) {
            // Before onViewCreated runs, adapter may be null and the text is ignored.
            adapter.getFilter().filter(text);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(refreshAlbumsAction);
        // Registered in onStart and unregistered in onStop, so the calls stay paired and replies
        // arrive only while the fragment is started.
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.albumsRecyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        storage = new StorageUtil(getActivity().getApplicationContext());
        // A null stored list still gets an adapter over an empty list, so the grid and search
        // work. The list status is stored only when a list was loaded.
        if (storage.getAlbumsList() == null) {
            ArrayList<AlbumList> empty = new ArrayList<>();
            adapter = new AlbumsAdapter(empty,
                    getContext(), this);
            recyclerView.setAdapter(adapter);
        } else {

            adapter = new AlbumsAdapter(storage.getAlbumsList(),
                    getContext(), this);
            recyclerView.setAdapter(adapter);
            storage.storeAlbumListStatus();

        }
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry a notifier extra, because equals is called on it directly.
            if (intent.getStringExtra("notifier").equals("updated")) {
                updateAlbumsList();
                swipeRefresh.setRefreshing(false);
                Toast.makeText(context, getString(R.string.updated), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Nothing to update", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
            }

        }
    };

    public void updateAlbumsList() {
        storage = new StorageUtil(getContext().getApplicationContext());
        // A reload happens only when the stored status is "changed". Both static lists are then
        // pointed at the same new list, so any active filter is dropped, and the status is stored
        // again.
        if (storage.getAlbumListStatus().equals("changed")) {
            if (adapter != null) {
                AlbumsAdapter.albumLists = storage.getAlbumsList();
                AlbumsAdapter.filteredAlbums = AlbumsAdapter.albumLists;
            }
            storage.storeAlbumListStatus();
        }
        // Runs whether or not the list was reloaded, so the grid redraws on every "updated" reply.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


    }
}
