/*
 * Shows one artist: a header image and name, a horizontal row of albums, a vertical list of tracks
 * and a mini player bar. The artist is the one at the index ArtistListAdapter stored, looked up in
 * the stored artist list. The mini player buttons only send operation broadcasts. The bar's title,
 * artist, art, play icon and source icon are redrawn from StorageUtil on each resume and on each
 * info broadcast; the receiver for those broadcasts is registered in onResume and removed in
 * onPause. Scrolling the track list down hides the album row, and coming back to its top shows the
 * row again.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class ArtistViewActivity extends AppCompatActivity
{
    /**
     * Shared by the resume code and the receiver to read playback state.
     */
    StorageUtil storage;


    ImageView artistImageView;
    TextView artistNameView;
    ArtistList artist;
    RecyclerView horizontalRecyclerView;
    public static RecyclerView verticalRecyclerView;
    private RecyclerView.LayoutManager verticalLayoutManager;
    private LinearLayoutManager horizontalLayoutManager;
    private RecyclerView.Adapter verticalAdapter;
    private RecyclerView.Adapter horizontalAdapter;
    /**
     * Pending change for the album row, applied when scrolling stops: -1 hides the row, 1 shows
     * it, and 0 (the start value) changes nothing. It is static, so the last value carries over to
     * the next instance of this screen.
     */
    private static Integer scrollDirection=0;


    private ImageView playPauseButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView miniPlayerImage;
    RelativeLayout miniPlayer;
    TextView miniPlayerArtist;
    TextView miniPlayerTitle;
    private ImageView pelrivoIcon;


    public static final String BroadcastNewAudio="com.sheklla.newAudio#12123434";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_view);

        // Lets the layout draw behind the status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        storage=new StorageUtil(getApplicationContext());
        // A valid index must be stored before this screen starts, or the get call throws.
        artist = new StorageUtil(getApplicationContext()).getArtistList().get(new StorageUtil(getApplicationContext()).loadGlobalFollowerItem());
        pelrivoIcon=findViewById(R.id.miniPlayerPelrivoIconArtist);
        artistImageView = findViewById(R.id.singleArtistViewImage);
        miniPlayer=findViewById(R.id.miniPlayerArtist);
        // Tapping the bar opens the full player screen, using the bottom_up animation to enter and
        // nothing to exit.
        miniPlayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent p = new Intent(getApplicationContext(),MusicPlayerActivity.class);
                startActivity(p);
                overridePendingTransition(R.anim.bottom_up,R.anim.nothing);
            }
        });
        miniPlayerArtist =findViewById(R.id.miniPlayerArtistArtist);
        miniPlayerTitle =findViewById(R.id.miniPlayerSongTitleArtist);
        // A TextView runs a marquee only while it is selected, so a long title can scroll if the
        // layout sets marquee.
        miniPlayerTitle.setSelected(true);
        playPauseButton=findViewById(R.id.miniPlayerPlayPauseArtist);
        playPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picks pause or play from the stored flag. The icon does not change here; it
                // changes when the next info broadcast arrives or the screen resumes.
                if(storage.isMusicPlaying())
                {
                    Intent i = new Intent("com.sheklla.operateMusic#12123434");
                    i.putExtra("operationRequest","pauseRequest");
                    sendBroadcast(i);
                }
                else
                {
                    Intent i = new Intent("com.sheklla.operateMusic#12123434");
                    i.putExtra("operationRequest","playRequest");
                    sendBroadcast(i);
                }
            }
        });

        nextButton = findViewById(R.id.miniPlayerNextArtist);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent("com.sheklla.operateMusic#12123434");
                i.putExtra("operationRequest","nextRequest");
                sendBroadcast(i);
            }
        });
        prevButton = findViewById(R.id.miniPlayerPrevArtist);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent("com.sheklla.operateMusic#12123434");
                i.putExtra("operationRequest","previousRequest");
                sendBroadcast(i);
            }
        });
        miniPlayerImage = findViewById(R.id.miniPlayerImageArtist);
        artistNameView=findViewById(R.id.singleArtistViewArtistName);
        artistNameView.setText(artist.getArtistName());

        horizontalRecyclerView = findViewById(R.id.singleArtistHorizontalRecyclerView);
        // The album row gets an adapter only when the artist has albums; an artist with none keeps
        // an empty row. The album list must not be null.
        if(artist.getAlbumList().size()!=0)
        {
            horizontalAdapter=new ArtistViewHorizontalAdapter(artist.getAlbumList());
            horizontalLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
            horizontalRecyclerView.setLayoutManager(horizontalLayoutManager);
            horizontalRecyclerView.setAdapter(horizontalAdapter);
        }

        // The header image is the first track's art, so the track list must hold at least one
        // item.
        Glide.with(getApplicationContext()).load(Uri.parse(artist.getAudioList().get(0).getAlbum_art())).placeholder(R.drawable.backgroundforalbum).into(artistImageView);

        verticalRecyclerView=findViewById(R.id.singleArtistVerticalRecyclerView);
        // Tells RecyclerView that content changes will not change its own size, so it can skip
        // relayout.
        verticalRecyclerView.setHasFixedSize(true);

        DividerItemDecoration divider = new DividerItemDecoration(verticalRecyclerView.getContext(),DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.vertical_divider));
        verticalRecyclerView.addItemDecoration(divider);

        verticalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Visibility changes only once scrolling stops, using the direction that
                // onScrolled recorded.
                switch(newState)
                {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(scrollDirection==1)
                        {
                            horizontalRecyclerView.setVisibility(View.VISIBLE);
                        }
                        else if(scrollDirection==-1)
                        {
                            horizontalRecyclerView.setVisibility(View.GONE);
                        }
                        //On Scroll ended
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //Touch Scroll
                        Log.v("scrollState","Scrolling now");
                        break;
                    default:break;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Example: a downward drag with dy=25 while the row is showing records -1, and the
                // row goes when scrolling stops. Scrolling back up until canScrollVertically(-1)
                // is false records 1, and the row returns. While the row is hidden, only reaching
                // the top changes the value.
                if(dy>0 && horizontalRecyclerView.getVisibility()!=RecyclerView.GONE)
                {
                    //scrolling down
                    scrollDirection=-1;
                }
                else if(!recyclerView.canScrollVertically(-1))
                {
                    //scrolled back to the top of the list
                    scrollDirection=1;
                }
            }
        });

        verticalLayoutManager = new LinearLayoutManager(getApplicationContext());
        verticalAdapter=new ArtistViewVerticalAdapter(artist.getAudioList());

        verticalRecyclerView.setLayoutManager(verticalLayoutManager);
        verticalRecyclerView.setAdapter(verticalAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume: each resume registers once and each pause
        // removes once.
        unregisterReceiver(newInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list is let go with the screen, so it does not keep this activity alive.
        verticalRecyclerView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerInfoReceiver();

        // With nothing playing, the bar is hidden but keeps its space. The receiver shows it again
        // when a broadcast arrives.
        if(storage.getCurrentlyPlayingMusic()== null)
        {
            miniPlayer.setVisibility(View.INVISIBLE);
        }
        else
        {
            miniPlayerTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            // Tests the art URI by loading it into a throwaway view. A null drawable means the URI
            // could not be read, so the logo is shown instead, circle-cropped with a cross-fade
            // like the real art.
            ImageView tempImageView=new ImageView(getApplicationContext());
            tempImageView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));
            if (tempImageView.getDrawable() == null) {
                Glide.with(getApplicationContext()).load(R.drawable.pelrivo_logo2).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()).into(miniPlayerImage);

            } else {
                Glide.with(getApplicationContext()).load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art())).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()).into(miniPlayerImage);
            }
        }
        if(storage.isMusicPlaying())
        {
            playPauseButton.setImageResource(R.drawable.pause);
        }
        else
        {
            playPauseButton.setImageResource(R.drawable.play);
        }


        // The source icon shows only for the one source string checked. With nothing playing, it
        // keeps whatever visibility it had.
        if(storage.getCurrentlyPlayingMusic()!=null)
        {
            if(storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo"))
            {
                pelrivoIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                pelrivoIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Rebinds every track row on each resume.
        verticalAdapter.notifyDataSetChanged();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

    }


    /**
     * Redraws the whole bar from StorageUtil on each info broadcast, not from the intent's extras.
     * It reads the current track directly, so a track must be stored whenever this broadcast is
     * sent.
     */
    private BroadcastReceiver newInfoReceiver =new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {


            // Reveals the bar that onResume hid when nothing was playing.
            if(miniPlayer.getVisibility()==View.INVISIBLE)
            {
                miniPlayer.setVisibility(View.VISIBLE);
            }
            miniPlayerTitle.setText(storage.getCurrentlyPlayingMusic().getTitle());
            miniPlayerArtist.setText(storage.getCurrentlyPlayingMusic().getArtist());
            ImageView tempImageView=new ImageView(getApplicationContext());
            tempImageView.setImageURI(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art()));
            if (tempImageView.getDrawable() == null) {

                Glide.with(getApplicationContext()).load(R.drawable.pelrivo_logo2).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()).into(miniPlayerImage);

            } else {
                Glide.with(getApplicationContext()).load(Uri.parse(storage.getCurrentlyPlayingMusic().getAlbum_art())).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()).into(miniPlayerImage);
            }
            if(storage.isMusicPlaying())
            {
                playPauseButton.setImageResource(R.drawable.pause);
            }
            else
            {
                playPauseButton.setImageResource(R.drawable.play);
            }
            if(storage.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo"))
            {
                pelrivoIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                pelrivoIcon.setVisibility(View.INVISIBLE);
            }

            // Rebinds every track row after each broadcast.
            verticalAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Listens only for the info action. Since onResume calls this, each registration is matched by
     * one unregister in onPause.
     */
    private void registerInfoReceiver()
    {

        IntentFilter filter = new IntentFilter("com.sheklla.newInfo#12123434");
        registerReceiver(newInfoReceiver, filter);
    }
}
