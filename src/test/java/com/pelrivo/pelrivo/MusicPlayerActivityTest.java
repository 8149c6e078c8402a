/*
 * Drives MusicPlayerActivity under Robolectric through the playback controls, favourites,
 * playlists, equalizer, lyrics pane and song gift. Each test prepares the song library, then calls
 * open to store the songs tab and a song index, broadcast the new-song intent and build the
 * player. Each interaction is followed by idle so that posted main-thread work finishes before the
 * assertions read StorageUtil, the service's static mediaPlayer or the views. The gift test also
 * registers two users on the test backend over OkHttp and polls for toasts, because those answers
 * come from another thread.
 */
package com.pelrivo.pelrivo;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivo.pelrivo.Components.CustomDialogSubmit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric lays the screen out at 360 by 780 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MusicPlayerActivityTest {

    /**
     * The tests write their inputs and read their results through this StorageUtil, which works on
     * the application context the activity also uses.
     */
    private StorageUtil storage;
    private MusicPlayerActivity activity;

    @Before
    public void setUp() {
        // A fresh StorageUtil is made before each test, against that test's application.
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // The turning album art is an endless animation; under Robolectric each of its frames moves
        // the clock on, and the songs would play on while the looper idles.
        ValueAnimator.setDurationScale(0f);
    }

    /**
     * Runs every task already due on the main looper, such as broadcast receivers and handler
     * posts, without moving the clock on.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays song number of the songs list, as a tap in the list does, then opens the player. */
    private void open(int number) {
        // The tab and the index must be stored before the broadcast, because the receiver of the
        // broadcast reads them to choose the song.
        storage.storePersistentGlobalFollowerTab("songs");
        storage.storeGlobalFollowerMusicNumber(number);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sheklla.newAudio#12123434"));
        // Lets the broadcast play the song before the activity is built, so the player shows that
        // song when it is created.
        idle();
        // setup() runs create, start and resume, so the views exist and are laid out when this
        // returns.
        activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Invokes the click listener of the latest popup directly for each item whose title equals
     * name exactly; if no title matches, nothing is clicked and nothing fails here.
     */
    private void pick(String name) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(name)) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        idle();
    }

    @Test
    public void controlsPlayPauseSkipSeekRepeatAndShuffle() {
        TestLibrary.start();
        open(0);
        assertEquals("Alpha", text(R.id.musicPlayerSongName));

        // open already started playback, so the first tap pauses and the second resumes.
        click(R.id.musicIconPlayPause);
        assertFalse(storage.isMusicPlaying());
        assertFalse(shekllaMusicService.mediaPlayer.isPlaying());
        click(R.id.musicIconPlayPause);
        assertTrue(shekllaMusicService.mediaPlayer.isPlaying());

        click(R.id.musicIconNext);
        assertEquals("Beta", text(R.id.musicPlayerSongName));
        // Next from song 0 stores index 1, the index of Beta.
        assertEquals(1, (int) storage.loadGlobalFollowerMusicNumber());
        click(R.id.musicIconPrevious);
        assertEquals("Alpha", text(R.id.musicPlayerSongName));

        SeekBar seekBar = activity.findViewById(R.id.musicPlayerSeekBar);
        assertEquals(TestLibrary.DURATION, seekBar.getMax());
        // Passing fromUser as true acts as a user drag, so the listener seeks the player to 1500
        // ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        idle();
        assertEquals(1500, shekllaMusicService.mediaPlayer.getCurrentPosition());

        // Each tap moves one step around the cycle repeatAll, repeatOne, noRepeat and back to
        // repeatAll, and the steps are checked in that order.
        click(R.id.musicIconRepeat);   // from repeatAll, the default
        assertEquals("repeatOne", storage.playNextPreviousStatus());
        assertEquals(activity.getString(R.string.repeatCurrent), ShadowToast.getTextOfLatestToast());
        click(R.id.musicIconRepeat);
        assertEquals("noRepeat", storage.playNextPreviousStatus());
        click(R.id.musicIconRepeat);
        assertEquals("repeatAll", storage.playNextPreviousStatus());

        click(R.id.musicIconShuffle);
        assertEquals("shuffling", storage.playNextPreviousStatus());
        // The shuffled list keeps the playing song, Alpha, at the front, and it holds both songs
        // of this two-song library.
        assertEquals("Alpha", storage.getShuffledSongsList().get(0).getTitle());
        assertEquals(2, storage.getShuffledSongsList().size());
        // In a list of two, the next shuffled song can only be Beta.
        click(R.id.musicIconNext);
        assertEquals("Beta", text(R.id.musicPlayerSongName));
        click(R.id.musicIconShuffle);
        assertEquals("repeatAll", storage.playNextPreviousStatus());
        // Turning shuffle off restores repeatAll and clears the shuffled list to null rather than
        // leaving it empty.
        assertNull(storage.getShuffledSongsList());
    }

    @Test
    public void favouriteOnAndOff() {
        TestLibrary.start();
        open(1);
        click(R.id.musicIconFavorite);
        // The favourite playlist is expected at index 2, after the two playlists the app lists on
        // first launch.
        PlaylistList favorite = storage.getPlaylistList().get(2);
        assertEquals("Favorite", favorite.getPlaylistName());
        assertEquals("Beta", favorite.getAudioList().get(0).getTitle());
        click(R.id.musicIconFavorite);
        // The second tap removes the song but leaves the Favorite playlist in place with an empty
        // list.
        assertTrue(storage.getPlaylistList().get(2).getAudioList().isEmpty());
    }

    @Test
    public void addTheCurrentSongToAPlaylist() {
        TestLibrary.start();
        open(0);
        click(R.id.musicIconAddToPlaylist);
        pick(activity.getString(R.string.create_new_playlist));
        // Picking the create item opens a CustomDialogSubmit, whose input1 takes the new playlist
        // name.
        CustomDialogSubmit dialog = (CustomDialogSubmit) ShadowDialog.getLatestDialog();
        dialog.input1.setText("Road");
        // Confirming creates Road as a third playlist that already holds the song that is playing.
        dialog.findViewById(R.id.btnDialogRight).performClick();
        assertEquals(3, storage.getPlaylistList().size());
        assertEquals("Alpha", storage.getPlaylistList().get(2).getAudioList().get(0).getTitle());

        click(R.id.musicIconAddToPlaylist);
        pick("Road");
        // Adding a song the playlist already has only shows a toast.
        assertEquals(activity.getString(R.string.song_already_inPlaylist), ShadowToast.getTextOfLatestToast());

        click(R.id.musicIconNext);
        click(R.id.musicIconAddToPlaylist);
        pick("Road");
        assertEquals(activity.getString(R.string.music_added_to) + " Road", ShadowToast.getTextOfLatestToast());
        // After next, Beta is added, so Road holds two songs.
        assertEquals(2, storage.getPlaylistList().get(2).getAudioList().size());
    }

    @Test
    public void theEqualizerOpensWithABandSliderEachAndItsChangeIsStored() {
        TestLibrary.start();
        open(0);
        click(R.id.musicIconEqualizer);
        // The equalizer fragment's first child holds the band rows, with a label and a slider for
        // each band.
        ViewGroup bands = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.eqFrame)).getChildAt(0);
        // A second Equalizer on the player's audio session reads the band count and level range
        // that the screen should match.
        Equalizer equalizer = new Equalizer(0, shekllaMusicService.mediaPlayer.getAudioSessionId());
        assertEquals(2 * equalizer.getNumberOfBands(), bands.getChildCount());   // a label and a slider each
        SeekBar first = (SeekBar) bands.getChildAt(1);
        // Moving the first slider to its maximum should map to the top of the band level range.
        first.setProgress(first.getMax());

        // Back removes the equalizer fragment from eqFrame, and the first band's level is then
        // expected in the stored EQ data.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.eqFrame));
        assertEquals(equalizer.getBandLevelRange()[1], storage.getEQData().getBandLevels()[0]);
    }

    @Test
    public void theLyricsPaneShowsAStoreSongsTimedLinesAndMarksTheCurrentOne() {
        // The lyrics are a JSON array of one-entry objects, each keyed by the time of its line.
        TestLibrary.storeSong("s1", "Sunrise", "key-1", "[{\"0\":\"The sun comes up\"},{\"1\":\"over the hills\"},{\"2\":\"and we sing\"}]");
        TestLibrary.start();
        // The stored song follows Alpha and Beta in the songs list, so it has index 2.
        open(2);
        click(R.id.lyricsDown);
        // After 1100 ms the line keyed 1 is expected to be current, while the line keyed 0 is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView lines = activity.findViewById(R.id.lyricsRecyclerView);
        assertEquals(3, lines.getAdapter().getItemCount());
        TextView second = (TextView) lines.getChildAt(1).findViewById(R.id.singleLyricLine);
        assertEquals("over the hills", second.getText().toString());
        int white = activity.getResources().getColor(R.color.white);
        assertEquals(white, second.getCurrentTextColor());
        assertTrue(white != ((TextView) lines.getChildAt(0).findViewById(R.id.singleLyricLine)).getCurrentTextColor());
    }

    /**
     * Posts a phone and password to the backend's create_user endpoint and returns the UID from
     * the JSON answer; a missing UID throws.
     */
    private String register(String phone) throws Exception {
        Request request = new Request.Builder().url(Const.BASE_URL + "/user/create_user")
                .post(new FormBody.Builder().add("phone", phone).add("password", "secret").build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new org.json.JSONObject(body).getString("UID");
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each round so
     * that network answers posted back can show their toasts; the final assertion reports the last
     * toast if none matched.
     */
    private void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGiftOfASongRunsSendOtpAndPayWhichAnswersUnpaid() throws Exception {
        // Makes sure the backend is running before the requests below.
        TestBackend.get();
        // Both users must exist: the first sends the gift and the second receives it.
        String uid = register("0911000001");
        register("0911000002");
        // Storing the first user's UID and phone in the app's preferences acts as that user being
        // logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE).edit()
                .putString("UID", uid).putString("phone", "0911000001").commit();
        // A song no other test has the stand-in accept (its acceptance holds for the whole run).
        TestLibrary.storeSong("5e1a0c0000000000000c0002", "Coffee Ceremony", "key-2", null);
        TestLibrary.start();
        open(2);

        // Share starts the gift flow, which first sends an OTP and shows a dialog.
        click(R.id.musicPlayerShare);
        waitForToast("OTP Sent");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.gift_phone)).setText("0911000002");
        ((EditText) dialog.findViewById(R.id.pinEntry)).setText("1234");
        // Submitting the recipient and PIN runs the payment, which the backend answers as not
        // accepted for this song.
        dialog.findViewById(R.id.sendOtp).performClick();
        waitForToast("Amole did not accept the payment");
        // A refused payment leaves the dialog open with its submit button visible, so the gift can
        // be tried again.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sendOtp).getVisibility());
    }
}
