/*
 * Shows the current track's title above a list of lyric lines and checks a line when a time
 * broadcast says playback has reached it. onCreate builds the list and hands it to
 * LyricActivityAdapter. The receiver is registered in onResume and removed in onPause, so it runs
 * only while this screen is in the foreground. It marks rows in the adapter's static lyricAndTime
 * list, using the position it finds in lyricsList.
 */
package com.pelrivo.pelrivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;

public class LyricsActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    ArrayList<LyricsModel> lyricsList;
    TextView songNameView;
    StorageUtil storage;

    private void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.sheklla.newContiniousTime#12123434");
        registerReceiver(timeReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);
        storage=new StorageUtil(getApplicationContext());
        lyricsList = new ArrayList<>();
        songNameView = findViewById(R.id.lyricsSongName);
        songNameView.setText(storage.getCurrentlyPlayingMusic().getTitle());
        // Fills 20 rows with the same text at even seconds 0, 2, ..., 38, since each row's time is
        // i * 2.
        for (Integer i = 0; i != 20; i++) {
            LyricsModel lyricsModel = new LyricsModel("I See Fire I See Fire I See Fire", i * 2, false);
            lyricsList.add(lyricsModel);
        }
        recyclerView = findViewById(R.id.lyricsRecyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        adapter = new LyricActivityAdapter(lyricsList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume; Android throws if a receiver that was
        // never registered is unregistered.
        unregisterReceiver(timeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerTimeReceiver();
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Integer count = 0;
            for (LyricsModel lyricsModel : lyricsList) {
                // fullTime is in milliseconds and integer division turns it into whole seconds,
                // e.g. 4700 becomes 4 and matches the row at time 4; a missing extra gives -1 /
                // 1000 = 0, which matches a row at time 0.
                if (lyricsModel.getTime() == intent.getIntExtra("fullTime", -1) / 1000) {
                    // The loop position is the index into lyricAndTime, so that list must hold the
                    // same rows in the same order as lyricsList; only the first match is checked,
                    // and earlier checks stay set.
                    LyricActivityAdapter.lyricAndTime.get(count).setChecked(true);
                    adapter.notifyDataSetChanged();
                    break;
                }
                count++;

            }
        }
    };
}
