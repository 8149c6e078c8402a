/*
 * Tests the store screen and its search results against TestBackend with a logged-in user. It
 * covers opening on a chosen tab and cart and buy-now downloads of songs and albums, checked in
 * the SQLiteDBHelper database and in their files. It also covers PIN payments refused and then
 * verified with keys stored, downloading again and cancelling by long press, info popups, artist
 * search, an expired session and the pager's handling of drags. The LegacyStorageDownloadRequest
 * shadow lets downloads use a folder outside the standard ones. The screens load in the
 * background, so each step waits with waitFor for the result it needs.
 */
package com.pelrivo.pelrivo.store;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.TestBackend;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.login_signup.LoginActivity;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.pelrivo.pelrivo.store.StoreTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class StoreActivityTest {

    /**
     * JUnit makes a new instance for each test, but every instance opens the same app database,
     * where the downloads record their songs and albums.
     */
    private final SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        login();
    }

    /**
     * The "tab" extra picks the page the store opens on: 0 for songs, 1 for albums and 2 for
     * artists, going by the grids the tests read on each.
     */
    private StoreActivity open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("tab", tab);
        return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
    }

    /**
     * Waits for the grid's adapter to hold exactly the given count, such as 5 songs or 2 albums,
     * so a grid that is still loading or has too many items keeps the wait going.
     */
    private RecyclerView loaded(StoreActivity activity, int gridId, int count) throws InterruptedException {
        RecyclerView grid = activity.findViewById(gridId);
        waitFor(count + " items", () -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    @Test
    public void opensOnTheTabAskedForWithEachPageStoppingItsOwnProgressBar() throws Exception {
        // the pager adds the page asked for first, so the other pages come after it in the screen
        for (int tab = 1; tab <= 2; tab++) {
            StoreActivity activity = open(tab);
            // viewPager is a static field of StoreActivity, so it shows the pager of the activity
            // opened last.
            assertEquals(tab, StoreActivity.viewPager.getCurrentItem());
            RecyclerView albums = loaded(activity, R.id.storeGrid2, 2);
            assertEquals("Morning Light", ((TextView) cell(albums, 0).findViewById(R.id.Title)).getText().toString());
            // Every page in the fragment manager is checked, not only the visible one, so each
            // page must hide its own progress bar once it has loaded.
            for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
                waitFor("the progress bar of " + page, () -> page.getView().findViewById(R.id.store_music_progressBar).getVisibility() == View.GONE);
            }
        }
    }

    @Test
    public void cartDownloadOfASongStoresItAndRaisesTheBadge() throws Exception {
        StoreActivity activity = open(0);
        cell(loaded(activity, R.id.storeGrid, 5), 0).findViewById(R.id.DownloadMusic).performClick();
        // checkMusicID answers 1 for a stored song and -1 for one that is absent, as the cancel
        // tests check.
        waitFor("the song's row", () -> db.checkMusicID(SUNRISE) == 1);
        assertTrue(musicFile(SUNRISE).length() > 0);
        // The badge counts the one cart item, and the backend holds its pending receipt.
        assertEquals(1, YourMusic.count);
        assertEquals(1, pendingReceipts().length());
    }

    @Test
    public void cartDownloadOfAnAlbumStoresItsSongsAndRaisesTheBadge() throws Exception {
        StoreActivity activity = open(1);
        cell(loaded(activity, R.id.storeGrid2, 2), 0).findViewById(R.id.DownloadMusic).performClick();
        waitFor("the album's row", () -> db.checkID(MORNING_LIGHT) == 1);
        // Every song id the album row lists must have its own row and a downloaded file.
        for (String id : db.getAlbumByID(MORNING_LIGHT).getMusic_list_id()) {
            assertEquals(1, db.checkMusicID(id));
            assertTrue(musicFile(id).length() > 0);
        }
        // The first album lists three songs.
        assertEquals(3, db.getAlbumByID(MORNING_LIGHT).getMusic_list_id().size());
        assertEquals(1, YourMusic.count);
    }

    @Test
    public void buyNowWithAmoleIsRefusedUntilAcceptedThenVerified() throws Exception {
        StoreActivity activity = open(0);
        // The third song's buy-now button starts the download, sends a one-time code and opens the
        // payment dialog, all from one click.
        cell(loaded(activity, R.id.storeGrid, 5), 2).findViewById(R.id.DownloadMusicNow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows this song's price, ETB. 12.
        assertEquals("ETB. 12", ((TextView) dialog.findViewById(R.id.birrValue)).getText().toString());
        waitFor("the OTP", () -> ShadowToast.showedToast("OTP Sent"));
        waitFor("the download", () -> db.checkMusicID(OPEN_ROAD) == 1);

        ((TextView) dialog.findViewById(R.id.pinEntry)).setText("1234");
        dialog.findViewById(R.id.sendOtp).performClick();
        waitFor("the refusal", () -> ShadowToast.showedToast("Amole did not accept the payment"));
        // The refused payment leaves the song without a key.
        assertNull(db.getMusicByID(OPEN_ROAD).getHash_key());

        // Accepting the song's id at the backend lets the repeated press in the still-open dialog
        // succeed.
        TestBackend.get().acceptPayment(OPEN_ROAD);
        dialog.findViewById(R.id.sendOtp).performClick();
        waitFor("the verification", () -> ShadowToast.showedToast("Your Purchase has been Verified !"));
        assertFalse(dialog.isShowing());
        // Verification closes the dialog and stores a key longer than one character.
        assertTrue(db.getMusicByID(OPEN_ROAD).getHash_key().length() > 1);
        boolean refreshed = false;
        // Looks through every broadcast sent for the refresh request with swipeRequest
        // "loadAudio", the one the music service answers by scanning its songs again.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= sent.getAction().equals("com.sheklla.refreshSongs#211232") && "loadAudio".equals(sent.getStringExtra("swipeRequest"));
        }
        assertTrue(refreshed);
    }

    @Test
    public void paidAlbumBoughtNowGetsItsKeysStored() throws Exception {
        StoreActivity activity = open(1);
        cell(loaded(activity, R.id.storeGrid2, 2), 0).findViewById(R.id.DownloadMusicNow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the download's own check of purchases answers before anything is paid
        waitFor("the download and its check", () -> ShadowToast.showedToast("Your Purchase has been Verified !"));
        // The album's download has stored Sunrise without a key, because nothing has been paid
        // yet.
        assertNull(db.getMusicByID(SUNRISE).getHash_key());
        // Clears the toasts, so when the verification message shows again it can only come from
        // the payment below.
        ShadowToast.reset();

        // The payment is accepted under the album's id, and after verification each song of the
        // album must have a key.
        TestBackend.get().acceptPayment(MORNING_LIGHT);
        ((TextView) dialog.findViewById(R.id.pinEntry)).setText("1234");
        dialog.findViewById(R.id.sendOtp).performClick();
        waitFor("the verification", () -> ShadowToast.showedToast("Your Purchase has been Verified !"));
        for (String id : db.getAlbumByID(MORNING_LIGHT).getMusic_list_id()) {
            assertTrue(db.getMusicByID(id).getHash_key().length() > 1);
        }
    }

    @Test
    public void ownedSongIsDownloadedAgainOnLongPress() throws Exception {
        // Pays for Sunrise at the backend first and adds a bare row for it to the database, so the
        // store treats the song as owned.
        TestBackend.get().acceptPayment(SUNRISE);
        call("/store/purchase/pay_amole", "code", "1234", "phone", "0", "recipt_ids", "[]", "item_id", SUNRISE,
                "ammount", "ETB. 10", "user_id", uid, "gift_phone", "");
        com.pelrivo.pelrivo.Music music = new com.pelrivo.pelrivo.Music();
        music.setMusic_id(SUNRISE);
        db.addMusic(music);

        View cell = cell(loaded(open(0), R.id.storeGrid, 5), 0);
        // An owned song hides its cart button.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.DownloadMusic).getVisibility());
        // A long press on buy-now downloads the owned song again.
        cell.findViewById(R.id.DownloadMusicNow).performLongClick();
        waitFor("the file", () -> musicFile(SUNRISE).length() > 0);
    }

    @Test
    public void longPressOnTheCoverCancelsTheDownload() throws Exception {
        View cell = cell(loaded(open(0), R.id.storeGrid, 5), 0);
        cell.findViewById(R.id.DownloadMusic).performClick();
        // A long press on the cover right after the cart click cancels that download, and no row
        // for the song is left.
        cell.findViewById(R.id.AlbumArtImageView).performLongClick();
        waitFor("the cancel", () -> ShadowToast.showedToast("Download Canceled !"));
        assertEquals(-1, db.checkMusicID(SUNRISE));
    }

    @Test
    public void moreInfoShowsTheDetailsOfASongAndOfAnAlbum() throws Exception {
        View cell = cell(loaded(open(0), R.id.storeGrid, 5), 0);
        cell.findViewById(R.id.MoreInfo).performClick();
        // The info popup is the latest PopupWindow shown, read through the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View info = popup.getContentView();
        assertEquals("Sunrise", ((TextView) info.findViewById(R.id.infoTitle)).getText().toString());
        assertEquals("Pop", ((TextView) info.findViewById(R.id.genreinfo)).getText().toString());
        assertEquals("ETB. 10", ((TextView) info.findViewById(R.id.priceinfo)).getText().toString());

        cell(loaded(open(1), R.id.storeGrid2, 2), 0).findViewById(R.id.MoreInfo).performClick();
        info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // TestScreens.texts lists the popup's texts in order: title, song count, year, artist and
        // price.
        assertEquals("[Morning Light, 3, 2019, Selam Tesfaye, ETB. 25]", com.pelrivo.pelrivo.TestScreens.texts(info).toString());
    }

    @Test
    public void artistTapSearchesForTheArtist() throws Exception {
        StoreActivity activity = open(2);
        // Tapping an artist's name starts SearchResultsActivity with ACTION_SEARCH and that name
        // as the "query" extra.
        cell(loaded(activity, R.id.storeGrid3, 2), 0).findViewById(R.id.Title).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("Selam Tesfaye", search.getStringExtra("query"));

        // The results screen is built from that same intent, so it searches for the same name.
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        RecyclerView artists = results.findViewById(R.id.searchArtistsGrid);
        waitFor("the artist", () -> artists.getAdapter().getItemCount() == 1);
        assertEquals("Selam Tesfaye", ((TextView) cell(artists, 0).findViewById(R.id.Title)).getText().toString());
        // her songs and albums, whose names do not hold hers
        assertEquals(3, ((RecyclerView) results.findViewById(R.id.searchSongsGrid)).getAdapter().getItemCount());
        RecyclerView albums = results.findViewById(R.id.searchAlbumsGrid);
        assertEquals(1, albums.getAdapter().getItemCount());
        assertEquals("Morning Light", ((TextView) cell(albums, 0).findViewById(R.id.Title)).getText().toString());
    }

    @Test
    public void expiredSessionOpensTheLoginScreen() throws Exception {
        // An "expired" auth token in the app's preferences makes the backend turn down the store's
        // calls; commit writes the token before the store opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0)
                .edit().putString("auth_token", "expired").commit();
        StoreActivity activity = open(0);
        waitFor("the login screen", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertTrue(ShadowToast.showedToast("Your Session Has Expired Please Login Again!"));
        // is_auth is read with a default of true, so the check fails when the flag is missing as
        // well as when it stays true.
        assertFalse(activity.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0).getBoolean("is_auth", true));

        // pages left before their answers come: the stand-in answers one call at a time, so holding it keeps them waiting
        List<View> bars = new ArrayList<>();
        // The activity is destroyed while the lock is held, so every page is gone before any of
        // its calls is answered. Once the lock is released, each page's failed fetch must still
        // hide its own bar.
        synchronized (TestBackend.get()) {
            ActivityController<StoreActivity> left = Robolectric.buildActivity(StoreActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("tab", 1)).setup();
            for (android.support.v4.app.Fragment page : left.get().getSupportFragmentManager().getFragments()) {
                bars.add(page.getView().findViewById(R.id.store_music_progressBar));
            }
            left.pause().stop().destroy();
        }
        waitFor("the left pages' failed fetches", () -> bars.stream().allMatch(bar -> bar.getVisibility() == View.GONE));
    }

    /**
     * Sends a down event at the child's visible centre and then a move 200 px to the left 50 ms
     * later, and returns whether the pager intercepts that move to take the drag.
     */
    private boolean pagerTakesDragFrom(View child) {
        android.graphics.Rect r = new android.graphics.Rect();
        child.getGlobalVisibleRect(r);
        long t = android.os.SystemClock.uptimeMillis();
        StoreActivity.viewPager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        return StoreActivity.viewPager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r.centerX() - 200, r.centerY(), 0));
    }

    @Test
    public void pagerLeavesADragOnTheNamedChildToIt() throws Exception {
        RecyclerView songs = loaded(open(0), R.id.storeGrid, 5);
        cell(songs, 0);
        // With setChildId naming the song grid, the pager leaves a drag that starts on it to the
        // grid; with 0 no child is named, and the pager takes the drag.
        StoreActivity.viewPager.setChildId(R.id.storeGrid);
        assertFalse(pagerTakesDragFrom(songs));
        StoreActivity.viewPager.setChildId(0);
        assertTrue(pagerTakesDragFrom(songs));
    }

    @Test
    public void longPressOnACoverCancelsTheDownloadOfItsOwnRow() throws Exception {
        RecyclerView songs = loaded(open(0), R.id.storeGrid, 5);
        // Two downloads run side by side, and the long press on the first row's cover must cancel
        // only that row's download.
        View first = cell(songs, 0), second = cell(songs, 1);
        first.findViewById(R.id.DownloadMusic).performClick();
        second.findViewById(R.id.DownloadMusic).performClick();
        first.findViewById(R.id.AlbumArtImageView).performLongClick();
        // Waits for the second row's song to be stored before checking the first, so by then the
        // first would have been stored too had the cancel missed it.
        waitFor("the second song", () -> db.checkMusicID("5e1a0c0000000000000c0002") == 1);
        assertEquals(-1, db.checkMusicID(SUNRISE));

        // The same check is repeated with two albums on the album tab.
        RecyclerView albums = loaded(open(1), R.id.storeGrid2, 2);
        first = cell(albums, 0);
        second = cell(albums, 1);
        first.findViewById(R.id.DownloadMusic).performClick();
        second.findViewById(R.id.DownloadMusic).performClick();
        first.findViewById(R.id.AlbumArtImageView).performLongClick();
        waitFor("the second album", () -> db.checkID("5e1a0c0000000000000b0002") == 1);
        assertEquals(-1, db.checkID(MORNING_LIGHT));
    }

    @Test
    public void newSearchShowsTheDownloadButtonOfARowNotOwned() throws Exception {
        // Rows for Sunrise and for an album with no songs mark both as owned before the first
        // search.
        com.pelrivo.pelrivo.Music music = new com.pelrivo.pelrivo.Music();
        music.setMusic_id(SUNRISE);
        db.addMusic(music);
        com.pelrivo.pelrivo.Album album = new com.pelrivo.pelrivo.Album();
        album.setAlbum_id(MORNING_LIGHT);
        album.setMusic_list_id(new java.util.ArrayList<>());
        db.addAlbum(album);
        org.robolectric.android.controller.ActivityController<SearchResultsActivity> search = Robolectric.buildActivity(
                SearchResultsActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra("query", "Selam")).setup();
        RecyclerView songs = search.get().findViewById(R.id.searchSongsGrid);
        RecyclerView albums = search.get().findViewById(R.id.searchAlbumsGrid);
        waitFor("her songs", () -> songs.getAdapter().getItemCount() == 3);
        // The first song and the first album of the first search are the owned ones, so their cart
        // buttons are hidden.
        assertEquals(View.INVISIBLE, cell(songs, 0).findViewById(R.id.DownloadMusic).getVisibility());
        assertEquals(View.INVISIBLE, cell(albums, 0).findViewById(R.id.DownloadMusic).getVisibility());

        // newIntent delivers the second search to the same activity, which keeps the same grids.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Dawit"));
        waitFor("his songs", () -> songs.getAdapter().getItemCount() == 2);
        // The rows of the new search are not owned, so the cart buttons must show again in the
        // grids that had them hidden.
        assertEquals(View.VISIBLE, cell(songs, 0).findViewById(R.id.DownloadMusic).getVisibility());
        assertEquals(View.VISIBLE, cell(albums, 0).findViewById(R.id.DownloadMusic).getVisibility());
    }
}
