/*
 * Screen for one genre: it lists that genre's tracks and shows a mini player for the track
 * currently playing. The genre is taken from StorageUtil's genre list at the index
 * loadGlobalFollowerItem returns, so both must be stored before the activity starts. The mini
 * player reaches playback only through broadcasts: its buttons send operation requests. An info
 * receiver, registered in onResume and removed in onPause, redraws the title, artist, art, play
 * state and Pelrivo icon from StorageUtil whenever an update arrives.
 */
package com.pelrivo.pelrivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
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

public class SingleGenreActivity extends AppCompatActivity {

    RecyclerView.LayoutManager layoutManager;
    /**
     * These fields are static, so they refer to the views of the instance created most recently.
     * Each onCreate reassigns both.
     */
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;
    TextView genreNameText;

    //for the mini player
    private TextView songTitleText;
    private TextView artistText;
    private RelativeLayout miniPlayer;
    private ImageView playPauseButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView miniAlbumArt;
    private ImageView backgroundImage;
    private ImageView pelrivoIcon;
    public static final String BroadcastNewAudio="com.sheklla.newAudio#12123434";
    /**
     * The info receiver is registered for this action. A sender must use the exact same string.
     */
    private String newInfoAction = "com.sheklla.newInfo#12123434";
    StorageUtil storageUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_genre);

        backgroundImage = findViewById(R.id.backgroundImageGenre);
        Glide.with(getApplicationContext()).load(R.drawable.backgroundforalbum).into(backgroundImage);
        // Lets the layout extend under the status bar with stable insets, so the background image
        // fills the window.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //Access to the stored player and genre state
        storageUtil = new StorageUtil(getApplicationContext());
        pelrivoIcon = findViewById(R.id.miniPlayerPelrivoIconGenre);


        miniPlayer = findViewById(R.id.miniPlayerGenre);
        // Tapping the mini player opens the full player with the bottom_up enter animation.
        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            }
        });

        songTitleText = findViewById(R.id.miniPlayerSongTitleGenre);
        songTitleText.setSelected(true);
        artistText = findViewById(R.id.miniPlayerArtistGenre);

        playPauseButton = findViewById(R.id.miniPlayerPlayPauseGenre);
        nextButton = findViewById(R.id.miniPlayerNextGenre);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous are sent as broadcasts carrying an operationRequest extra. The
                // receiver of those broadcasts does the work, and this screen redraws when an info
                // broadcast comes back.
                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest", "nextRequest");
                sendBroadcast(intent);
            }
        });
        prevButton = findViewById(R.id.miniPlayerPrevGenre);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest", "previousRequest");
                sendBroadcast(intent);
            }
        });

        miniAlbumArt = findViewById(R.id.miniPlayerImageGenre);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is chosen from the stored playing flag, not from the button image.
                // The icon changes only when the receiver or onResume redraws it.
                if (storageUtil.isMusicPlaying()) {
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
        genreNameText = findViewById(R.id.singleGenreActivityName);
        // Reads the genre at the stored index. An index past the end of the list throws here.
        genreNameText.setText(
                storageUtil.getGenreList().get(storageUtil.loadGlobalFollowerItem()).getGenreName()
        );

        recyclerView = findViewById(R.id.singleGenreActivityRecyclerView);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vertical_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the audio list of the same genre whose name is shown above.
        adapter = new GenreActivityAdapter(storageUtil.getGenreList().
                get(storageUtil.loadGlobalFollowerItem()).getAudioList());
        recyclerView.setAdapter(adapter);


    }

    /**
     * Reads every field from getCurrentlyPlayingMusic(), so a current track must be stored
     * whenever an info broadcast arrives.
     */
    private BroadcastReceiver infoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The mini player is revealed on the first info broadcast after being hidden for
            // having no track.
            if (miniPlayer.getVisibility() == View.INVISIBLE) {
                miniPlayer.setVisibility(View.VISIBLE);
            }
            songTitleText.setText(storageUtil.getCurrentlyPlayingMusic().getTitle());
            artistText.setText(storageUtil.getCurrentlyPlayingMusic().getArtist());
            {
                // A throwaway ImageView tests whether the album art URI loads into an image. If
                // setImageURI leaves no drawable, the app logo is shown instead. Either image is
                // circle-cropped and cross-faded in.
                ImageView albumCoverCheckerOnMini = new ImageView(getApplicationContext());
                albumCoverCheckerOnMini.setImageURI(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()));

                if (albumCoverCheckerOnMini.getDrawable() == null) {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.pelrivo_logo2)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                            .apply(RequestOptions.circleCropTransform())
                            .into(miniAlbumArt);
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                            .apply(RequestOptions.circleCropTransform())
                            .into(miniAlbumArt);
                }

            }

            if (storageUtil.isMusicPlaying()) {
                playPauseButton.setImageResource(R.drawable.pause);
            } else {
                playPauseButton.setImageResource(R.drawable.play);
            }

            // The icon marks tracks whose source is "pelrivo".
            if (storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")) {
                pelrivoIcon.setVisibility(View.VISIBLE);
            } else {
                pelrivoIcon.setVisibility(View.INVISIBLE);
            }
            // Rebinds every row after each info update.
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is active only between onResume and onPause. A backgrounded screen misses
        // updates, and onResume catches up from StorageUtil.
        unregisterReceiver(infoReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerInfoReceiver();

        // With no stored track the whole mini player is hidden and the title and art steps are
        // skipped. The play button image is still set below.
        if (storageUtil.getCurrentlyPlayingMusic() == null) {
            miniPlayer.setVisibility(View.INVISIBLE);

        } else {
            songTitleText.setText(storageUtil.getCurrentlyPlayingMusic().getTitle());
            artistText.setText(storageUtil.getCurrentlyPlayingMusic().getArtist());

            ImageView albumCoverCheckerOnMini = new ImageView(getApplicationContext());

            albumCoverCheckerOnMini.setImageURI(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()));

            if (albumCoverCheckerOnMini.getDrawable() == null) {
                Glide.with(getApplicationContext())
                        .load(R.drawable.pelrivo_logo2)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                        .apply(RequestOptions.circleCropTransform())
                        .into(miniAlbumArt);
            } else {

                Glide.with(getApplicationContext())
                        .load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))
                        .apply(RequestOptions.circleCropTransform())
                        .into(miniAlbumArt);
            }

        }

        if (storageUtil.isMusicPlaying()) {
            playPauseButton.setImageResource(R.drawable.pause);
        } else {
            playPauseButton.setImageResource(R.drawable.play);
        }

        // Checked again because the icon step needs a track even when the first branch hid the
        // player.
        if (storageUtil.getCurrentlyPlayingMusic() != null) {

            if (storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")) {
                pelrivoIcon.setVisibility(View.VISIBLE);
            } else {
                pelrivoIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Rebinds the rows after time away from this screen, when they may be out of date.
        adapter.notifyDataSetChanged();

    }

    private void registerInfoReceiver() {
        IntentFilter intentFilter=new IntentFilter(newInfoAction);
        registerReceiver(infoReceiver,intentFilter);
    }
}
