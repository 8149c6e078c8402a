/*
 * Runs a full-screen now-playing screen for a player whose playback is driven elsewhere. The
 * buttons and swipes send broadcasts carrying an "operationRequest" extra, and two receivers
 * refresh the screen: trackInfoReceiver redraws titles, play state, favorite state and album art,
 * and timeReceiver moves the clock and seek bar. Both receivers are registered in onResume and
 * unregistered in onPause. State shared with the playback side goes through StorageUtil, which
 * holds the current music, the playing flag, the repeat/shuffle mode, the saved rotation time and
 * the playlists, and through the static shekllaMusicService.mediaPlayer, whose audio session feeds
 * the equalizer. The share button opens a purchase dialog that requests an OTP and posts a payment
 * form on worker threads, then reports back on the UI thread through a Handler.
 */
package com.pelrivo.pelrivo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivo.pelrivo.Components.CustomDialogSubmit;
import com.pelrivo.pelrivo.Components.CustomEqualizerFrag;
import com.pelrivo.pelrivo.Effects.AudioEffectsManage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayerActivity extends AppCompatActivity {
    /**
     * Action that trackInfoReceiver listens for; each broadcast with this action makes the screen
     * re-read the current song from StorageUtil and redraw.
     */
    private String newInfoAction = "com.sheklla.newInfo#12123434";
    private StorageUtil storageUtil;
    /**
     * True while the current song is believed to be in the favorite playlist at index 2. It is set
     * by the favorite button, by the popup's add path and by the scans in trackInfoReceiver and
     * onResume.
     */
    private boolean favoriteActive = false;
    /**
     * Index of the current song inside the index-2 favorite playlist's audio list. The favorite
     * button's remove branch uses it to pick which element to delete, so it must match the stored
     * list.
     */
    private Integer favoritePosition = 0;
    /**
     * Album-art URI of the previous track, passed to Glide as the thumbnail request so the
     * crossfade starts from the old picture.
     */
    private String previousAlbumArt;
    ImageView backgroundImage;
    /**
     * Static, so one animator is shared by every instance of this screen; each onCreate replaces
     * it with a new one bound to that instance's album-art view.
     */
    private static ObjectAnimator albumArtAnimator;
    private RelativeLayout rootLayout;

    /**
     * Endpoint used by send_otp; the form it receives carries only the phone number.
     */
    private String sendOtpUrl = Const.BASE_URL + "/store/purchase/send_otp_amole";
    /**
     * Endpoint for the payment form built in the share dialog's send button handler.
     */
    private String payAmoleUrl = Const.BASE_URL + "/store/purchase/pay_amole";

    //widgets
    private ImageView musicIcon;
    private ImageView lyricsUpButton,equalizerButton;
    ImageView lyricsDownButton;
    private LyricsFragment lyricsFragment;
    private TextView lyricsDownLabel;
    private CustomEqualizerFrag equalizerFragment;
    private TextView songNameView;
    private TextView artistNameView;
    private TextView albumNameView;
    private TextView releaseYearView;
    private TextView fullTimeView;
    private TextView currentTimeView;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private SeekBar seekBar;
    private ImageView shareButton;
    private ImageView favoriteButton;
    private ImageView albumArtImage;
    private ImageView addToPlaylistButton;



    //functions

    @Override
    public void onBackPressed(){
        // Back closes the topmost overlay first: equalizer, then lyrics, and only then the screen
        // itself. When the equalizer closes, its settings are saved through StorageUtil and the
        // audio effects are re-applied to the player's current audio session.
        if(equalizerFragment != null && equalizerFragment.isVisible()){
            new StorageUtil(getApplicationContext()).putEQData();
            getSupportFragmentManager().beginTransaction().remove(equalizerFragment).commit();
            AudioEffectsManage.getInstance().addAudioFx(getApplicationContext(), shekllaMusicService.mediaPlayer.getAudioSessionId());
        }
        else if(lyricsFragment != null && lyricsFragment.isVisible()){
            // Swaps the lyrics controls back to the collapsed state: the up arrow is hidden, and
            // the down arrow and its label are shown again.
            lyricsUpButton.setVisibility(View.INVISIBLE);
            lyricsDownButton.setVisibility(View.VISIBLE);
            lyricsDownLabel.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().remove(lyricsFragment).commit();
        }
        else{
            // No overlay is open, so the screen closes with the slide-down exit animation in place
            // of the default transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
        }
    }
    /**
     * Converts density-independent pixels to physical pixels by multiplying by the display density
     * and rounding. For example, 300 dp at density 2.75 gives 825 px.
     */
    public static int dpToPx(int dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Touch listener that reports every event as handled. Because onTouch returns true, the view's
     * own onTouchEvent never runs, so the scroller it is attached to cannot be scrolled by
     * dragging.
     */
    private class ConsumeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both branches return true, so ACTION_UP and every other action are consumed as well,
            // not only move and down.
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {

                return true; // we consumed the event so the parent will not receive the
                // rest of the gesture stream

            }
            return true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_music_player);
//status bar transparent
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Locks the horizontal scroller against user drags, using the listener above.
        findViewById(R.id.horizontalScroller).setOnTouchListener(new ConsumeTouchListener());

//get screen height
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics with the display's pixel size; only heightPixels is used, to size the
        // album art below.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        // Screen height in dp. For example, 2400 px at density 3 gives 800 dp.
        float dpHeight = outMetrics.heightPixels / density;

        storageUtil = new StorageUtil(getApplicationContext());
        previousAlbumArt = "";

//widget initialization
        rootLayout = findViewById(R.id.rootLayout);
//sound effect
        if(shekllaMusicService.mediaPlayer == null){
            shekllaMusicService.mediaPlayer = new MediaPlayer();
        }
        equalizerButton = findViewById(R.id.musicIconEqualizer);
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new equalizer fragment for the current audio session and
                // puts it into eqFrame, replacing whatever that frame held.
                equalizerFragment = CustomEqualizerFrag.newBuilder()
                        .setAccentColor(getResources().getColor(R.color.colorAccent))
                        .setAudioSessionId(shekllaMusicService.mediaPlayer.getAudioSessionId())
                        .build();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.eqFrame, equalizerFragment)
                        .commit();
            }
        });

