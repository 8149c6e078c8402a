/*
 * Runs the music service over the test library and checks two things. The first is its scan of
 * device songs and paid store downloads into the lists StorageUtil holds, refreshed when a
 * broadcast asks. The second is what happens when a song ends under each repeat mode. Songs are
 * started and results read only through StorageUtil and broadcasts, and time moves only when the
 * test idles Robolectric's main looper, so a song ends just when playToTheEnd asks.
 */
package com.pelrivo.pelrivo;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class shekllaMusicServiceTest {

    private StorageUtil storage;

    @Before
    public void setUp() {
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
    }

    /**
     * Puts a comma after each title, so Alpha and Beta give "Alpha,Beta," and an empty list gives
     * "".
     */
    private String titles(List<Music> songs) {
        StringBuilder s = new StringBuilder();
        for (Music music : songs) s.append(music.getTitle()).append(',');
        return s.toString();
    }

    /**
     * Walks every broadcast sent so far and keeps the last one with the action, so an answer to an
     * earlier refresh is replaced by a later one; returns null if none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    @Test
    public void scanListsDeviceAndOwnedStoreSongsAndRefreshesOnRequest() {
        // The store song that has a key is listed by the scan; the one without a key stays out
        // until its key is set further down.
        TestLibrary.storeSong("s1", "Sunrise", "key-1", null);
        TestLibrary.storeSong("s2", "Open Road", null, null);   // downloaded, not verified as paid
        ServiceController<shekllaMusicService> service = TestLibrary.start();

        assertEquals("Alpha,Beta,Sunrise,", titles(storage.getSongsList()));
        Music sunrise = storage.getSongsList().get(2);
        assertEquals("pelrivo", sunrise.getMusicSource());
        // Store songs take their album art from the Pelrivo/album_art folder, in a file named by
        // the song id.
        assertTrue(sunrise.getAlbum_art().endsWith("/Pelrivo/album_art/s1.jpg"));
        Music alpha = storage.getSongsList().get(0);
        assertEquals("phone", alpha.getMusicSource());
        assertEquals("0:03", alpha.getMusicDuration());
        assertEquals("2001", alpha.getRelease_year());
        assertEquals(2, storage.getAlbumsList().size());
        // Both device songs sit in the first artist's first album.
        assertEquals("Alpha,Beta,", titles(storage.getArtistList().get(0).getAlbumList().get(0).getAlbum()));
        assertEquals("Jazz", storage.getGenreList().get(0).getGenreName());
        assertEquals("Pop", storage.getGenreList().get(1).getGenreName());
        // Playlist 1 holds the songs a scan added: all three on the first scan, and only Open Road
        // after the refresh.
        assertEquals("Alpha,Beta,Sunrise,", titles(storage.getPlaylistList().get(1).getAudioList()));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.mipmap.ic_launcher5, notification.getSmallIcon().getResId());

        Intent refresh = new Intent("com.sheklla.refreshSongs#211232").putExtra("swipeRequest", "loadAudio");
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has changed since the first scan, so the service answers the refresh with
        // "noChange".
        assertEquals("noChange", lastBroadcast("com.sheklla.refreshSongsUpdate#211232").getStringExtra("notifier"));

        // Setting Open Road's key in the database makes it count as paid, so the next refresh
        // answers "updated" and lists the song.
        new com.pelrivo.pelrivo.utills.SQLiteDBHelper(RuntimeEnvironment.getApplication()).updateMusic("s2", "key-2");
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("updated", lastBroadcast("com.sheklla.refreshSongsUpdate#211232").getStringExtra("notifier"));
        assertEquals("Alpha,Beta,Open Road,Sunrise,", titles(storage.getSongsList()));
        assertEquals("Open Road,", titles(storage.getPlaylistList().get(1).getAudioList()));
    }

    /**
     * Stores the songs tab and the song's number, then the newAudio broadcast makes the service
     * play that song; idling runs the receiver before the caller asserts.
     */
    private void play(int number) {
        storage.storePersistentGlobalFollowerTab("songs");
        storage.storeGlobalFollowerMusicNumber(number);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sheklla.newAudio#12123434"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playToTheEnd() {
        // Idles 100 ms past the song's length, so the song's completion has fired by the time the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestLibrary.DURATION + 100));
    }

    @Test
    public void theEndOfASongHonoursTheMode() {
        TestLibrary.start();
        play(1);
        assertEquals("Beta", storage.getCurrentlyPlayingMusic().getTitle());
        assertTrue(storage.isMusicPlaying());
        // The stored full time equals the test library's song length.
        assertEquals(TestLibrary.DURATION, (int) storage.getFullTime());

        playToTheEnd();   // repeatAll, the default: back to the first song
        assertEquals("Alpha", storage.getCurrentlyPlayingMusic().getTitle());
        assertTrue(storage.isMusicPlaying());
        // Playlist 0 now lists both songs, after Beta has played and Alpha has started.
        assertEquals("Alpha,Beta,", titles(storage.getPlaylistList().get(0).getAudioList()));

        // Under repeatOne the song that ends starts again instead of moving on.
        storage.setPlayNextPreviousStatus("repeatOne");
        playToTheEnd();
        assertEquals("Alpha", storage.getCurrentlyPlayingMusic().getTitle());
        // mediaPlayer is a static field of the service, read directly to show that playback
        // restarted.
        assertTrue(shekllaMusicService.mediaPlayer.isPlaying());

        storage.setPlayNextPreviousStatus("noRepeat");
        playToTheEnd();
        // Under noRepeat the end of Alpha moves on to the next song, Beta.
        assertEquals("Beta", storage.getCurrentlyPlayingMusic().getTitle());
        playToTheEnd();   // the last song: playing stops there
        assertEquals("Beta", storage.getCurrentlyPlayingMusic().getTitle());
        assertFalse(storage.isMusicPlaying());
    }
}
