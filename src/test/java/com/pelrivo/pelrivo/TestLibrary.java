/*
 * Builds the device state that the player tests run against. A content provider answers
 * media-store queries with two fixed songs, one genre and that genre's members. Each song path
 * gets media info so ShadowMediaPlayer can open it. storeSong puts a store song into the app's own
 * database and registers its file path. start clears the service's static player state, registers
 * the provider and the device paths, seeds the two playlists through StorageUtil, and then creates
 * and starts the service.
 */
package com.pelrivo.pelrivo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelrivo.pelrivo.utills.SQLiteDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's side for the player tests: the media store (a provider for its authority) with two
 * songs of one album and genre, their media info for ShadowMediaPlayer, and the running service.
 */
public final class TestLibrary {

    /**
     * The one 3000 value feeds both the store's DURATION column and every MediaInfo, so the length
     * a list shows and the length the player plays agree.
     */
    public static final int DURATION = 3000;

    /**
     * The cursor it returns depends only on the URI's path suffix; projection, selection, args and
     * sort are ignored, so every query of a kind gets the same rows.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            // The two songs share album "Tizita", album id 7 and artist "Abebe", with tracks "1"
            // and "2"; their DATA paths are the ones start() registers through media().
            if (path.endsWith("/audio/media")) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION});
                c.addRow(new Object[]{1, "Alpha", "Tizita", "Abebe", "1", 2001, "/music/alpha.mp3", 7, DURATION});
                c.addRow(new Object[]{2, "Beta", "Tizita", "Abebe", "2", 2001, "/music/beta.mp3", 7, DURATION});
                return c;
            }
            // There is one genre, with id 5.
            if (path.endsWith("/audio/genres")) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME});
                c.addRow(new Object[]{5, "Jazz"});
                return c;
            }
            // Any other path, such as a genre's members URI, gets song ids 1 and 2, so every genre
            // holds both songs.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID});
            c.addRow(new Object[]{1});
            c.addRow(new Object[]{2});
            return c;
        }

        /**
         * onCreate returns true so the provider is created. Writes do nothing: insert gives null,
         * and delete and update report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A store song as the downloaders keep it; a hash_key marks a verified purchase. */
    public static Music storeSong(String id, String title, String hashKey, String lyrics) {
        Music music = new Music();
        music.setMusic_id(id);
        music.setTitle(title);
        music.setAlbum("Morning Light");
        music.setArtist("Selam");
        music.setGenre("Pop");
        music.setRelease_year("2019");
        music.setMusicDuration("0:03");
        music.setType("Music");
        music.setHash_key(hashKey);
        music.setLyrics(lyrics);
        // The song is saved through the app's own helper, so the screens read it from the same
        // database as their other store songs.
        new SQLiteDBHelper(RuntimeEnvironment.getApplication()).addMusic(music);
        // The file path comes from the id: "s1" gives <external
        // storage>/Pelrivo/music_data/s1.hmz. Without registered media info, ShadowMediaPlayer
        // rejects that data source.
        media(new File(Environment.getExternalStorageDirectory(), "Pelrivo/music_data/" + id + ".hmz").getPath());
        return music;
    }

    public static void media(String path) {
        // The 0 is the preparation delay, so the player is ready as soon as it prepares.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /** The device's songs, the two playlists the app seeds, and the service started as YourMusic does. */
    public static ServiceController<shekllaMusicService> start() {
        // These static fields can outlive a test, so a player or playing flag left by an earlier
        // test is cleared here.
        shekllaMusicService.mediaPlayer = null;
        shekllaMusicService.isPlaying = false;
        // The provider is registered under the "media" authority, so MediaStore URIs resolve to
        // MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        media("/music/alpha.mp3");
        media("/music/beta.mp3");
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        ArrayList<PlaylistList> playlists = new ArrayList<>();
        // AppIntroActivityTest expects these two names in this order at positions 0 and 1.
        playlists.add(new PlaylistList("Recently played", new ArrayList<Music>(), false, 0));
        playlists.add(new PlaylistList("Last added", new ArrayList<Music>(), false, 0));
        storage.storePlaylistList(playlists);
        // create() runs first and then startCommand with flags 0 and startId 1.
        return Robolectric.buildService(shekllaMusicService.class).create().startCommand(0, 1);
    }
}
