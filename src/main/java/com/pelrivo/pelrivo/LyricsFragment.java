/*
 * Shows the playing track's title and its timed lyrics, checks the line playback has reached, and
 * reloads everything when the track changes. onViewCreated creates storage and parses the track's
 * lyrics JSON into lyricsList before building the adapter. Both receivers are added in onResume
 * and removed in onPause. timeReceiver matches broadcast times against lyricsList and checks rows
 * in LyricActivityAdapter.lyricAndTime. infoReceiver replaces the title and rows on a "change"
 * action.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyricsFragment extends Fragment {


    /**
     * Static, so every instance of this fragment shares the list; timeReceiver walks it to find
     * the row whose time matches playback.
     */
    static ArrayList<LyricsModel> lyricsList;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    TextView songNameView;
    StorageUtil storage;
    /**
     * Action string for track-change broadcasts, which infoReceiver handles.
     */
    private String newInfoAction = "com.sheklla.newInfo#12123434";

    public LyricsFragment() {
        // Required empty public constructor
    }

    private void registerInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter(newInfoAction);
        getActivity().registerReceiver(infoReceiver, intentFilter);
    }


    private void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sheklla.newContiniousTime#12123434");
        getActivity().registerReceiver(timeReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lyrics, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are registered together in onResume, so each pause and resume removes and
        // re-adds them as a pair.
        getActivity().unregisterReceiver(timeReceiver);
        getActivity().unregisterReceiver(infoReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerTimeReceiver();
        registerInfoReceiver();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // storage must be set before the title lookup and readLyrics, since both read the current
        // track through it.
        storage = new StorageUtil(view.getContext().getApplicationContext());
        songNameView = view.findViewById(R.id.lyricsSongName);
        songNameView.setText(storage.getCurrentlyPlayingMusic().getTitle());
        lyricsList = readLyrics();

        recyclerView = view.findViewById(R.id.lyricsRecyclerView);
        layoutManager = new LinearLayoutManager(view.getContext().getApplicationContext());
        adapter = new LyricActivityAdapter(lyricsList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    //Create the lyrics
    private ArrayList<LyricsModel> readLyrics() {
        ArrayList<LyricsModel> lyrics = new ArrayList<>();
        try {
            String json = storage.getCurrentlyPlayingMusic().getLyrics();
            Log.v("LYRICS", "" + json);
            // Removes every backslash so escaped quotes such as \" become plain quotes the parser
            // accepts; backslashes inside lyric text are removed as well.
            json = json.replace("\\", "");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Only the first key of each object is read, and parseInt throws if that key is
                // not a whole number.
                String time = jsonObject.keys().next();
                String line = jsonObject.getString(time);
                lyrics.add(new LyricsModel(line, Integer.parseInt(time), false));
            }
        } catch (Exception e) {
            // Any failure, including a null lyrics string, is only logged; rows parsed before the
            // failure are returned, so an early failure yields an empty list.
            Log.v("HELLO", "LYRICPROBLEM" + e.getLocalizedMessage());
        }
        return lyrics;
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Integer count = 0;
            for (LyricsModel lyricsModel : lyricsList) {
                // Same matching as in LyricsActivity: milliseconds become whole seconds, and the
                // first matching row is checked in lyricAndTime at its lyricsList position.
                if (lyricsModel.getTime() == intent.getIntExtra("fullTime", -1) / 1000) {
                    LyricActivityAdapter.lyricAndTime.get(count).setChecked(true);
                    adapter.notifyDataSetChanged();
                    break;
                }
                count++;

            }
        }
    };
    private BroadcastReceiver infoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the intent carries extras and its "action" extra is "change".
            if (intent.getExtras() != null) {
                String action = intent.getStringExtra("action");
                if (action.equals("change")) {
                    // A track whose source is "phone" gets a single checked "No Lyrics" row
                    // instead of parsed lyrics.
                    if (storage.getCurrentlyPlayingMusic().getMusicSource().equals("phone")) {
                        songNameView.setText(storage.getCurrentlyPlayingMusic().getTitle());
                        LyricActivityAdapter.lyricAndTime.clear();
                        LyricActivityAdapter.lyricAndTime.add(new LyricsModel("No Lyrics", 0, true));
                        adapter.notifyDataSetChanged();
                    } else {
                        songNameView.setText(storage.getCurrentlyPlayingMusic().getTitle());
                        LyricActivityAdapter.lyricAndTime.clear();
                        // Points both the adapter's static list and lyricsList at one freshly read
                        // list, so timeReceiver's index into lyricAndTime matches its walk over
                        // lyricsList.
                        LyricActivityAdapter.lyricAndTime = lyricsList = readLyrics();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    };

}
