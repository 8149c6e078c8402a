/*
 * A fragment that shows the full song list in a fast-scroll RecyclerView, with search filtering
 * and pull-to-refresh. onViewCreated builds the list and a SongsAdapter from the songs held in
 * StorageUtil. onResumeFragment and updateSongsList reload the adapter's lists from storage only
 * when the stored status reads "changed", and then call storeSongStatus. Pull-to-refresh sends a
 * broadcast with a request extra, and a receiver registered between onStart and onStop handles the
 * reply, reloading the list when the "notifier" extra is "updated". recyclerView and adapter are
 * static, so other code reaches the instances made by the last onViewCreated.
 */
package com.pelrivo.pelrivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;

public class Songs extends Fragment implements YourMusic.FragmentLifecycle {

    /**
     * Static, so it holds the view of whichever instance last ran onViewCreated.
     */
    public static IndexFastScrollRecyclerView recyclerView;
    public static SongsAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;
    StorageUtil storage;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Action sent on pull-to-refresh; the reply is listened for on refreshUpdateAction.
     */
    private String refreshAction = "com.sheklla.refreshSongs#211232";
    private String refreshUpdateAction = "com.sheklla.refreshSongsUpdate#211232";
    private BroadcastReceiver refreshReceiver;

    public Songs() {
        Handler mainHandler = new Handler();
        // Built in the constructor, so the same receiver object is registered in onStart and
        // unregistered in onStop; any "notifier" value other than "updated" counts as nothing to
        // update.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stored songs are reloaded before the spinner stops, so the list is current
                // when refreshing ends.
                if (intent.getStringExtra("notifier").equals("updated")){
                    updateSongsList();
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(context,getString(R.string.updated),Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(context,"Nothing to update",Toast.LENGTH_SHORT).show();
                    swipeRefresh.setRefreshing(false);
                }
            }
        };

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout views.
        View view = inflater.inflate(R.layout.fragment_songs,container,false);

        swipeRefresh = view.findViewById(R.id.songsSwipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The "swipeRequest" extra is "loadAudio"; the spinner keeps turning until the
                // receiver gets a reply.
                Intent broadCastIntent = new Intent(refreshAction);
                broadCastIntent.putExtra("swipeRequest","loadAudio");
                getActivity().sendBroadcast(broadCastIntent);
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
        storage = new StorageUtil(view.getContext().getApplicationContext());
        // "changed" makes both the full and the filtered list point at the newly stored list, so
        // any active search filter no longer applies.
        if (storage.getSongsStatus().equals("changed")){

            if (adapter !=null){
                adapter.songs = storage.getSongsList();
                adapter.filteredSongs = adapter.songs;

            }

            storage.storeSongStatus();
        }

        // Runs on every resume, changed or not, so each visible row is rebound from current data.
        if (adapter  !=null){
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSearchText(Context context, CharSequence typedText) {
        // Skipped until onViewCreated has made the adapter.
        if (adapter !=  null)
        adapter.getFilter().filter(typedText);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so replies are handled only while the fragment is started; a reply
        // sent while it is stopped is not received.
        IntentFilter intentFilter = new IntentFilter(refreshUpdateAction);
        getActivity().registerReceiver(refreshReceiver,intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.songsRecyclerView);
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),DividerItemDecoration.VERTICAL);
            // drawable provides the marker that we want to place in the recyclerview.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.vertical_divider));
            // Adding the item decorations to the recyclerview.
        recyclerView.addItemDecoration(dividerItemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setIndexBarVisibility(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        storage = new StorageUtil(getActivity().getApplicationContext());

        // Both branches build a new adapter and call storeSongStatus; with nothing stored, the
        // adapter starts from an empty list.
        if (storage.getSongsList() == null){
            // No stored songs yet: show an empty list.
            ArrayList<Music> emptyList = new ArrayList<>();

            adapter = new SongsAdapter(emptyList);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);

            storage.storeSongStatus();
        }
        else {
            adapter = new SongsAdapter(storage.getSongsList());
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);

            storage.storeSongStatus();
        }

    }

    /**
     * Does the same reload as onResumeFragment and is called by the refresh receiver; it uses
     * getContext(), so the fragment must be attached.
     */
    public void updateSongsList(){
        storage = new StorageUtil(getContext().getApplicationContext());

        if (storage.getSongsStatus().equals("changed")){

            if (adapter !=null){
                adapter.songs = storage.getSongsList();
                adapter.filteredSongs = adapter.songs;

            }

            storage.storeSongStatus();
        }

        if (adapter  !=null){
            adapter.notifyDataSetChanged();
        }

    }

}
