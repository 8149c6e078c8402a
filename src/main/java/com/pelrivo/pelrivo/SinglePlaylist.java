/*
 * Shows one playlist and lets the user create it, rename it and change its songs, with a mini
 * player for the current track. The playlist index from the launching intent picks the mode: -2
 * opens a new playlist as a checklist of every library song, and any other value shows that stored
 * playlist's songs. The action button switches between the checklist and the playing list and
 * writes the checked songs back through StorageUtil. The mini player buttons send broadcasts
 * asking for playback operations. A receiver, registered only between onResume and onPause,
 * refreshes the mini player whenever a new-info broadcast arrives.
 */
package com.pelrivo.pelrivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivo.pelrivo.Components.CustomDialogSubmit;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps two adapters in turn on one RecyclerView: SinglePlaylistAdapter for picking songs and
 * SinglePlaylistPlayingAdapter for showing a stored playlist. inSelectionMode records which of the
 * two is shown.
 */
public class SinglePlaylist extends AppCompatActivity {

    RecyclerView.LayoutManager layoutManager;
    ArrayList<Music> songsList;
    StorageUtil storage;
    /**
     * Static, so one adapter reference is shared by every instance of this activity and is
     * reachable from other classes; each mode switch replaces it.
     */
    public static RecyclerView.Adapter adapter;
    Date createdDate;
    ArrayList<PlaylistList> playlists;
    /**
     * Set from the intent in onCreate. The value -2 marks a playlist not yet stored; after the
     * first save it holds that playlist's position in the stored list.
     */
    public static Integer playlistIndex;
    TextView playlistNameView;
    ImageView actionNotifierImage;
    TextView actionNotifierText;
    public static RecyclerView recyclerView;
    LinearLayout actionLayout;
    /**
     * True while the list shows every library song with check marks, false while it shows the
     * stored playlist.
     */
    boolean inSelectionMode;
    RelativeLayout miniPlayerLayout;
    TextView miniPlayerTitle;
    TextView miniPlayerArtist;
    private ImageView miniPlayerPlayPause;
    private ImageView miniPlayerNext;
    private ImageView miniPlayerPrev;
    private ImageView miniPlayerImage;
    private ImageView editButton;
    private ImageView backgroundImage;
    private ImageView miniPlayerPelrivoIcon;
    private SwipeRefreshLayout refreshLayout;
    public static final String BroadcastNewAudio = "com.sheklla.newAudio#12123434";
    private ImageView scrollUpButton;
    private ImageView scrollDownButton;
    /**
     * Index of the last song reached with the scroll buttons. It is reset to 0 whenever edit mode
     * starts and only moves between checked songs.
     */
    private Integer scrollPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_playlist);
        //Lay out the content behind the system bars
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //Pull to refresh stores the current selection and shows the playlist again
        refreshLayout = findViewById(R.id.playlistSwipeContainer);
        // Runs only when refresh is enabled, which is never the case during song selection. It
        // rebuilds the checked state from storage, saves the selection and shows the stored
        // playlist again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                songsList = storage.getSongsList();
                ArrayList<Music> checkedSongs = new ArrayList<>();
                ArrayList<Music> audioList = storage.getPlaylistList().get(playlistIndex).getAudioList();

                // Matches each playlist song to the first library song with the same music id,
                // then stops at that match. For playlist ids [7, 3] and library ids [3, 5, 7],
                // library entry 2 and then entry 0 are checked, so checkedSongs keeps playlist
                // order [7, 3]. Playlist songs missing from the library are left out.
                for(Integer i=0; i != audioList.size();i++){
                    for(Integer j=0; songsList.size() != j;j++){
                        if(audioList.get(i).getMusic_id().equals(songsList.get(j).getMusic_id())){
                            songsList.get(j).setChecked(true);
                            checkedSongs.add(songsList.get(j));
                            break;
                        }
                    }
                }
                // Builds a selection adapter from the checked songs. What
                // SinglePlaylistAdapter.selectedSongs holds at that point is then written into the
                // stored playlist.
                adapter = new SinglePlaylistAdapter(songsList,checkedSongs,false);
                //Store the selected songs in the playlist
                playlists = new ArrayList<>();
                playlists = storage.getPlaylistList();
                playlists.get(playlistIndex).setAudioList(SinglePlaylistAdapter.selectedSongs);
                storage.storePlaylistList(playlists);
                // Reads the list back from storage, so the playing adapter shows exactly what was
                // stored.
                adapter = new SinglePlaylistPlayingAdapter(storage.getPlaylistList().get(playlistIndex).getAudioList());
                inSelectionMode = false;
                // Saves the index that the rename dialog later reads back with
                // loadGlobalFollowerItem.
                storage.storeGlobalFollowerItem(playlistIndex);
                recyclerView.setAdapter(adapter);

                //stop swiping
                refreshLayout.setRefreshing(false);
            }
        });
        backgroundImage = findViewById(R.id.backgroundImagePlaylist);
        Glide.with(getApplicationContext())
                .load(R.drawable.backgroundforalbum)
                .into(backgroundImage);

            miniPlayerPelrivoIcon = findViewById(R.id.miniPlayerPelrivoIconPlaylist);
            miniPlayerLayout = findViewById(R.id.miniPlayerPlaylist);
            // Tapping the mini player opens the full player and slides it up from the bottom.
            miniPlayerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Start Activity
                    Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                    startActivity(intent);
                    //Add custom animations
                    overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                }
            });
            //Edit the name of the playlist
        editButton = findViewById(R.id.editButtonPlaylist);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button only closes the dialog. The right button renames the playlist.
                new CustomDialogSubmit(view.getContext(), view.getContext().getString(R.string.edit_playlist),view.getContext().getString(R.string.enter_playlist_name),view.getContext().getString(R.string.cancel),view.getContext().getString(R.string.done)){
                    @Override
                    public void onClickLeftButton() {
                        dismiss();
                    }

                    @Override
                    public void onClickRightButton() {
                        //Only if something is written in customText view
                        if (!input1.getText().toString().trim().isEmpty()) {
                            playlistNameView.setText(input1.getText().toString());
                            // A new playlist (-2) is not stored yet: the done button stores it
                            // under the shown name.
                            if (playlistIndex != -2) {
                                ArrayList<PlaylistList> playlistList = storage.getPlaylistList();
                                // Updates the playlist at the index from loadGlobalFollowerItem.
                                // Every path that shows a stored playlist first saves
                                // playlistIndex there, so both refer to the same entry.
                                playlistList.get(storage.loadGlobalFollowerItem()).setPlaylistName(input1.getText().toString());
                                storage.storePlaylistList(playlistList);
                            }
                            // dismiss runs only inside the blank-input check, so a blank or
                            // all-whitespace name leaves the dialog open and changes nothing.
                            dismiss();
                        }
                    }
                }.show();
            }
        });

            miniPlayerArtist = findViewById(R.id.miniPlayerArtistPlaylist);
            miniPlayerTitle = findViewById(R.id.miniPlayerSongTitlePlaylist);
            miniPlayerTitle.setSelected(true);
            miniPlayerPlayPause = findViewById(R.id.miniPlayerPlayPausePlaylist);
            miniPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for pause or play depending on the stored playing state. The button
                    // icon is not changed here; it changes when the new-info broadcast arrives.
                    if(storage.isMusicPlaying()){
                        Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                        intent.putExtra("operationRequest","pauseRequest");
                        //Send the intent
                        sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                        intent.putExtra("operationRequest","playRequest");
                        //Send the intent
                        sendBroadcast(intent);
                    }
                }
            });
            miniPlayerNext = findViewById(R.id.miniPlayerNextPlaylist);
            miniPlayerNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next and previous use the same action as play and pause and differ only in
                    // the operationRequest extra.
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest","nextRequest");
                    //Send the intent
                    sendBroadcast(intent);
                }
            });
            miniPlayerPrev = findViewById(R.id.miniPlayerPrevPlaylist);
            miniPlayerPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest","previousRequest");
                    //Send the intent
                    sendBroadcast(intent);
                }
            });
            miniPlayerImage = findViewById(R.id.miniPlayerImagePlaylist);


        scrollDownButton = findViewById(R.id.scrollDown);
        scrollDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks forward from the song after scrollPosition to the next checked song, flags
                // it as reached from the scroller and scrolls to it. With checked songs at 2 and 5
                // and scrollPosition 0, presses land on 2 and then on 5.
                scrollPosition = scrollPosition+1;
                while(SinglePlaylistAdapter.songs.size()>scrollPosition){
                    if(SinglePlaylistAdapter.songs.get(scrollPosition).isChecked()){
                        SinglePlaylistAdapter.songs.get(scrollPosition).setCheckedFromScroller(true);
                        adapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(scrollPosition);
                        return;
                    }
                    scrollPosition = scrollPosition+1;
                }
                // No checked song lies further down, so the position parks on the last index of
                // songsList.
                scrollPosition = songsList.size()-1;
            }
        });

        scrollUpButton = findViewById(R.id.scrollUp);
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of scroll down: walks backward to the previous checked song. If none is
                // found the loop ends at -1.
                scrollPosition = scrollPosition-1;
                while(scrollPosition>=0){
                    if(SinglePlaylistAdapter.songs.get(scrollPosition).isChecked()){
                        SinglePlaylistAdapter.songs.get(scrollPosition).setCheckedFromScroller(true);
                        adapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(scrollPosition);
                        break;
                    }
                    scrollPosition = scrollPosition-1;
                }
                // Clamps to the first row, so with no checked song above, the list scrolls to the
                // top.
                if(scrollPosition<0)
                    scrollPosition=0;
                recyclerView.smoothScrollToPosition(scrollPosition);
            }
        });




        inSelectionMode=false;
        playlistNameView = findViewById(R.id.singlePlaylistName);
        actionNotifierImage = findViewById(R.id.playlistActionNotifierImage);
        actionNotifierText = findViewById(R.id.playistActionNotifierText);
        // Views are looked up and storage is created here, after the listeners above are attached.
        // That order works because the listeners only run after onCreate returns.
        recyclerView = findViewById(R.id.singlePlaylistRecyclerView);
        //Add vertical divider to the recyclerview
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
        );
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vertical_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        storage = new StorageUtil(getApplicationContext());
        createdDate = new Date();
        actionLayout = findViewById(R.id.playlistActionLinearLayout);

        //Set items according to selection menu
        playlistIndex = getIntent().getIntExtra("playlistIndex",-1);
        // -2 starts a new playlist: every library song is shown unchecked, and refresh is off
        // because there is nothing stored to reload yet.
        if(playlistIndex == -2){
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
            actionNotifierImage.setBackgroundResource(R.drawable.ic_check_black_40dp);
            actionNotifierText.setText(getString(R.string.done_selecting_songs));
            if(getIntent().getStringExtra("playlistName")!=null){
            playlistNameView.setText(getIntent().getStringExtra("playlistName"));
            }
            songsList = storage.getSongsList();
            // No checked songs are passed, and the true flag is used only for this new-playlist
            // case.
            adapter = new SinglePlaylistAdapter(songsList,null,true);
            recyclerView.setAdapter(adapter);
            inSelectionMode = true;
        } else {
            actionNotifierImage.setBackgroundResource(R.drawable.ic_add_black_40dp);
            actionNotifierText.setText(getString(R.string.edit_playlist));
            if(getIntent().getStringExtra("playlistName")!=null){
            playlistNameView.setText(getIntent().getStringExtra("playlistName"));
            }
            // Any other index is used directly as a position in the stored playlist list.
            adapter = new SinglePlaylistPlayingAdapter(storage.getPlaylistList().get(playlistIndex).getAudioList());
            inSelectionMode = false;
            storage.storeGlobalFollowerItem(playlistIndex);
            recyclerView.setAdapter(adapter);
        }

        //set the action button
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //----------------If no playlist has been stored yet----------------
                if(storage.getPlaylistList()==null){
                    // First playlist ever: the stored list is started with this playlist, so its
                    // index is 0.
                    playlists = new ArrayList<>();
                    playlists.add(new PlaylistList(playlistNameView.getText().toString(),SinglePlaylistAdapter.selectedSongs,false,createdDate.getTime()));
                    storage.storePlaylistList(playlists);

                    //set correct info
                    refreshLayout.setEnabled(true);
                    actionNotifierText.setText(getString(R.string.edit_playlist));
                    actionNotifierImage.setBackgroundResource(R.drawable.ic_add_black_40dp);
                    adapter = new SinglePlaylistPlayingAdapter(storage.getPlaylistList().get(0).getAudioList());
                    inSelectionMode=false;
                    // Writes the new index back into the launching intent, so later reads of
                    // getIntent no longer see -2.
                    getIntent().putExtra("playlistIndex",0);
                    playlistIndex=0;
                    storage.storeGlobalFollowerItem(0);
                    recyclerView.setAdapter(adapter);
                } else {
                    //----------------If the playlist exists----------------
                    //If we are in the selection mode then user is done
                    if (inSelectionMode) {
                        // Leaving selection: refresh comes back, the scroll buttons hide, and the
                        // checked songs are saved.
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);
                        scrollDownButton.setVisibility(View.GONE);
                        scrollUpButton.setVisibility(View.GONE);
                        actionNotifierText.setText(getString(R.string.edit_playlist));
                        actionNotifierImage.setBackgroundResource(R.drawable.ic_add_black_40dp);
                        //Store the selected songs in the playlist
                        playlists = new ArrayList<>();
                        playlists = storage.getPlaylistList();
                        //a new playlist is appended, an existing one gets the selected songs
                        if (playlistIndex == -2) {
                            // A new playlist goes at the end, so its index is size-1; a stored
                            // list of 3 playlists gives the new one index 2.
                            playlists.add(new PlaylistList(playlistNameView.getText().toString(), SinglePlaylistAdapter.selectedSongs, false, createdDate.getTime()));
                            storage.storePlaylistList(playlists);
                            adapter = new SinglePlaylistPlayingAdapter(storage.getPlaylistList().get(storage.getPlaylistList().size()-1).getAudioList());
                            inSelectionMode = false;
                            getIntent().putExtra("playlistIndex",storage.getPlaylistList().size()-1);
                            playlistIndex = storage.getPlaylistList().size()-1;
                            storage.storeGlobalFollowerItem(storage.getPlaylistList().size()-1);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // An existing playlist has its song list replaced in place by the
                            // current selection.
                            playlists.get(playlistIndex).setAudioList(SinglePlaylistAdapter.selectedSongs);
                            storage.storePlaylistList(playlists);
                            adapter = new SinglePlaylistPlayingAdapter(storage.getPlaylistList().get(playlistIndex).getAudioList());
                            inSelectionMode = false;
                            storage.storeGlobalFollowerItem(playlistIndex);
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        //If we are in none selection mode and the user wants to edit the playlist
                        refreshLayout.setRefreshing(false);
                        // Entering edit mode: refresh is disabled so pull to refresh cannot save
                        // and leave the selection halfway through.
                        refreshLayout.setEnabled(false);
                        scrollDownButton.setVisibility(View.VISIBLE);
                        scrollUpButton.setVisibility(View.VISIBLE);
                        actionNotifierImage.setBackgroundResource(R.drawable.ic_check_black_40dp);
                        actionNotifierText.setText(getString(R.string.done_selecting_songs));

                        songsList = storage.getSongsList();
                        ArrayList<Music> checkedSongs = new ArrayList<>();

                        //Retrieve the songs of playlist
                        ArrayList<Music> audioList = storage.getPlaylistList().get(playlistIndex).getAudioList();

                        // Same id matching as in the refresh handler: it marks and collects the
                        // library songs already in this playlist.
                        for(Integer i=0; i != audioList.size();i++){
                            for(Integer j=0; songsList.size() != j;j++){
                                if(audioList.get(i).getMusic_id().equals(songsList.get(j).getMusic_id())){
                                    songsList.get(j).setChecked(true);
                                    checkedSongs.add(songsList.get(j));
                                    break;
                                }
                            }
                        }
                        adapter = new SinglePlaylistAdapter(songsList,checkedSongs,false);
                        recyclerView.setAdapter(adapter);
                        // Scroll buttons start again from the top of the new list.
                        scrollPosition=0;
                        inSelectionMode = true;
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // activity is in the foreground.
        unregisterReceiver(playingInfoReceiver);
    }

    //Add intent receivers
    private BroadcastReceiver playingInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //If a song is playing update mini player layout UI
            if (miniPlayerLayout.getVisibility() == View.INVISIBLE) {
                // The mini player is hidden in onResume when nothing is current, and it appears
                // with the first info broadcast.
                miniPlayerLayout.setVisibility(View.VISIBLE);
            }
            miniPlayerTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            // A throwaway ImageView checks whether the album art URI gives a drawable. If it does,
            // Glide loads that art; otherwise the app logo is shown. Both are circle-cropped with
            // a cross-fade.
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));

            if (imageView.getDrawable() != null) {
                Glide.with(getApplicationContext())
                        .load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                        .apply(RequestOptions.circleCropTransform())
                        .into(miniPlayerImage);
            } else {
                Glide.with(getApplicationContext())
                        .load(R.drawable.pelrivo_logo2)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                        .apply(RequestOptions.circleCropTransform())
                        .into(miniPlayerImage);
            }

            //If music is playing change the play pause button to pause image
            if(storage.isMusicPlaying()){
                // The icon shows the action a tap would stop, so a playing track shows pause.
                miniPlayerPlayPause.setImageResource(R.drawable.pause);
            } else {
                miniPlayerPlayPause.setImageResource(R.drawable.play);
            }

            //Notify the recyclerview to show a fresh data
            if(adapter!=null) {
                // Redraws the current list so rows that depend on the playing track update.
                adapter.notifyDataSetChanged();
            }

            //Change pelrivo Image icon on player layout
            if(storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")){
                // The source icon is visible only for tracks whose music source equals that
                // literal, and hidden for every other source.
                miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
            } else {
                miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //Register to get the information about playing music on the android device
        registerInfoReceiver();
        //check if anything is playing then show the layout
        if(storage.getCurrentlyPlayingMusic()==null){
            // With nothing current the mini player stays hidden until an info broadcast arrives.
            miniPlayerLayout.setVisibility(View.INVISIBLE);
        } else {
            miniPlayerTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));

            if (imageView.getDrawable() != null) {
                Glide.with(getApplicationContext())
                        .load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                        .apply(RequestOptions.circleCropTransform())
                        .into(miniPlayerImage);
            } else {
                Glide.with(getApplicationContext())
                        .load(R.drawable.pelrivo_logo2)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                        .apply(RequestOptions.circleCropTransform())
                        .into(miniPlayerImage);
            }
        }
        //If music is playing change the play pause button to pause image
        if(storage.isMusicPlaying()){
            miniPlayerPlayPause.setImageResource(R.drawable.pause);
        } else {
            miniPlayerPlayPause.setImageResource(R.drawable.play);
        }

        //Refresh items on the screen
        //check if the recyclerview's favorite playlist has been selected and update accordingly to the recent changes
        if(!inSelectionMode){
            // Only in playing mode, which also keeps -2 from being used as an index. A playlist
            // named favorite in any letter case is rebuilt from storage, so songs stored while the
            // activity was paused show up. Other playlists are only notified.
            if(storage.getPlaylistList().get(playlistIndex).getPlaylistName().toLowerCase().equals("favorite")){
                adapter = new SinglePlaylistPlayingAdapter(storage.getPlaylistList().get(playlistIndex).getAudioList());
                recyclerView.setAdapter(adapter);
            }
        }
        //Notify the recyclerview to show a fresh data
        if(adapter!=null) {
            // Redraws whichever adapter is current, so playing state changes made elsewhere show
            // up.
            adapter.notifyDataSetChanged();
        }
        //Change pelrivo Image icon on player layout if there is any music to play
        if(storage.getCurrentlyPlayingMusic()!=null){
            // Checked here because, unlike the receiver, onResume can run with no current track.
            if(storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")){
                miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
            } else {
                miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    //Register for receiving the information from service
    private void registerInfoReceiver() {
        // Listens only for the new-info action, the broadcast that drives playingInfoReceiver.
        IntentFilter intentFilter = new IntentFilter("com.sheklla.newInfo#12123434");
        registerReceiver(playingInfoReceiver,intentFilter);
    }
}
