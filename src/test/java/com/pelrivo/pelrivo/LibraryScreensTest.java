/*
 * Robolectric tests, on a 360 × 780 dp screen, for the genre, album and artist screens of the
 * local music library. setUp opens a StorageUtil on the test application and sets animator
 * durations to zero. It then has TestLibrary store the lists and stores follower item 0, so each
 * screen opens on the first genre or album. Tests click rows and popup-menu items, then check what
 * StorageUtil stored, which broadcasts were sent, the music service's player, toasts and the
 * screens each click starts.
 */
package com.pelrivo.pelrivo;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrivo.pelrivo.Components.CustomDialogSubmit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class LibraryScreensTest {

    private StorageUtil storage;

    @Before
    public void setUp() {
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // A zero scale makes animators finish at once, so views reach their final state without
        // advancing the clock.
        ValueAnimator.setDurationScale(0f);
        TestLibrary.start();   // stores the lists: genre 0 "Jazz" and album 0 "Tizita", both Alpha and Beta
        // The tests below expect the screens to open on index 0, the first genre and album.
        storage.storeGlobalFollowerItem(0);
    }

    /**
     * Runs the tasks already due on the main looper without advancing its clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Collects, in order, every broadcast the application has sent so far whose action matches. A
     * size of 1 therefore means exactly one such broadcast since the test started.
     */
    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    @Test
    public void aGenreShowsItsSongsAndATapPlaysOneWhileTheMiniPlayerFollows() {
        Activity activity = Robolectric.buildActivity(SingleGenreActivity.class).setup().get();
        assertEquals("Jazz", ((TextView) activity.findViewById(R.id.singleGenreActivityName)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.singleGenreActivityRecyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Beta", rowText(list, 1, R.id.singleGenreItemSongName));

        list.getChildAt(1).performClick();
        assertEquals(1, (int) storage.loadGlobalFollowerMusicNumber());
        assertEquals("genres", storage.loadPersistentGlobalFollowerTab());
        assertEquals(0, (int) storage.loadPersistentGlobalFollowerItem());
        assertEquals(1, sent("com.sheklla.newAudio#12123434").size());
        // Idling runs the queued main-thread work. Only then are the player expected to be playing
        // and the mini player to show Beta and be visible.
        idle();
        assertTrue(shekllaMusicService.mediaPlayer.isPlaying());
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.miniPlayerSongTitleGenre)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miniPlayerGenre).getVisibility());
    }

    @Test
    public void anAlbumShowsItsSongsAndATapPlaysOne() {
        Activity activity = Robolectric.buildActivity(AlbumViewActivity.class).setup().get();
        assertEquals("Tizita", ((TextView) activity.findViewById(R.id.AlbumName)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.AlbumListRecyclerView);
        assertEquals("Alpha", rowText(list, 0, R.id.singleAlbumViewSongName));
        // Durations are shown as minutes and two-digit seconds, so a three-second song reads 0:03.
        assertEquals("0:03", rowText(list, 0, R.id.singleAlbumViewTime));

        list.getChildAt(0).performClick();
        assertEquals("albums", storage.loadPersistentGlobalFollowerTab());
        assertEquals(1, sent("com.sheklla.newAudio#12123434").size());
        idle();
        // As with the genre screen, the stored current song and playing flag are checked only
        // after the looper has run.
        assertEquals("Alpha", storage.getCurrentlyPlayingMusic().getTitle());
        assertTrue(storage.isMusicPlaying());
    }

    @Test
    public void anAlbumsSongListFragmentComesBackWhenItsScreenIsRecreated() {
        ActivityController<AlbumViewActivity> host = Robolectric.buildActivity(AlbumViewActivity.class).setup();
        // commitNow attaches the fragment under the tag songs before recreate. After recreation
        // the manager must restore it under that tag with its view rebuilt, not left null.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SingleAlbumList(storage.getSongsList()), "songs").commitNow();
        host.recreate();   // as after a rotation
        assertTrue(host.get().getSupportFragmentManager().findFragmentByTag("songs").getView() != null);
    }

    @Test
    public void anArtistShowsItsSongsAndAlbumsAndItsAlbumOpensWithItsSongs() {
        ActivityController<ArtistViewActivity> screen = Robolectric.buildActivity(ArtistViewActivity.class).setup();
        Activity activity = screen.get();
        assertEquals("Abebe", ((TextView) activity.findViewById(R.id.singleArtistViewArtistName)).getText().toString());
        RecyclerView songs = activity.findViewById(R.id.singleArtistVerticalRecyclerView);
        assertEquals(2, songs.getChildCount());
        assertEquals("Beta", rowText(songs, 1, R.id.singleArtistViewVerticalSongName));
        RecyclerView albums = activity.findViewById(R.id.singleArtistHorizontalRecyclerView);
        assertEquals("Tizita", rowText(albums, 0, R.id.singleArtistItemHorizontalAlbumName));

        // The album row's click starts ArtistAlbumViewActivity. The captured intent then builds
        // that screen, so the extras the row put into it decide which album and songs appear.
        albums.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistAlbumViewActivity.class.getName(), next.getComponent().getClassName());
        Activity album = Robolectric.buildActivity(ArtistAlbumViewActivity.class, next).setup().get();
        assertEquals("Tizita", ((TextView) album.findViewById(R.id.ArtistAlbumName)).getText().toString());
        RecyclerView list = album.findViewById(R.id.ArtistAlbumListRecyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", rowText(list, 0, R.id.singleArtistAlbumViewSongName));

        screen.destroy();   // the static list no longer holds the finished screen
        assertNull(ArtistViewActivity.verticalRecyclerView);
    }

    /**
     * Finds the newest popup's items by title and calls its click listener directly, as a tap
     * would. Every item with that title is clicked, and a title that matches none clicks nothing,
     * which leaves the next toast check to fail.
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
    public void aSongOfAGenreGoesIntoAPlaylistFromItsMenu() {
        ArrayList<PlaylistList> playlists = storage.getPlaylistList();
        // Thirty copies of the second song fill playlist 0, so picking Recently played, expected
        // to be that playlist, gives the thirty-song limit toast.
        for (int i = 0; i < 30; i++) playlists.get(0).getAudioList().add(storage.getSongsList().get(1));
        storage.storePlaylistList(playlists);
        Activity activity = Robolectric.buildActivity(SingleGenreActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.singleGenreActivityRecyclerView);

        // Row 0 of the genre list is Alpha.
        list.getChildAt(0).findViewById(R.id.singleGenreItemOptions).performClick();
        pick("Recently played");
        assertEquals(activity.getString(R.string.thirtyLimitation), ShadowToast.getTextOfLatestToast());
        pick("Last added");   // the scan put Alpha there
        assertEquals(activity.getString(R.string.song_already_inPlaylist), ShadowToast.getTextOfLatestToast());
        pick(activity.getString(R.string.create_new_playlist));
        // The cast expects the create option to open a CustomDialogSubmit. Its input1 takes the
        // name, and the right button submits it.
        CustomDialogSubmit dialog = (CustomDialogSubmit) ShadowDialog.getLatestDialog();
        dialog.input1.setText("Mine");
        dialog.findViewById(R.id.btnDialogRight).performClick();
        playlists = storage.getPlaylistList();
        assertEquals(3, playlists.size());   // appended: the two playlists of the app are kept
        assertEquals("Mine", playlists.get(2).getPlaylistName());

        list.getChildAt(1).findViewById(R.id.singleGenreItemOptions).performClick();
        // The new playlist must now be listed in the menu under its name.
        pick("Mine");
        assertEquals(activity.getString(R.string.music_added_to) + " Mine", ShadowToast.getTextOfLatestToast());
        // Alpha at index 0 shows that creating the playlist from Alpha's menu also added Alpha,
        // and Beta follows it.
        assertEquals("Alpha", storage.getPlaylistList().get(2).getAudioList().get(0).getTitle());
        assertEquals("Beta", storage.getPlaylistList().get(2).getAudioList().get(1).getTitle());
    }
}
