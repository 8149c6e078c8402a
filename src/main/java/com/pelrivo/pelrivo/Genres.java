/*
 * Fragment that shows the stored genres in a two-column grid and keeps them up to date. A swipe
 * sends a broadcast asking for a reload. The reply arrives at refreshUpdateReceiver, which is
 * registered only between onStart and onStop. It always stops the spinner and, when the "notifier"
 * extra is "updated", calls updateGenreList. That method swaps in the stored genre list when its
 * status is "changed" and then redraws. Search text from the parent is passed on to the adapter's
 * filter.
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

public class Genres extends Fragment implements YourMusic.FragmentLifecycle{
    private RecyclerView recyclerView;
    StorageUtil storageUtil;
    /**
     * Static, so a new fragment instance replaces the adapter that earlier instances and
     * updateGenreList use.
     */
    private static GenreListAdapter genreListAdapter;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Action strings are used as given: one for the outgoing refresh request and one for the reply
     * this fragment listens for.
     */
    private String refreshSongsAction = "com.sheklla.refreshSongs#211232";
    private String genreUpdateAction = "com.sheklla.refreshGenreUpdate#211232";

    private BroadcastReceiver refreshUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches end the refresh spinner; only "updated" reloads the list and shows the
            // updated message.
            if(intent.getStringExtra("notifier").equals("updated")) {
                updateGenreList();
                swipeContainer.setRefreshing(false);
                Toast.makeText(context, getString(R.string.updated), Toast.LENGTH_SHORT).show();

            }else{
                Toast.makeText(context, "Nothing to update", Toast.LENGTH_SHORT).show();
                swipeContainer.setRefreshing(false);
            }

        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_genres, container, false);
        swipeContainer = rootView.findViewById(R.id.genreSwipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent i = new Intent(refreshSongsAction);
                i.putExtra("swipeRequest","loadGenre");
                getActivity().sendBroadcast(i);

            }
        });

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResumeFragment(Context context, View view) {

    }

    @Override
    public void onSearchText(Context context, CharSequence searchTerm) {
        // The adapter is null until onViewCreated has run, so a search that arrives earlier is
        // ignored.
        if(genreListAdapter != null) {
            genreListAdapter.getFilter().filter(searchTerm);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(genreUpdateAction);
        // Registered in onStart and removed in onStop, so the receiver runs only while the
        // fragment is started; the two calls must stay paired.
        getActivity().registerReceiver(refreshUpdateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(refreshUpdateReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.genresRecyclerView);
        // Genres are laid out two per row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        storageUtil = new StorageUtil(getActivity().getApplicationContext());
        // A null stored list is replaced by an empty one, so the adapter created here has a list
        // to count and filter.
        if (storageUtil.getGenreList() == null){
            ArrayList<GenreList> empty = new ArrayList<GenreList>();
            genreListAdapter = new GenreListAdapter(empty);
            recyclerView.setAdapter(genreListAdapter);

        }else {
            genreListAdapter = new GenreListAdapter(storageUtil.getGenreList());
            recyclerView.setAdapter(genreListAdapter);
        }
    }

    public void updateGenreList(){
        storageUtil = new StorageUtil(getContext().getApplicationContext());
        // Only a "changed" status replaces the data, and the status is then recorded through
        // storeGenreListStatus.
        if(storageUtil.getGenreListStatus().equals("changed")){
            if(genreListAdapter != null) {
                genreListAdapter.genreLists = storageUtil.getGenreList();
                // Both static lists now point to the same object, so any active search filter is
                // dropped until the next search.
                genreListAdapter.filteredGenres = genreListAdapter.genreLists;
            }
            storageUtil.storeGenreListStatus();

        }
        if(genreListAdapter != null) {
            // Redraws even when the status was not "changed".
            genreListAdapter.notifyDataSetChanged();
        }



    }
}
