/*
 * Shows the tracks of one album, picked by an index kept in StorageUtil, under a header with the
 * album image, name, artist and year, and keeps a mini player bar for the current track. The bar's
 * buttons do not play anything here; they send broadcasts carrying an operationRequest extra.
 * While resumed, the screen listens for a newInfo broadcast and redraws the bar and the rows from
 * StorageUtil's current track. The static recyclerView lets AlbumViewActivityAdapter reach the
 * rows of this screen, and onDestroy clears it.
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

import java.util.ArrayList;

public class AlbumViewActivity extends AppCompatActivity {
    /**
     * The adapter sends this action with no extras after storing the tapped row's position and tab
     * in StorageUtil, so a receiver must read the selection from storage.
     */
    public static final String BroadcastNewAudio =
            "com.sheklla.newAudio#12123434";
    private RecyclerView.LayoutManager layoutManager;
    ArrayList<Music> albumMusic;
    StorageUtil storage;
    ImageView albumLeftImage;
    TextView albumNameText;
    TextView artistNameText;
    TextView yearText;
    RelativeLayout miniPlayer;
    TextView miniPlayerSongTitle;
    TextView miniPlayerArtist;
    ImageView backgroundImage;
    private ImageView miniPlayerPlayPause;
    private ImageView miniPlayerPrev;
    private ImageView miniPlayerNext;
    private ImageView miniPlayerImage;
    private ImageView miniPlayerPelrivoIcon;
    /**
     * Static so the adapter can reach the rows of the current screen. It points at the last
     * created instance and is cleared when a screen is destroyed.
     */
    public static RecyclerView recyclerView;
    public static RelativeLayout rlAlbumView;
    RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_view);
        storage = new StorageUtil(getApplicationContext());
        // These flags lay the content out behind the status bar, so the background image can reach
        // the top edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);



        albumLeftImage=findViewById(R.id.singleMusicItemImageAlbumLeft);
        albumNameText=findViewById(R.id.AlbumName);
        artistNameText=findViewById(R.id.ArtistName);
        yearText=findViewById(R.id.yearDate);

        miniPlayerPelrivoIcon=findViewById(R.id.miniPlayerPelrivoIconAlbum);
        miniPlayer = findViewById(R.id.miniPlayerAlbum);
        backgroundImage=findViewById(R.id.backgroundImageInAlbum);
        // Opens MusicPlayerActivity with the bottom_up enter animation.
        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            }
        });
        miniPlayerArtist = findViewById(R.id.miniPlayerArtistAlbum);

        miniPlayerSongTitle = findViewById(R.id.miniPlayerSongTitleAlbum);

        // The title is set selected so it can scroll when its layout uses marquee ellipsizing.
        miniPlayerSongTitle.setSelected(true);
        miniPlayerPlayPause = findViewById(R.id.miniPlayerPlayPauseAlbum);
        miniPlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the stored playing flag, not the icon: a tap sends
                // pauseRequest when storage says playing and playRequest otherwise. The icon
                // itself changes only in onResume and when newInfo arrives.
                if (storage.isMusicPlaying()) {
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
        miniPlayerNext = findViewById(R.id.miniPlayerNextAlbum);
        miniPlayerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest", "nextRequest");
                sendBroadcast(intent);
            }
        });
        miniPlayerPrev = findViewById(R.id.miniPlayerPrevAlbum);
        miniPlayerPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest", "previousRequest");
                sendBroadcast(intent);
            }
        });
        miniPlayerImage = findViewById(R.id.miniPlayerImageAlbum);

        albumMusic=new ArrayList<>();
        // The album comes from getAlbumsList at the index from loadGlobalFollowerItem. That index
        // must lie inside the list, and the album must hold at least one track, because the header
        // below reads everything from get(0).
        albumMusic=(storage.getAlbumsList().get(storage.loadGlobalFollowerItem()).getAlbum());

        // The name, artist and year are all taken from the first track, not from the AlbumList's
        // own fields.
        albumNameText.setText(albumMusic.get(0).getAlbum());
        artistNameText.setText(albumMusic.get(0).getArtist());
        yearText.setText(albumMusic.get(0).getRelease_year());

        // Both images load the first track's art, each with its own placeholder while loading.
        Glide.with(getApplicationContext()).load(Uri.parse(albumMusic.get(0).getAlbum_art())).
                placeholder(R.drawable.pelrivo_logo2).into(albumLeftImage);
        Glide.with(getApplicationContext()).load(Uri.parse(albumMusic.get(0).getAlbum_art())).
                placeholder(R.drawable.backgroundforalbum).into(backgroundImage);



        // Stored in the static field so the adapter's tap handler can clear the previous row's
        // highlight on this screen.
        recyclerView = findViewById(R.id.AlbumListRecyclerView);
        // Declares that the list's own size does not change with its content, so RecyclerView can
        // skip a full relayout when items change.
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        decoration.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vertical_divider));
        recyclerView.addItemDecoration(decoration);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        // The adapter gets the same list object that came from storage, so its row count follows
        // that list.
        adapter = new AlbumViewActivityAdapter(albumMusic);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerInfoReceiver in onResume. Each resume registers again, so each pause
        // must unregister to keep the two calls balanced.
        unregisterReceiver(newInfoReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the adapter's tap handler finds null and touches no rows of a destroyed
        // screen.
        recyclerView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerInfoReceiver();
        // With no current track, the bar is hidden but still takes its space; the receiver shows
        // it again on the next newInfo.
        if (storage.getCurrentlyPlayingMusic() == null) {
            miniPlayer.setVisibility(View.INVISIBLE);
        } else {
            miniPlayerSongTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            // A throwaway ImageView checks whether the art URI decodes to a drawable. When it does
            // not, the logo is loaded instead, cropped to a circle like the art.
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));
            if (imageView.getDrawable() == null) {
                Glide.with(getApplicationContext()).load(R.drawable.pelrivo_logo2).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).into(
                        miniPlayerImage);
            } else {
                Glide.with(getApplicationContext()).load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art())).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).into(miniPlayerImage);
            }
        }
        if (storage.isMusicPlaying()) {
            miniPlayerPlayPause.setImageResource(R.drawable.pause);
        } else {
            miniPlayerPlayPause.setImageResource(R.drawable.play);
        }

        // Rebinds every row, so the highlight follows a track that may have changed while the
        // screen was paused.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The source icon is shown only for tracks whose source is "pelrivo"; with no current
        // track it is left as it was.
        if(storage.getCurrentlyPlayingMusic()!=null)
        {
            if(storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo"))
            {
                miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
            }
        }

    }

    private BroadcastReceiver newInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike onResume, this has no null check: the receiver expects storage to hold a
            // current track whenever newInfo is sent. It brings back a bar that onResume hid.
            if (miniPlayer.getVisibility() == View.INVISIBLE) {
                miniPlayer.setVisibility(View.VISIBLE);
            }
            miniPlayerSongTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));
            if (imageView.getDrawable() == null) {
                Glide.with(getApplicationContext()).load(R.drawable.pelrivo_logo2).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).into(
                        miniPlayerImage);
            } else {
                Glide.with(getApplicationContext()).load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art())).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).
                        apply(RequestOptions.circleCropTransform()).into(miniPlayerImage);
            }

            if (storage.isMusicPlaying()) {
                miniPlayerPlayPause.setImageResource(R.drawable.pause);
            } else {
                miniPlayerPlayPause.setImageResource(R.drawable.play);
            }

            if(storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo"))
            {
                miniPlayerPelrivoIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                miniPlayerPelrivoIcon.setVisibility(View.INVISIBLE);
            }

            // The adapter is set in onCreate, which runs before onResume registers this receiver,
            // so it is non-null here.
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }



    private void registerInfoReceiver() {
        //Register newInfo receiver
        IntentFilter filter = new IntentFilter("com.sheklla.newInfo#12123434");
        // The receiver only runs between onResume and onPause, while the views it writes to exist.
        registerReceiver(newInfoReceiver, filter);
    }

}
