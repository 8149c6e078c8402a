/*
 * Fragment for one album: it shows the art of the first track above a vertical list. The track
 * list travels as a Gson JSON string in the fragment arguments. The one-argument constructor
 * writes that string and onCreate reads it back, so musicList is set before onViewCreated uses it.
 */
package com.pelrivo.pelrivo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The list passed to the constructor is kept in the arguments, so it is restored when the system
 * recreates the fragment through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class SingleAlbumList extends Fragment {

    private RecyclerView albumRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rebuilt from the arguments in each onCreate, so it is a fresh copy and not the list object
     * given to the constructor.
     */
    private ArrayList<Music> musicList;
    ImageView albumArtImage;

    private RecyclerView.Adapter adapter;


    public SingleAlbumList() {
    }

    @SuppressLint("ValidFragment")
    public SingleAlbumList(ArrayList<Music> musicList) {
        Bundle arguments = new Bundle();
        // Gson writes each Music object by its fields. An empty list becomes "[]".
        arguments.putString("musicList", new Gson().toJson(musicList));
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TypeToken keeps the generic element type, so Gson builds Music objects rather than
        // plain maps. A fragment made with the empty constructor and no arguments has
        // getArguments() null, and this call then throws.
        musicList = new Gson().fromJson(getArguments().getString("musicList"), new TypeToken<ArrayList<Music>>() {}.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_album_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        albumRecyclerView = view.findViewById(R.id.singleAlbumListRecyclerView);
        albumArtImage=view.findViewById(R.id.singleMusicItemImageAlbumCenter);
        albumRecyclerView.setHasFixedSize(true);

        // The art comes from the first track only, so the list must hold at least one item; on an
        // empty list get(0) throws. The logo is shown until the image loads.
        Glide.with(getContext()).load(Uri.parse(musicList.get(0).getAlbum_art())).placeholder(R.drawable.pelrivo_logo2).into(albumArtImage);


        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(albumRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider));
        albumRecyclerView.addItemDecoration(dividerItemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        albumRecyclerView.setLayoutManager(layoutManager);

        albumRecyclerView.setAdapter(adapter);


    }


}
