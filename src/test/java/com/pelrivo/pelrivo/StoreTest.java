/*
 * Tests the store tab of YourMusic, StoreActivity and SearchResultsActivity against the test
 * backend for a logged-in user. The grids load asynchronously, so each check waits for an exact
 * item count through the shared waitFor and cell helpers. Other tests pay for a song elsewhere and
 * check that opening the store tab reclaims its key into SQLite and queues its album art. The tab
 * must still stop its progress bars when it is destroyed before the answers arrive. The search
 * test checks the results screen and the saved suggestion.
 */
package com.pelrivo.pelrivo;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.pelrivo.store.LegacyStorageDownloadRequest;
import com.pelrivo.pelrivo.store.SearchResultsActivity;
import com.pelrivo.pelrivo.store.StoreActivity;
import com.pelrivo.pelrivo.utills.MySuggestionProvider;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;

import static com.pelrivo.pelrivo.store.StoreTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class StoreTest {

    @Before
    public void setUp() throws Exception {
        // Logs in through the support helper, which also sets uid for the payment calls.
        login();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0)
                .edit().putBoolean("is_fresh_install", false).commit();
        // Write permission to external storage is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private YourMusic openStoreTab() {
        // Tab 0 of YourMusic is the store page.
        YourMusic activity = Robolectric.buildActivity(YourMusic.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.yourMusicTabLayout)).getTabAt(0).select();
        return activity;
    }

    /**
     * Waits until the grid's adapter holds exactly count items, so a grid that overfills does not
     * pass.
     */
    private RecyclerView grid(View page, int id, int count) throws InterruptedException {
        RecyclerView grid = page.findViewById(id);
        waitFor(count + " items", () -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    @Test
    public void storePageListsTheCatalogueAndItsMoreButtonsOpenStoreActivityOnTheirTab() throws Exception {
        YourMusic activity = openStoreTab();
        View page = activity.myPagerAdapter.getItem(0).getView();
        // The singles grid holds four songs with Sunrise first.
        assertEquals("Sunrise", ((TextView) cell(grid(page, R.id.singleMusicGrid, 4), 0).findViewById(R.id.Title)).getText().toString());
        grid(page, R.id.albumGrid, 2);
        // the second artist has no cover of its own (harmonize_logo)
        RecyclerView artists = grid(page, R.id.artistGrid, 2);
        assertEquals("Dawit Mekonnen", ((TextView) cell(artists, 1).findViewById(R.id.Title)).getText().toString());

        int[] buttons = {R.id.btn_moreSingle, R.id.btn_moreAlbum, R.id.btn_moreArtist};
        for (int tab = 0; tab < 3; tab++) {
            page.findViewById(buttons[tab]).performClick();
            Intent more = shadowOf(activity).getNextStartedActivity();
            assertEquals(StoreActivity.class.getName(), more.getComponent().getClassName());
            // The three buttons open StoreActivity on tabs 0, 1 and 2 in order; -1 would mean the
            // tab extra was missing.
            assertEquals(tab, more.getIntExtra("tab", -1));
        }
    }

    @Test
    public void reclaimKeysAStoredSongPaidElsewhereAndFetchesItsArt() throws Exception {
        // The payment is accepted and made directly on the backend, so the app only learns of it
        // by reclaiming.
        TestBackend.get().acceptPayment(SUNRISE);
        call("/store/purchase/pay_amole", "code", "1234", "phone", "0", "recipt_ids", "[]", "item_id", SUNRISE,
                "ammount", "ETB. 10", "user_id", uid, "gift_phone", "");
        SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
        Music music = new Music();
        music.setMusic_id(SUNRISE);
        // The song is stored locally with only its id and no hash key, which is the case the store
        // tab reclaims.
        db.addMusic(music);

        openStoreTab();
        // The reclaimed key is expected to be 1.
        waitFor("the reclaimed key", () -> "1".equals(db.getMusicByID(SUNRISE).getHash_key()));
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        boolean art = false;
        // Request ids from 0 up to and including the count are tried, and the null check skips ids
        // that have no request.
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            art |= request != null && shadowOf(request).getUri().toString().endsWith("/album_arts/morning_light.jpg");
        }
        assertTrue(art);
    }

    private View leftStoreTab() {
        synchronized (TestBackend.get()) {   // the stand-in answers one call at a time: the calls wait until the tab is gone
            ActivityController<YourMusic> left = Robolectric.buildActivity(YourMusic.class).setup();
            ((TabLayout) left.get().findViewById(R.id.yourMusicTabLayout)).getTabAt(0).select();
            View page = left.get().myPagerAdapter.getItem(0).getView();
            // The activity is torn down while the backend still holds its calls, so they are
            // answered only after the tab is gone.
            left.pause().stop().destroy();
            return page;
        }
    }

    @Test
    public void storeTabLeftBeforeItsAnswersComeStillReclaimsAndStopsItsProgressBars() throws Exception {
        TestBackend.get().acceptPayment(SUNRISE);
        call("/store/purchase/pay_amole", "code", "1234", "phone", "0", "recipt_ids", "[]", "item_id", SUNRISE,
                "ammount", "ETB. 10", "user_id", uid, "gift_phone", "");
        leftStoreTab();
        SQLiteDBHelper db = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
        // The reclaim still completes after the tab was destroyed.
        waitFor("the reclaimed song", () -> "1".equals(db.getMusicByID(SUNRISE).getHash_key()));

        RuntimeEnvironment.getApplication().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0)
                .edit().putString("auth_token", "expired").commit();
        View page = leftStoreTab();
        int[] bars = {R.id.store_music_progressBar, R.id.store_album_progressBar, R.id.store_artist_progressBar};
        // Each of the three progress bars must be GONE after its fetch fails, even on the detached
        // page.
        waitFor("the failed fetches", () -> Arrays.stream(bars).allMatch(id -> page.findViewById(id).getVisibility() == View.GONE));
    }

    private boolean saved(String query) {
        // Asks the suggestions provider for rows whose query equals the text; a null cursor counts
        // as not saved, and exactly one row is required, so a duplicate fails.
        Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions");
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "query = ?", new String[]{query}, null)) {
            return cursor != null && cursor.getCount() == 1;
        }
    }

    @Test
    public void searchBarQueryOnTheStoreTabShowsTheMatchingItemsAndIsSaved() throws Exception {
        YourMusic activity = openStoreTab();
        ((SearchView) activity.findViewById(R.id.yourMusicSearchBar)).setQuery("rain", true);
        // The search is read from the application's started activities, because it was started
        // from the application context.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // started from the application context
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        assertEquals("rain", ((TextView) results.findViewById(R.id.searchQuery)).getText().toString());
        // Only the album City Rain matches, and the songs and artists grids stay empty.
        RecyclerView albums = grid(results.getWindow().getDecorView(), R.id.searchAlbumsGrid, 1);
        assertEquals("City Rain", ((TextView) cell(albums, 0).findViewById(R.id.Title)).getText().toString());
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.searchSongsGrid)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.searchArtistsGrid)).getAdapter().getItemCount());
        // The query is saved asynchronously, so the test waits for it.
        waitFor("the saved query", () -> saved("rain"));
    }
}