//music lyrics
        lyricsDownLabel = findViewById(R.id.lyricsDownText);
        // Opening lyrics is allowed only when the current music's source equals the literal
        // checked below; any other source gets a "not available" toast.
        lyricsDownButton = findViewById(R.id.lyricsDown);
        lyricsDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")){
                    // A new LyricsFragment is created on every open; the down controls are hidden
                    // and the up arrow is shown in their place.
                    lyricsFragment = new LyricsFragment();
                    lyricsDownButton.setVisibility(View.INVISIBLE);
                    lyricsDownLabel.setVisibility(View.INVISIBLE);
                    lyricsUpButton.setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.lyricsFragment, lyricsFragment).commit();
                }
                else{
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.Not_available),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The up arrow always hides itself, but the down controls come back only if a lyrics
        // fragment is actually visible.
        lyricsUpButton = findViewById(R.id.lyricsUp);
        lyricsUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyricsUpButton.setVisibility(View.INVISIBLE);
                if(lyricsFragment != null && lyricsFragment.isVisible()){
                    lyricsDownButton.setVisibility(View.VISIBLE);
                    lyricsDownLabel.setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().remove(lyricsFragment).commit();
                }

            }
        });

        albumArtImage = findViewById(R.id.musicPlayerImage);
        albumArtImage.requestLayout();

        // Makes the art a square whose side is the screen height in dp minus 122 dp, converted to
        // pixels; the width is also taken from the height. For example, at 800 dp height and
        // density 3 the side is 678 dp, or 2034 px.
        albumArtImage.getLayoutParams().height = dpToPx((int) dpHeight - 100 - 10 - 12, getApplicationContext());
        albumArtImage.getLayoutParams().width = dpToPx((int) dpHeight - 100 - 10 - 12, getApplicationContext());



