/*
 * Shows one album chosen from an artist's albums. It fills a header from the first track, sets a
 * background from the album art, lists the tracks through ArtistAlbumViewActivityAdapter and runs
 * a mini player for the current track. onCreate finds the album through two indexes saved in
 * StorageUtil: the artist, then the album within that artist. StorageUtil also feeds the mini
 * player: onResume fills it and registers newInfoReceiver, which refills it on each info broadcast
 * until onPause unregisters it. The mini player buttons send operate-music broadcasts, and tapping
 * the mini player opens MusicPlayerActivity. The static recyclerView lets the track adapter reach
 * row holders and is cleared in onDestroy.
 */
package com.pelrivo.pelrivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ArtistAlbumViewActivity extends AppCompatActivity {

    /**
     * Tracks of the shown album. It is set only in onCreate, and the header, the background and
     * the focus-time load all read its element 0.
     */
    ArrayList<Music> albumMusic;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter musicAdapter;

    ImageView leftAlbumImage;
    TextView albumNameText;
    TextView artistNameText;
    TextView releaseYearText;


    ImageView backgroundImage;
    public static RelativeLayout rlArtistAlbumView;

    private ImageView miniPlayerPelrivoIcon;
    RelativeLayout miniPlayerLayout;
    StorageUtil storageUtil;
    TextView miniPlayerArtistName;
    TextView miniPlayerSongTitle;
    private ImageView miniPlayerPlayPause;
    private ImageView miniPlayerNext;
    private ImageView miniPlayerPrev;
    private ImageView miniPlayerAlbumImage;

    /**
     * Static so that ArtistAlbumViewActivityAdapter can find row holders and clear an old
     * highlight. It is null once the activity is destroyed.
     */
    public static RecyclerView recyclerView;
    /**
     * Action that the track adapter broadcasts after a track row is clicked.
     */
    public static final String BroadcastNewAudio = "com.sheklla.newAudio#12123434";


    /**
     * Refreshes the mini player from StorageUtil on each newInfo broadcast; it is registered only
     * between onResume and onPause. It reads the current track without a null check, so a current
     * track must already be stored when this broadcast arrives.
     */
    private BroadcastReceiver newInfoReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The mini player is hidden when nothing was stored at resume, so the first broadcast
            // makes it visible.
            if(miniPlayerLayout.getVisibility() == View.INVISIBLE){
                miniPlayerLayout.setVisibility(View.VISIBLE);
            }

            miniPlayerSongTitle.setText(storageUtil.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtistName.setText(storageUtil.getCurrentlyPlayingMusic().getArtist());
            if(storageUtil.isMusicPlaying()){
                miniPlayerPlayPause.setImageResource(R.drawable.pause);
            } else {
                miniPlayerPlayPause.setImageResource(R.drawable.play);
            }

            // A throwaway ImageView tests whether the art URI resolves to a drawable. If nothing
            // loads, the logo is shown instead; both cases use a circle-cropped, cross-faded
            // image.
            ImageView testImg = new ImageView(getApplicationContext());
            testImg.setImageURI(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()));
            if (testImg.getDrawable() == null) {
                Glide.with(getApplicationContext()).load(R.drawable.pelrivo_logo2).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).
                        into(miniPlayerAlbumImage);


            } else {
                Glide.with(getApplicationContext()).load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()))
                        .transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).
                        into(miniPlayerAlbumImage);
            }

            // The small icon is shown only when the track's source is exactly "pelrivo".
            if(storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")){
                miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
            } else {
                miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
            }


                // Rebinding all rows lets the adapter move the highlight to the newly playing
                // track.
                musicAdapter.notifyDataSetChanged();

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerInfoReceiver in onResume, so the receiver stops updating views once
        // the activity leaves the foreground.
        unregisterReceiver(newInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference, so the adapter's click handler sees null and skips clearing
        // an old row.
        recyclerView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_album_view);
        storageUtil = new StorageUtil(getApplicationContext());
        View decorView = getWindow().getDecorView();
