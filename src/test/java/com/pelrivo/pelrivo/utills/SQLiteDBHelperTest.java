package com.pelrivo.pelrivo.utills;

import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Robolectric gives each test a fresh application, so each test starts with an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDBHelperTest {

    private Music music(String id) {
        Music music = new Music();
        music.setMusic_id(id);
        music.setTitle("Song " + id);
        music.setType("Music");
        return music;
    }

    @Test
    public void purchasedMusicIsAddedCheckedKeyedAndDeleted() {
        SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
        // -1 for an id not stored, and 1 once it is added.
        assertEquals(-1, db.checkMusicID("m1"));
        db.addMusic(music("m1"));
        assertEquals(1, db.checkMusicID("m1"));
        Music stored = db.getMusicByID("m1");
        assertEquals("Song m1", stored.getTitle());
        assertEquals("Music", stored.getType());
        // A new row has no key until updateMusic stores one.
        assertNull(stored.getHash_key());

        db.updateMusic("m1", "key-1");
        // The list holds only this row, so index 0 is m1.
        assertEquals("key-1", db.getDBMusic().get(0).getHash_key());

        db.deleteMusic("m1");
        assertEquals(-1, db.checkMusicID("m1"));
    }

    @Test
    public void storedAlbumsKeepTheirSongIds() {
        SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
        Album album = new Album();
        album.setAlbum_id("a1");
        album.setMusic_list_id(new ArrayList<>(Arrays.asList("m1", "m2")));
        db.addAlbum(album);
        assertEquals(1, db.checkID("a1"));
        assertEquals(Arrays.asList("m1", "m2"), db.getDBAlbum().get(0).getMusic_list_id());
    }

    @Test
    public void playCountIsSetOrIncremented() {
        SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
        db.addMusic(music("m1"));
        // A new String, so the mode must match by value, not by identity.
        db.updateMusicCount("m1", 5, new String("set"));
        assertEquals("5", db.getMusicByID("m1").getCount());
        db.updateMusicCount("m1", 0, "increment");
        // Increment adds one: 5 becomes 6 with 0 passed.
        assertEquals("6", db.getMusicByID("m1").getCount());
    }
}