//swipe
        rootLayout.setOnTouchListener(new OnSwipeTouchListener(MusicPlayerActivity.this) {
            @Override
            public void onSwipeTop() {
                // For a source other than the checked literal, an upward swipe shows the "not
                // available" toast even when no lyrics are open.
                if(storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")){
                    if(lyricsFragment != null && lyricsFragment.isVisible()){
                        lyricsUpButton.setVisibility(View.INVISIBLE);
                        lyricsDownButton.setVisibility(View.VISIBLE);
                        lyricsDownLabel.setVisibility(View.VISIBLE);
                        getSupportFragmentManager().beginTransaction().remove(lyricsFragment).commit();
                        // Clearing the reference here means the next downward swipe always builds
                        // a fresh fragment.
                        lyricsFragment = null;
                    }
                }
                else{
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.Not_available),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSwipeRight() {
                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest","previousRequest");
                sendBroadcast(intent);
            }
            @Override
            public void onSwipeLeft() {
                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest","nextRequest");
                sendBroadcast(intent);
            }
            @Override
            public void onSwipeBottom() {
                // A downward swipe opens lyrics only when none are visible, so repeated swipes do
                // not stack replacements.
                if(lyricsFragment == null || !lyricsFragment.isVisible()){
                    if(storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")){
                        lyricsFragment = new LyricsFragment();
                        lyricsDownButton.setVisibility(View.INVISIBLE);
                        lyricsDownLabel.setVisibility(View.INVISIBLE);
                        lyricsUpButton.setVisibility(View.VISIBLE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.lyricsFragment, lyricsFragment).commit();
                    }
                    else{
                        Toast.makeText(MusicPlayerActivity.this, getString(R.string.Not_available),Toast.LENGTH_SHORT).show();
                    }

                }
            }

        });

        backgroundImage = findViewById(R.id.backgroundImageMusicPlayer);
        addToPlaylistButton = findViewById(R.id.musicIconAddToPlaylist);
        // Builds a popup with one entry per stored playlist, in stored order, followed by a
        // "create new playlist" entry. itemList maps each MenuItem to its position, so the create
        // entry is always the highest position.
        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(view.getContext(), addToPlaylistButton);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                final Map<MenuItem,Integer> itemList = new HashMap<>();
                // With no stored playlists, the map holds only the create entry at position 0,
                // which gives itemList a size of 1 later on.
                if(storageUtil.getPlaylistList() == null){
                    popup.getMenu().add(getString(R.string.create_new_playlist));
                    Integer i = 0;
                    itemList.put(popup.getMenu().getItem(i),i);
                }
                else{
                    Integer i = 0;
                    // The item at index i is mapped to playlist index i, so map values equal
                    // indices into getPlaylistList().
                    for(PlaylistList list : storageUtil.getPlaylistList()){
                        popup.getMenu().add(list.getPlaylistName());
                        itemList.put(popup.getMenu().getItem(i),i);
                        i++;
                    }
                    popup.getMenu().add(getString(R.string.create_new_playlist));
                    itemList.put(popup.getMenu().getItem(i),i);
                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // A map of size 1 means there were no stored playlists, so any click
                        // creates the first playlist.
                        if(itemList.size() == 1){
                            //notify and just add the new playlist and add  the selected music into that playlist
                            final CustomDialogSubmit dialogSubmit = new CustomDialogSubmit(view.getContext(),view.getContext().getString(R.string.new_playlist),view.getContext().getString(R.string.enter_playlist_name),view.getContext().getString(R.string.cancel),view.getContext().getString(R.string.create)){
                                @Override
                                public void onClickLeftButton() {
                                    dismiss();
                                }

                                @Override
                                public void onClickRightButton() {
                                    // A blank or whitespace-only name keeps the dialog open and
                                    // shows a toast asking for a name.
                                    if(input1.getText().toString().trim().isEmpty()){
                                        Toast.makeText(view.getContext(),view.getContext().getString(R.string.enter_playlist_name_request),Toast.LENGTH_SHORT).show();
                                    }
                                    else{
                                        //put the music into the playlis list
                                        ArrayList<PlaylistList> lists = new ArrayList<>();
                                        // Starts a brand-new playlist list containing only the new
                                        // playlist, which holds just the current song and is
                                        // stamped with the current time in epoch milliseconds.
                                        ArrayList<Music> musics = new ArrayList<>();
                                        musics.add(storageUtil.getCurrentlyPlayingMusic());
                                        Date date = new java.util.Date();
                                        lists.add(new PlaylistList(input1.getText().toString(),musics,false,date.getTime()));
                                        storageUtil.storePlaylistList(lists);
                                        Toast.makeText(MusicPlayerActivity.this, getString(R.string.new_playlist_created),Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }


                                }
                            };
                            dialogSubmit.show();
                        }
                        else{
                            // The last position is the create entry. For example, with 3 playlists
                            // the positions are 0 to 2 for playlists and 3 for create; the map
                            // size is 4, and 3 equals 4 - 1.
                            if(itemList.get(item) == itemList.size()-1){
                                //       * we will have add new playlist and display toast
                                final CustomDialogSubmit dialogSubmit = new CustomDialogSubmit(view.getContext(),view.getContext().getString(R.string.new_playlist),view.getContext().getString(R.string.enter_playlist_name),view.getContext().getString(R.string.cancel),view.getContext().getString(R.string.create)){

                                    @Override
                                    public void onClickLeftButton() {
                                        dismiss();
                                    }

                                    @Override
                                    public void onClickRightButton() {

                                        if(input1.getText().toString().trim().isEmpty()){
                                            Toast.makeText(view.getContext(),view.getContext().getString(R.string.enter_playlist_name_request),Toast.LENGTH_SHORT).show();
                                        }
                                        else{
                                            //put the music into the playlis list
                                            ArrayList<PlaylistList> lists = storageUtil.getPlaylistList();
                                            ArrayList<Music> musics = new ArrayList<>();
                                            musics.add(storageUtil.getCurrentlyPlayingMusic());
                                            Date date = new java.util.Date();
                                            lists.add(new PlaylistList(input1.getText().toString(),musics,false,date.getTime()));
                                            storageUtil.storePlaylistList(lists);
                                            Toast.makeText(MusicPlayerActivity.this, getString(R.string.new_playlist_created),Toast.LENGTH_SHORT).show();

                                            dismiss();
                                        }


                                    }
                                };
                                dialogSubmit.show();

                            }
                            else{
                                //add the music to the playlist with the specified name  and display toast
                                ArrayList<PlaylistList> lists = storageUtil.getPlaylistList();

                                // The playlist at position 0 is capped at 30 songs; adding to it
                                // when it is full only shows a toast.
                                if(itemList.get(item) == 0 && lists.get(itemList.get(item)).getAudioList().size() >= 30){
                                    //notify max size of historyplaylist is 30
                                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.thirtyLimitation),Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    // Linear duplicate check by music id. The loop breaks on a
                                    // match, so i stays below the list size. For example, with 5
                                    // songs and a match at index 2, i is 2 and the song is not
                                    // added. Without a match, i ends equal to the size.
                                    Integer i = 0;
                                    for(Music music : lists.get(itemList.get(item)).getAudioList()){
                                        if(music.getMusic_id().equals(storageUtil.getCurrentlyPlayingMusic().getMusic_id())){
                                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.song_already_inPlaylist),Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        i++;
                                    }
                                    // i equal to the size means no song in the list matched, so
                                    // the current song is appended and the whole playlist list is
                                    // saved.
                                    if(i == lists.get(itemList.get(item)).getAudioList().size()){
                                        //the selected music is unique for that playlist
                                        lists.get(itemList.get(item)).getAudioList().add(storageUtil.getCurrentlyPlayingMusic());
                                        storageUtil.storePlaylistList(lists);
                                        // Adding to a playlist whose name is "favorite" in any
                                        // letter case lights the favorite icon. The in-memory
                                        // favorite state is updated only when that playlist sits
                                        // at index 2, the slot the favorite button works on, and
                                        // its position is set to the just-appended last index.
                                        if(lists.get(itemList.get(item)).getPlaylistName().toLowerCase().equals("favorite")){
                                            favoriteButton.setImageResource(R.drawable.favoriteselected);
                                            //the favorite button removes it again from the favorite list at index 2
                                            if(itemList.get(item) == 2){
                                                favoriteActive = true;
                                                favoritePosition = lists.get(2).getAudioList().size()-1;
                                            }
                                        }
                                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.music_added_to)+" "+lists.get(itemList.get(item)).getPlaylistName(),Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        }

                        // Returning false leaves the menu item click unconsumed, so the popup's
                        // default handling still applies.
                        return false;
                    }
                });

                // The popup is rebuilt from storage on every click, so playlists created elsewhere
                // appear the next time it opens.
                popup.show();//showing popup menu

            }
        });

        // The album art turns one full circle every 15 seconds, linearly and without end. Its play
        // time is saved to StorageUtil on pause and restored in onResume, so the angle survives
        // leaving the screen.
        albumArtAnimator = ObjectAnimator.ofFloat(albumArtImage, "rotation", 0f, 360f);
        albumArtAnimator.setDuration(15000);
        albumArtAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        albumArtAnimator.setInterpolator(new LinearInterpolator());
        albumArtAnimator.setRepeatMode(ObjectAnimator.RESTART);

        songNameView = findViewById(R.id.musicPlayerSongName);
        // Fills the text views from the stored current music. trackInfoReceiver and onResume
        // repeat the same calls to keep them current.
        songNameView.setText(storageUtil.getCurrentlyPlayingMusic().getTitle());
        artistNameView = findViewById(R.id.musicPlayerArtistName);
        artistNameView.setText(storageUtil.getCurrentlyPlayingMusic().getArtist());
        albumNameView = findViewById(R.id.musicPlayerAlbumName);
        albumNameView.setText(storageUtil.getCurrentlyPlayingMusic().getAlbum());
        releaseYearView = findViewById(R.id.musicPlayerYearOfRelease);
        releaseYearView.setText(storageUtil.getCurrentlyPlayingMusic().getRelease_year());
        fullTimeView = findViewById(R.id.musicPlayerFullTime);
        fullTimeView.setText(storageUtil.getCurrentlyPlayingMusic().getMusicDuration());
        currentTimeView = findViewById(R.id.musicPlayerCurrentTime);
        favoriteButton = findViewById(R.id.musicIconFavorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the current song in the favorite playlist at index 2. The remove branch
                // looks up the element at favoritePosition, deletes that object from the list and
                // saves.
                if(favoriteActive == true){
                    //remove it from favorite list
                    ArrayList<PlaylistList> newList = storageUtil.getPlaylistList();
                    newList.get(2).getAudioList().remove(newList.get(2).getAudioList().get(favoritePosition));
                    storageUtil.storePlaylistList(newList);
                    favoriteButton.setImageResource(R.drawable.favorite);
                    favoriteActive = false;
                }
                else{
                    //add it to favorite List
                    if(storageUtil.getPlaylistList() != null && storageUtil.getPlaylistList().size() > 2){
                        if(storageUtil.getPlaylistList().get(2).getPlaylistName().toLowerCase().equals("favorite")){
                            //add the music to the specified playlist
                            ArrayList<PlaylistList> newList = storageUtil.getPlaylistList();
                            favoritePosition = newList.get(2).getAudioList().size();
                            newList.get(2).getAudioList().add(storageUtil.getCurrentlyPlayingMusic());
                            storageUtil.storePlaylistList(newList);
                        }
                        else{
                            //create a new playlist and add add the music to the added playlist
                            ArrayList<Music> musicList = new ArrayList<>();
                            java.util.Date date= new java.util.Date();
                            musicList.add(storageUtil.getCurrentlyPlayingMusic());
                            ArrayList<PlaylistList> newList = storageUtil.getPlaylistList();
                            // Otherwise a new "Favorite" playlist holding only this song is
                            // inserted at index 2, which shifts any later playlists up by one; the
                            // song's position is 0.
                            PlaylistList playlist = new PlaylistList("Favorite",musicList,false,date.getTime());
                            newList.add(2,playlist);
                            storageUtil.storePlaylistList(newList);
                            favoritePosition = 0;
                        }
                    }
                    else{
                        //create a new playlist and add add the music to the added playlist
                        ArrayList<Music> musicList = new ArrayList<>();
                        java.util.Date date= new java.util.Date();
                        musicList.add(storageUtil.getCurrentlyPlayingMusic());
                        ArrayList<PlaylistList> newList = storageUtil.getPlaylistList();
                        PlaylistList playlist = new PlaylistList("Favorite",musicList,false,date.getTime());
                        newList.add(2,playlist);
                        storageUtil.storePlaylistList(newList);
                        favoritePosition = 0;
                    }
                    // Every add path ends with the favorite marked active and its icon selected.
                    favoriteActive = true;
                    favoriteButton.setImageResource(R.drawable.favoriteselected);
                }

            }
        });
        shareButton = findViewById(R.id.musicPlayerShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View shareView) {
                // The purchase dialog is offered only for music whose source equals the checked
                // literal; other music gets the "not available" toast.
                if(storageUtil.getCurrentlyPlayingMusic().getMusicSource().equals("pelrivo")){
                    final Dialog dialog = new Dialog(shareView.getContext());
                    dialog.setContentView(R.layout.confirmation_dialog_2);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // The dialog is shown before the OTP request starts, so the response toast
                    // appears over it.
                    dialog.show();

                    //send the otp to the user
                    send_otp(shareView);

                    SharedPreferences prefs = shareView.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Reads the same preferences file as send_otp. A missing phone yields "0" and
                    // a missing user id yields "un-Auth", and both are sent as they are.
                    final String phone = prefs.getString("phone","0"); //0 is the default value
                    final String userId = prefs.getString("UID","un-Auth");

                    final TextView birrValue = (TextView) dialog.findViewById(R.id.birrValue);
                    final TextView giftPhone = (TextView) dialog.findViewById(R.id.gift_phone);

                    // Fixed amount string; it is shown with a currency suffix and sent as the
                    // "ammount" form field.
                    final String price = "4.99";
                    birrValue.setText(price+" Birr");

                    final Button sendOtpButton = (Button) dialog.findViewById(R.id.sendOtp);
                    final Button resendPinButton = (Button) dialog.findViewById(R.id.resendPin);
                    // The gift switch is forced on and made unclickable, and the gift phone field
                    // is shown. gift_phone is looked up twice, as giftPhone and as
                    // giftPhoneEditText, so both names refer to the same view, whose text is
                    // always sent.
                    Switch giftSwitch = (Switch) dialog.findViewById(R.id.gift);
                    EditText giftPhoneEditText = (EditText) dialog.findViewById(R.id.gift_phone);
                    giftSwitch.setChecked(true);
                    giftSwitch.setClickable(false);
                    giftPhoneEditText.setVisibility(View.VISIBLE);

                    // Resend calls send_otp again with the dialog-opening view and shows a short
                    // confirmation toast at once, without waiting for the request's result.
                    resendPinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //send otp again
                            send_otp(shareView);
                            Toast.makeText(getApplicationContext(),"Resend Otp",Toast.LENGTH_SHORT).show();
                        }
                    });


                    // On submit, the progress bar is shown, the button is hidden and the entered
                    // PIN is read. The payment form is then posted on a new thread. The Handler is
                    // created here on the UI thread, so every runnable posted to it touches views
                    // on that thread.
                    sendOtpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final ProgressBar loadingBar = (ProgressBar) dialog.findViewById(R.id.pb_load_by);
                            loadingBar.setVisibility(View.VISIBLE);
                            try{
                                SharedPreferences prefs = shareView.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // view is the clicked button, and View.findViewById returns the
                                // view itself when its own id matches, so btn is that same button.
                                final Button btn = (Button) view.findViewById(R.id.sendOtp);
                                btn.setVisibility(View.GONE);

                                PinEntryWidget pinEntryWidget = (PinEntryWidget)dialog.findViewById(R.id.pinEntry);
                                // The PIN is trimmed before it is sent; an empty PIN is still
                                // posted.
                                final String pin = pinEntryWidget.getText().toString().trim();

                                final Handler handler = new Handler();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // Form fields: the PIN as "code", the stored phone, an
                                            // empty JSON array string as "recipt_ids", the current
                                            // music id as "item_id", the fixed amount, the user id
                                            // and the gift phone text.
                                            FormBody formBody = new FormBody.Builder()
                                                    .add("code",pin)
                                                    .add("phone",phone)
                                                    .add("recipt_ids","[]")
                                                    .add("item_id",storageUtil.getCurrentlyPlayingMusic().getMusic_id())
                                                    .add("ammount",price)
                                                    .add("user_id",userId)
                                                    .add("gift_phone",giftPhone.getText().toString())
                                                    .build();


                                            Request request = new Request.Builder()
                                                    .url(payAmoleUrl)
                                                    .post(formBody)
                                                    .build();

                                            OkHttpClient client = new OkHttpClient();
                                            // execute() blocks, which is why it runs on the worker
                                            // thread. The body is parsed as JSON, so a non-JSON
                                            // body or a missing "msg" key throws and falls through
                                            // to the catch below.
                                            Response response = client.newCall(request).execute();
                                            JSONObject object = new JSONObject(response.body().string());


                                            // Success requires both HTTP 200 and a "msg" that
                                            // exactly equals the success text; anything else is
                                            // treated as a failure.
                                            if(response.code() != 200 || !object.getString("msg").equals("Successfully Completed !")){
                                                Log.d("error_test - 2","run: "+response+" "+ object.getString("msg"));
                                                // On failure the button is re-enabled and shown
                                                // again, the spinner is hidden and the server's
                                                // "longMsg" is toasted. A missing "longMsg" is only
                                                // logged.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            Button btn = (Button) dialog.findViewById(R.id.sendOtp);
                                                            btn.setEnabled(true);
                                                            loadingBar.setVisibility(View.GONE);
                                                            btn.setVisibility(View.VISIBLE);
                                                            Toast.makeText(shareView.getContext(),object.getString("longMsg"), Toast.LENGTH_LONG).show();
                                                        }catch (JSONException e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                            else{
                                                // On success the dialog closes and the Activity
                                                // owning the share view is recreated, so onCreate
                                                // and onResume run again and reload all state from
                                                // storage.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(shareView.getContext().getApplicationContext(),"Ticket Successfully purchased !!",Toast.LENGTH_LONG).show();
                                                        dialog.dismiss();
                                                        loadingBar.setVisibility(View.GONE);
                                                        btn.setVisibility(View.VISIBLE);
                                                        loadingBar.setVisibility(View.GONE);
                                                        btn.setVisibility(View.VISIBLE);
                                                        // refresh the current activity
                                                        ((Activity)shareView.getContext()).recreate();

                                                    }
                                                });
                                            }

                                        }catch (Exception e){
                                            // Catches network, I/O and JSON errors from the worker
                                            // thread and reports them with a generic connectivity
                                            // toast on the UI thread.
                                            Log.d("error_test-1",e.getLocalizedMessage());
                                            //tell the user the request could not be processed
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(shareView.getContext(),"Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();

                            }catch (Exception e){
                                // Catches failures while preparing the request on the UI thread,
                                // such as a missing view, and only logs them.
                                Log.e("err",e.getMessage());
                            }
                        }
                    });
                }
                else{
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.Not_available),Toast.LENGTH_SHORT).show();
                }


            }
        });
        playPauseButton = findViewById(R.id.musicIconPlayPause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When playing, a pause request is broadcast and the rotation stops, with its play
                // time saved so onResume can restore the angle; otherwise a play request is
                // broadcast. The play/pause icon is not changed here; only trackInfoReceiver and
                // onResume set it, from the playing flag.
                if(storageUtil.isMusicPlaying()){
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest","pauseRequest");
                    sendBroadcast(intent);
                    albumArtAnimator.pause();
                    storageUtil.setLongValueForRotatingAlbumArt(albumArtAnimator.getCurrentPlayTime());
                }
                else{
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest","playRequest");
                    sendBroadcast(intent);
                }

            }
        });
        nextButton = findViewById(R.id.musicIconNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same next-track broadcast as a left swipe.
                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest","nextRequest");
                sendBroadcast(intent);
            }
        });
        previousButton = findViewById(R.id.musicIconPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same previous-track broadcast as a right swipe.
                Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                intent.putExtra("operationRequest","previousRequest");
                sendBroadcast(intent);
            }
        });
        // Repeat cycles through noRepeat, repeatAll and repeatOne, then back to noRepeat. From
        // shuffling it sends shuffleRequest and drops to noRepeat. Any other stored value leaves
        // everything unchanged.
        repeatButton = findViewById(R.id.musicIconRepeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (storageUtil.playNextPreviousStatus().equals("noRepeat")){
                    storageUtil.setPlayNextPreviousStatus("repeatAll");
                    storageUtil.playNextPreviousStatus().equals("shuffling");
                    shuffleButton.setImageResource(R.drawable.shuffle);
                    repeatButton.setImageResource(R.drawable.repeatall);
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.repeating_all), Toast.LENGTH_SHORT).show();
                }
                else if (storageUtil.playNextPreviousStatus().equals("repeatAll")){
                    storageUtil.setPlayNextPreviousStatus("repeatOne");
                    repeatButton.setImageResource(R.drawable.repeatone);
                    shuffleButton.setImageResource(R.drawable.shuffle);
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.repeatCurrent), Toast.LENGTH_SHORT).show();
                }
                else if (storageUtil.playNextPreviousStatus().equals("repeatOne")){
                    storageUtil.setPlayNextPreviousStatus("noRepeat");
                    shuffleButton.setImageResource(R.drawable.shuffle);
                    repeatButton.setImageResource(R.drawable.repeat);
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.repeated_disabled), Toast.LENGTH_SHORT).show();
                }
                else if (storageUtil.playNextPreviousStatus().equals("shuffling")){
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    // Each of these branches also resets the shuffle icon to its off image.
                    intent.putExtra("operationRequest","shuffleRequest"); // to stop the shuffle
                    sendBroadcast(intent);
                    storageUtil.setPlayNextPreviousStatus("noRepeat");
                    shuffleButton.setImageResource(R.drawable.shuffle);
                    repeatButton.setImageResource(R.drawable.repeat);
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.repeated_disabled), Toast.LENGTH_SHORT).show();
                }

            }
        });
        shuffleButton = findViewById(R.id.musicIconShuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuffle toggles between shuffling and repeatAll, and both directions broadcast
                // the same shuffleRequest action. Turning shuffle on also shows the repeat-all
                // icon.
                if (storageUtil.playNextPreviousStatus().equals("shuffling")){
                    storageUtil.setPlayNextPreviousStatus("repeatAll");
                    shuffleButton.setImageResource(R.drawable.shuffle);
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest","shuffleRequest");
                    sendBroadcast(intent);
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.shuffling_disabled), Toast.LENGTH_SHORT).show();
                }
                else{
                    storageUtil.setPlayNextPreviousStatus("shuffling");
                    shuffleButton.setImageResource(R.drawable.shuffleon);
                    repeatButton.setImageResource(R.drawable.repeatall);
                    Intent intent = new Intent("com.sheklla.operateMusic#12123434");
                    intent.putExtra("operationRequest","shuffleRequest");
                    sendBroadcast(intent);
                    Toast.makeText(MusicPlayerActivity.this, getString(R.string.shuffling_enabled), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Seek bar values are in the same unit as getFullTime and the time broadcasts, which
        // timeReceiver formats as milliseconds.
        seekBar = findViewById(R.id.musicPlayerSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags broadcast a new time; progress set by timeReceiver or onResume
                // passes fromUser false, so it does not echo back.
                if(fromUser == true){
                    Intent intent = new Intent("com.sheklla.newTime#12123434");
                    intent.putExtra("newTime",progress);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The rotation pauses while the thumb is held and resumes on release only if music
                // is playing.
                albumArtAnimator.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(storageUtil.isMusicPlaying()){
                    albumArtAnimator.resume();
                }
            }
        });

    }
    /**
     * Refreshes the whole screen from StorageUtil on every track-info broadcast; the intent's
     * extras are not read.
     */
    private BroadcastReceiver trackInfoReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            songNameView.setText(storageUtil.getCurrentlyPlayingMusic().getTitle());
            artistNameView.setText(storageUtil.getCurrentlyPlayingMusic().getArtist());
            albumNameView.setText(storageUtil.getCurrentlyPlayingMusic().getAlbum());
            releaseYearView.setText(storageUtil.getCurrentlyPlayingMusic().getRelease_year());
            fullTimeView.setText(storageUtil.getCurrentlyPlayingMusic().getMusicDuration());
            // The maximum must be reset for each track so the bar's scale matches the new track
            // length.
            seekBar.setMax(storageUtil.getFullTime());

            //handle images
            if(storageUtil.isMusicPlaying()){
                playPauseButton.setImageResource(R.drawable.pause);
                if(albumArtAnimator.isPaused()){
                    albumArtAnimator.resume();
                }
                else{
                    albumArtAnimator.start();
                }
            }
            else{
                playPauseButton.setImageResource(R.drawable.play);
                albumArtAnimator.pause();
                // Saves the rotation time while paused so onResume can restore it.
                storageUtil.setLongValueForRotatingAlbumArt(albumArtAnimator.getCurrentPlayTime());
            }

            // Scans the favorite playlist at index 2 for the current song's id. i starts at -1 and
            // is incremented before each comparison, so on a match it equals the index; a match at
            // the third song gives 2. Each non-match sets the flag false, but an empty list or a
            // playlist at index 2 with another name leaves favoriteActive as it was.
            if(storageUtil.getPlaylistList() != null && !storageUtil.getPlaylistList().isEmpty() && storageUtil.getPlaylistList().size() > 2){
                Integer i = -1;
                if(storageUtil.getPlaylistList().get(2).getPlaylistName().toLowerCase().equals("favorite")){
                    for(Music music : storageUtil.getPlaylistList().get(2).getAudioList()){
                        i++;
                        if(music.getMusic_id().equals(storageUtil.getCurrentlyPlayingMusic().getMusic_id())){
                            //it is added to the list
                            favoriteButton.setImageResource(R.drawable.favoriteselected);
                            favoriteActive = true;
                            favoritePosition = i;
                            break;
                        }
                        favoriteActive = false;
                    }
                }

            }
            // Resets the icon whenever the scan left the flag false.
            if(favoriteActive == false){
                favoriteButton.setImageResource(R.drawable.favorite);
            }


            // Probes the art URI by loading it into a throwaway ImageView. A null drawable means
            // it could not be decoded, so the placeholder logo and the default background are
            // shown.
            ImageView testView = new ImageView(getApplicationContext());
            testView.setImageURI(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()));
            previousAlbumArt = "";
            if(testView.getDrawable() == null){
                // Circle-cropped art crossfades in, with a circle-cropped thumbnail from
                // previousAlbumArt; the background gets the same image uncropped.
                Glide.with(getApplicationContext())
                        .load(R.drawable.pelrivo_logo2)
                        .apply(RequestOptions.circleCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)).apply(RequestOptions.circleCropTransform()) )
                        .into(albumArtImage);

                Glide.with(getApplicationContext())
                        .load(R.drawable.backgroundnoalbumart)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)))
                        .into(backgroundImage);

            }
            else{
                Glide.with(getApplicationContext())
                        .load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()))
                        .apply(RequestOptions.circleCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)).apply(RequestOptions.circleCropTransform()) )
                        .into(albumArtImage);

                Glide.with(getApplicationContext())
                        .load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)))
                        .into(backgroundImage);
            }
            // Remembers this track's art for the next crossfade and for onResume's thumbnail.
            previousAlbumArt = storageUtil.getCurrentlyPlayingMusic().getAlbum_art();
        }
    };
    /**
     * Shows playback time as m:ss from the "fullTime" extra, in milliseconds. For example, 125000
     * gives 2 minutes and 5 seconds, shown as "2:05". A missing extra yields -1, which formats as
     * "0:00".
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String time = intent.getIntExtra("fullTime",-1)/60000+":";
            String seconds = String.valueOf((intent.getIntExtra("fullTime",-1)%60000)/1000);

            // Single-digit seconds are zero-padded so 5 seconds shows as ":05", not ":5".
            if(seconds.length() == 1){
                time += "0"+seconds;

            }
            else{
                time += seconds;
            }

            currentTimeView.setText(time);
            seekBar.setProgress(intent.getIntExtra("fullTime",-1));
        }
    };

    /**
     * Paired with the unregister calls in onPause; an extra unregister of a receiver that is not
     * registered would throw IllegalArgumentException.
     */
    private void registerTrackInfoReceiver(){
        IntentFilter filter = new IntentFilter(newInfoAction);
        registerReceiver(trackInfoReceiver,filter);
    }
    private void registerTimeReceiver(){
        // Continuous-time broadcasts feed timeReceiver, which moves the clock and the seek bar.
        IntentFilter filter = new IntentFilter("com.sheklla.newContiniousTime#12123434");
        registerReceiver(timeReceiver,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are live only while the screen is in the foreground, so no view updates arrive
        // while it is paused.
        unregisterReceiver(trackInfoReceiver);
        unregisterReceiver(timeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before reading storage means updates sent after this point are not missed;
        // the reads below fill in the state from while the screen was paused.
        registerTrackInfoReceiver();
        registerTimeReceiver();

        songNameView.setText(storageUtil.getCurrentlyPlayingMusic().getTitle());
        artistNameView.setText(storageUtil.getCurrentlyPlayingMusic().getArtist());
        albumNameView.setText(storageUtil.getCurrentlyPlayingMusic().getAlbum());
        releaseYearView.setText(storageUtil.getCurrentlyPlayingMusic().getRelease_year());
        fullTimeView.setText(storageUtil.getCurrentlyPlayingMusic().getMusicDuration());
        // Restores the saved rotation angle before deciding whether to resume or start the
        // animator.
        albumArtAnimator.setCurrentPlayTime(storageUtil.getLongValueForRotatingAlbumArt());
        seekBar.setMax(storageUtil.getFullTime());
        // -1 means no stored position, in which case the seek bar and the clock keep their current
        // values.
        if(storageUtil.getCurrentTimeForSeekBar()!= -1){
            seekBar.setProgress(storageUtil.getCurrentTimeForSeekBar());

            // Same m:ss formatting and zero padding as timeReceiver.
            String time = storageUtil.getCurrentTimeForSeekBar()/60000+":";
            String seconds = String.valueOf(((storageUtil.getCurrentTimeForSeekBar())%60000)/1000);

            if(seconds.length() == 1){
                time += "0"+seconds;

            }
            else{
                time += seconds;
            }
            currentTimeView.setText(time);
        }

        //handle images
        if(storageUtil.isMusicPlaying()){
            playPauseButton.setImageResource(R.drawable.pause);
            if(albumArtAnimator.isPaused()){
                albumArtAnimator.resume();
            }
            else{
                albumArtAnimator.start();
            }
        }
        else{
            playPauseButton.setImageResource(R.drawable.play);
            // When not playing, the saved angle is applied, the animator is paused and the time is
            // written back, keeping the stored value in step with the animator.
            albumArtAnimator.setCurrentPlayTime(storageUtil.getLongValueForRotatingAlbumArt());
            albumArtAnimator.pause();
            storageUtil.setLongValueForRotatingAlbumArt(albumArtAnimator.getCurrentPlayTime());
        }
        // In shuffle mode only the shuffle icon is updated here; the repeat icon keeps whatever
        // image it already shows.
        if(storageUtil.playNextPreviousStatus().equals("shuffling")){
            shuffleButton.setImageResource(R.drawable.shuffleon);
        }
        else if(storageUtil.playNextPreviousStatus().equals("noRepeat")){
            repeatButton.setImageResource(R.drawable.repeat);
        }
        else if(storageUtil.playNextPreviousStatus().equals("repeatAll")){
            repeatButton.setImageResource(R.drawable.repeatall);
        }
        else if(storageUtil.playNextPreviousStatus().equals("repeatOne")){
            repeatButton.setImageResource(R.drawable.repeatone);
        }
        // Same favorite scan as in trackInfoReceiver, run here because favorites may have changed
        // while the screen was paused.
        if(storageUtil.getPlaylistList() != null && !storageUtil.getPlaylistList().isEmpty() && storageUtil.getPlaylistList().size() > 2){
            Integer i = -1;
            if(storageUtil.getPlaylistList().get(2).getPlaylistName().toLowerCase().equals("favorite")){
                for(Music music : storageUtil.getPlaylistList().get(2).getAudioList()){
                    i++;
                    if(music.getMusic_id().equals(storageUtil.getCurrentlyPlayingMusic().getMusic_id())){
                        //it is added to the list
                        favoriteButton.setImageResource(R.drawable.favoriteselected);
                        favoriteActive = true;
                        favoritePosition = i;
                        break;
                    }
                    favoriteActive = false;
                }
            }

        }
        if(favoriteActive == false){
            favoriteButton.setImageResource(R.drawable.favorite);
        }

        // Same art probe as the receiver, except that previousAlbumArt is not cleared, so the
        // thumbnail is the art last stored by trackInfoReceiver, or empty if none has arrived yet.
        ImageView testView = new ImageView(getApplicationContext());
        testView.setImageURI(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()));
        if(testView.getDrawable() == null){

            Glide.with(getApplicationContext())
                    .load(R.drawable.pelrivo_logo2)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)).apply(RequestOptions.circleCropTransform()) )
                    .into(albumArtImage);

            Glide.with(getApplicationContext())
                    .load(R.drawable.backgroundnoalbumart)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)))
                    .into(backgroundImage);

        }
        else{
            Glide.with(getApplicationContext())
                    .load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()))
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)).apply(RequestOptions.circleCropTransform()) )
                    .into(albumArtImage);

            Glide.with(getApplicationContext())
                    .load(Uri.parse(storageUtil.getCurrentlyPlayingMusic().getAlbum_art()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(previousAlbumArt)))
                    .into(backgroundImage);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only delegates to the superclass.
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Requests an OTP for the phone number stored in shared preferences. The POST runs on a new
     * thread, and the outcome is toasted through a Handler created on the calling thread, the UI
     * thread when reached from the click handlers.
     */
    public void send_otp(View view) {
        SharedPreferences prefs = view.getContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        final String phone = prefs.getString("phone","0"); //0 is the default value
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    FormBody formBody = new FormBody.Builder()
                            .add("phone",phone)
                            .build();
                    Request request = new Request.Builder()
                            .url(sendOtpUrl)
                            .post(formBody)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    // Blocking call on the worker thread; the body must be JSON with a "msg" key,
                    // or the catch below runs.
                    Response response = client.newCall(request).execute();
                    JSONObject object = new JSONObject(response.body().string());


                    // Uses the same success rule as the payment call: HTTP 200 and the exact
                    // success text in "msg". A failure shows the server's "longMsg".
                    if(response.code() != 200 || !object.getString("msg").equals("Successfully Completed !")){
                        Log.d("error_test","run: "+ object);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Toast.makeText(view.getContext(),object.getString("longMsg"), Toast.LENGTH_SHORT).show();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(view.getContext(),"OTP Sent", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }catch (Exception e){
                    // Any exception, including network, I/O or JSON errors, shows a generic
                    // connectivity toast instead of crashing the worker thread.
                    Log.d("error_test",e.getLocalizedMessage());
                    //tell the user the request could not be processed
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(view.getContext(),"Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }
}
