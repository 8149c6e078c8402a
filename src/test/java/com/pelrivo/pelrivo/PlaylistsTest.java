/*
 * Exercises the playlists tab of YourMusic and the SinglePlaylist editor for a logged-in user.
 * setUp builds the activity before the library starts, as on a first launch, then opens tab 1. The
 * helpers find tiles by their texts, fill the latest input dialog and read stored playlists by
 * name from StorageUtil. The tests cover the built-in tiles, the recently played list, and
 * creating, renaming, editing and deleting a playlist.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    private YourMusic activity;
    private StorageUtil storage;

    @Before
    public void setUp() throws Exception {
        // Logs a user in before any screen is built.
        TestScreens.logIn("0922070040");
        // Sunrise is stored before setup, so the songs list holds Alpha, Beta and Sunrise.
        TestLibrary.storeSong("s1", "Sunrise", "key-1", null);
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // as on the first launch: the pages are made before the service's scan stores the songs
        activity = Robolectric.buildActivity(YourMusic.class).setup().get();
        TestLibrary.start();
        ((TabLayout) activity.findViewById(R.id.yourMusicTabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView tiles() {
        // The pager adapter's fragment for tab 1 holds the tile list.
        return activity.myPagerAdapter.getItem(1).getView().findViewById(R.id.playlistRecyclerView);
    }

    /**
     * Returns the last attached tile whose texts include name, or null if none does; tiles that
     * are not attached are not searched.
     */
    private View tile(String name) {
        View text = null;
        for (int i = 0; i < tiles().getChildCount(); i++) {
            if (TestScreens.texts(tiles().getChildAt(i)).contains(name)) text = tiles().getChildAt(i);
        }
        return text;
    }

    private void answer(String text, String button) {
        // Fills input1 of the latest dialog and taps the button whose text is button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.input1)).setText(text);
        TestScreens.click(dialog, button);
    }

    /**
     * Returns the titles of the first playlist with that name, in stored order, or null when no
     * playlist has the name, so an empty playlist and a missing one can be told apart.
     */
    private List<String> songsOf(String playlist) {
        List<String> titles = new ArrayList<>();
        for (PlaylistList list : storage.getPlaylistList()) {
            if (list.getPlaylistName().equals(playlist)) {
                for (Music music : list.getAudioList()) titles.add(music.getTitle());
                return titles;
            }
        }
        return null;
    }

    @Test
    public void theFirstLaunchShowsTheAppsPlaylistsAndCreateNew() {
        // On a first launch only the two app playlists and the create tile show.
        assertEquals(java.util.Arrays.asList("Recently played", "Last added", "Create new"), TestScreens.texts(tiles()));
        ((SearchView) activity.findViewById(R.id.yourMusicSearchBar)).setQuery("c", false);
        TestScreens.click(tiles(), "Create new");   // the tiles rebind: a tap before the next layout is dropped
        // The dropped tap opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recentlyPlayedFillsAsSongsPlayTheLatestFirstAndOnce() {
        ((TabLayout) activity.findViewById(R.id.yourMusicTabLayout)).getTabAt(2).select();
        // Tab 2 is the songs page; each tap plays that song.
        View songs = activity.myPagerAdapter.getItem(2).getView().findViewById(R.id.songsRecyclerView);
        for (String title : new String[]{"Alpha", "Beta", "Alpha"}) {
            TestScreens.click(songs, title);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the plays Alpha, Beta and Alpha, the latest play is first and Alpha is listed
        // once.
        assertEquals(java.util.Arrays.asList("Alpha", "Beta"), songsOf("Recently played"));
    }

    @Test
    public void aPlaylistIsCreatedFromSongsRenamedEditedAndDeleted() {
        TestScreens.click(tiles(), "Create new");
        answer("Road", "Create");
        Intent create = shadowOf(activity).getNextStartedActivity();
        // The created playlist is opened with index -2; 0 is the default, so -2 shows that the
        // extra was set.
        assertEquals(-2, create.getIntExtra("playlistIndex", 0));

        SinglePlaylist screen = Robolectric.buildActivity(SinglePlaylist.class, create).setup().get();
        View list = screen.findViewById(R.id.singlePlaylistRecyclerView);
        screen.findViewById(R.id.editButtonPlaylist).performClick();
        answer("Road trip", "Done");   // not stored yet: done stores it under this name
        // Taps in edit mode select songs; the action layout then saves them under the current
        // name.
        TestScreens.click(list, "Alpha");
        TestScreens.click(list, "Sunrise");
        screen.findViewById(R.id.playlistActionLinearLayout).performClick();
        assertEquals(java.util.Arrays.asList("Alpha", "Sunrise"), songsOf("Road trip"));

        screen.findViewById(R.id.editButtonPlaylist).performClick();
        answer("Long road", "Done");
        // The rename moves the songs to the new name, so the old name finds nothing.
        assertNull(songsOf("Road trip"));

        // This tap enters edit mode again on the saved playlist.
        screen.findViewById(R.id.playlistActionLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.scrollDown).performClick();   // rebinds the rows: a tap before the next layout is dropped
        TestScreens.click(list, "Beta");
        shadowOf(Looper.getMainLooper()).idle();
        // Because the first Beta tap was dropped, the taps that count deselect Sunrise and select
        // Beta, which leaves Alpha and Beta.
        TestScreens.click(list, "Sunrise");
        TestScreens.click(list, "Beta");
        screen.findViewById(R.id.playlistActionLinearLayout).performClick();
        assertEquals(java.util.Arrays.asList("Alpha", "Beta"), songsOf("Long road"));

        ((TabLayout) activity.findViewById(R.id.yourMusicTabLayout)).getTabAt(2).select();
        ((TabLayout) activity.findViewById(R.id.yourMusicTabLayout)).getTabAt(1).select();
        // Leaving the tab and coming back rebinds the tiles, so the new name shows before the long
        // press.
        shadowOf(Looper.getMainLooper()).idle();
        tile("Long road").performLongClick();
        // The first item of the long-press menu deletes the playlist.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getItemId(), 0);
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        assertNull(songsOf("Long road"));
        // Only the two app playlists remain.
        assertEquals(2, storage.getPlaylistList().size());
    }

    @Test
    public void aLongPressOnCreateNewOffersNoDelete() {
        // The latest popup is taken before the long press, so an unchanged popup shows that no
        // menu opened.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        tile("Create new").performLongClick();
        assertSame(before, ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(2, storage.getPlaylistList().size());
    }
}
