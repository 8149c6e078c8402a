/*
 * Fragment that lists artists in a `RecyclerView` through `ArtistListAdapter`, seeded from
 * `StorageUtil` or from an empty list. Search text from the host goes to the adapter's filter.
 * Pulling to refresh broadcasts a request with "swipeRequest" = "loadArtists". A receiver,
 * registered only between `onStart` and `onStop`, listens for the artists-update action. When the
 * notifier is "updated", it reloads the stored list if its status is "changed" and redraws. In
 * every case it stops the spinner and shows a toast.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

public class Artists extends Fragment implements YourMusic.FragmentLifecycle {

    /**
     * The action strings have to match exactly what the other side sends or listens for.
     */
    private String refreshSongsAction="com.sheklla.refreshSongs#211232";
    private String refreshArtistsAction="com.sheklla.refreshArtistsUpdate#211232";

    /**
     * Static, so it is shared by every instance of this fragment and reached by `onSearchText` and
     * `updateArtistsList` through the class.
     */
    private static ArtistListAdapter artistAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    StorageUtil storage;

    private SwipeRefreshLayout swipeRefreshLayout;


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
        View view = inflater.inflate(R.layout.fragment_artists, container, false);

        swipeRefreshLayout=view.findViewById(R.id.artistsSwipeContainer);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the song loader to refresh. The spinner keeps turning until
                // `updateReceiver` gets the answer.
                Intent intent=new Intent(refreshSongsAction);
                intent.putExtra("swipeRequest","loadArtists");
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
    public void onSearchText(Context context, CharSequence text) {
        // Search text can arrive before `onViewCreated` has built the adapter; until then it is
        // ignored.
        if(artistAdapter!=null){
            artistAdapter.getFilter().filter(text);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        /*********** Broadcast receiver to update artists fragment **************/
        IntentFilter intentFilterUpdate=new IntentFilter(refreshArtistsAction);
        // Paired with `unregisterReceiver` in `onStop`. The two calls must stay balanced, because
        // unregistering a receiver that is not registered throws `IllegalArgumentException`.
        getActivity().registerReceiver(updateReceiver,intentFilterUpdate);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView=view.findViewById(R.id.artistsRecyclerView);
        // Tells the `RecyclerView` that content changes do not resize it, so it can skip
        // remeasuring itself.
        recyclerView.setHasFixedSize(true);
        //show divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        storage=new StorageUtil(getActivity().getApplicationContext());
        //no artists stored yet: start with an empty list
        if(storage.getArtistList()==null){
            // With no stored artists the adapter starts empty and gets filled by a later update
            // broadcast.
            ArrayList<ArtistList> artistLists=new ArrayList<>();


            artistAdapter=new ArtistListAdapter(artistLists,getContext(),this);
            recyclerView.setAdapter(artistAdapter);


        }
        else {
            artistAdapter=new ArtistListAdapter(storage.getArtistList(),getContext(),this);
            recyclerView.setAdapter(artistAdapter);
            // Called after the stored list is handed to the adapter, the same call
            // `updateArtistsList` makes after swapping in new data.
            storage.storeArtistListStatus();

        }


    }


    @Override
    public void onResumeFragment(Context context, View view) {

    }


    public void updateArtistsList(){
        storage=new StorageUtil(getContext().getApplicationContext());

        // The adapter's data is replaced only when the stored status reads "changed".
        if(storage.getArtistListStatus().equals("changed")){
            if(artistAdapter!=null){
                ArtistListAdapter.artistLists = storage.getArtistList();
                // Both static lists point at the same fresh list, so filtering starts again from
                // the full set of artists.
                ArtistListAdapter.filteredArtists=ArtistListAdapter.artistLists;
            }

            storage.storeArtistListStatus();

        }


        if(artistAdapter!=null){
            // The redraw runs even when the status was not "changed", which refreshes rows from
            // the data already held.
            artistAdapter.notifyDataSetChanged();
        }

    }


    private BroadcastReceiver updateReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "updated" triggers a reload. Any other notifier value only tells the user there was
            // nothing new. Both paths stop the refresh spinner.
            if(intent.getStringExtra("notifier").equals("updated")){

                updateArtistsList();
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(context,getString(R.string.updated),Toast.LENGTH_SHORT).show();
            }
            else{

                Toast.makeText(context,"Nothing to update",Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    };

}