// Lay the content out behind the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);


        leftAlbumImage = findViewById(R.id.singleArtistMusicItemImageAlbumLeft);
        albumNameText = findViewById(R.id.ArtistAlbumName);
        artistNameText = findViewById(R.id.ArtistArtistName);
        releaseYearText = findViewById(R.id.ArtistyearDate);

        backgroundImage = findViewById(R.id.backgroundImageInArtistAlbum);

        miniPlayerPelrivoIcon = findViewById(R.id.miniPlayerPelrivoIconArtistAlbum);

        miniPlayerLayout = findViewById(R.id.miniPlayerArtistAlbum);
        // A tap opens MusicPlayerActivity, with bottom_up as the enter animation and nothing as
        // the exit animation.
        miniPlayerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArtistAlbumViewActivity.this.getApplicationContext(), MusicPlayerActivity.class);
                startActivity(intent);
                ArtistAlbumViewActivity.this.overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            }
        });

        miniPlayerArtistName = findViewById(R.id.miniPlayerArtistArtistAlbum);
        miniPlayerSongTitle = findViewById(R.id.miniPlayerSongTitleArtistAlbum);
        miniPlayerSongTitle.setSelected(true);
        miniPlayerPlayPause = findViewById(R.id.miniPlayerPlayPauseArtistAlbum);
        miniPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playback state in StorageUtil decides which request is sent. The icon itself
                // changes only when newInfoReceiver or onResume refreshes it.
                if(storageUtil.isMusicPlaying()){
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest", "pauseRequest");
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest", "playRequest");
                    sendBroadcast(intent);
                }
            }
        });
        miniPlayerNext = findViewById(R.id.miniPlayerNextArtistAlbum);
        miniPlayerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest", "nextRequest");
                sendBroadcast(intent);
            }
        });
        miniPlayerPrev = findViewById(R.id.miniPlayerPrevArtistAlbum);
        miniPlayerPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest", "previousRequest");
                sendBroadcast(intent);
            }
        });

        miniPlayerAlbumImage = findViewById(R.id.miniPlayerImageArtistAlbum);

        // Only the "yes" flag loads a track list: the artist at loadGlobalFollowerItem, then the
        // album at getArtistAlbumAlbumSelector. The lines below read element 0, so this branch
        // must run and the album must hold at least one track.
        if(storageUtil.getIsInArtistCallingAlbum().equals("yes")) {
            albumMusic = storageUtil.getArtistList().get(storageUtil.loadGlobalFollowerItem()).getAlbumList().get(storageUtil.getArtistAlbumAlbumSelector()).getAlbum();

        }

        // The header texts are taken from the first track only.
        albumNameText.setText(albumMusic.get(0).getAlbum());
        artistNameText.setText(albumMusic.get(0).getArtist());
        releaseYearText.setText(albumMusic.get(0).getRelease_year());
        Glide.with(getApplicationContext()).load(Uri.parse(albumMusic.get(0).getAlbum_art())).placeholder(R.drawable.pelrivo_logo2).into(leftAlbumImage);
        // The same art is loaded into the background view with its own placeholder.
        // onWindowFocusChanged later sets it again as that view's background drawable.
        Glide.with(getApplicationContext()).load(Uri.parse(albumMusic.get(0).getAlbum_art())).placeholder(R.drawable.backgroundforalbum).into(backgroundImage);

        recyclerView = findViewById(R.id.ArtistAlbumListRecyclerView);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vertical_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);


        layoutManager = new LinearLayoutManager(getApplicationContext());
        // The adapter receives the same list object, so it shows exactly the tracks in albumMusic.
        musicAdapter = new com.pelrivo.pelrivo.ArtistAlbumViewActivityAdapter(albumMusic);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(musicAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so only the visible activity updates its
        // mini player.
        registerInfoReceiver();

        // With no stored track the mini player is hidden; newInfoReceiver makes it visible again
        // later.
        if(storageUtil.getCurrentlyPlayingMusic() == null){
            miniPlayerLayout.setVisibility(View.INVISIBLE);
        } else {
            miniPlayerSongTitle.setText(storageUtil.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtistName.setText(storageUtil.getCurrentlyPlayingMusic().getArtist());

            ImageView testImg = new ImageView(getApplicationContext());
            testImg.setImageURI(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()));
            if (testImg.getDrawable() == null) {
                Glide.with(getApplicationContext()).load(R.drawable.pelrivo_logo2).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).
                        into(miniPlayerAlbumImage);


            } else {
                Glide.with(getApplicationContext()).load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art())).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).
                        into(miniPlayerAlbumImage);
            }
        }

        if(storageUtil.isMusicPlaying()){
            miniPlayerPlayPause.setImageResource(R.drawable.pause);
        } else {
            miniPlayerPlayPause.setImageResource(R.drawable.play);
        }

        // The source check needs a track, so it is skipped when none is stored; the icon then
        // keeps its previous visibility.
        if(storageUtil.getCurrentlyPlayingMusic() != null) {

            if (storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")) {
                miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
            } else {
                miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
            }
        }
            if (musicAdapter != null) {
                // Rows are refreshed so the highlight follows a track that changed while the
                // activity was not visible.
                musicAdapter.notifyDataSetChanged();

            }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The width and height are read here, after layout, so the bitmap is requested at the
        // view's measured size. This runs on every focus change, whether focus is gained or lost.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(backgroundImage.getWidth(), backgroundImage.getHeight()) {
            @Override

            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Use the loaded album art as the background

                BitmapDrawable background = new BitmapDrawable(ArtistAlbumViewActivity.this.getApplicationContext().getResources(), resource);
                // View.setBackground exists only from API 16 (Jelly Bean), so older devices keep
                // only the art loaded in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundImage.setBackground(background);
                }
            }
        };
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(Uri.parse(albumMusic.get(0).getAlbum_art())).placeholder(R.drawable.pelrivo_logo2)
                .into(target);

    }

    /**
     * Listens for the newInfo action and is called from onResume.
     */
    private void registerInfoReceiver() {
        //Register newInfo receiver
        IntentFilter filter = new IntentFilter("com.sheklla.newInfo#12123434");
        registerReceiver(newInfoReceiver, filter);
    }
}
