package com.pelrivo.pelrivo.store;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.Store;
import com.pelrivo.pelrivo.utills.MySuggestionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pelrivo.pelrivo.store.StoreTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

    private boolean saved(Application app, String query) {
        Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions");
        try (Cursor cursor = app.getContentResolver().query(uri, null, "query = ?", new String[]{query}, null)) {
            return cursor != null && cursor.getCount() == 1;
        }
    }

    @Test
    public void storeSearchFromTheSearchBarShowsMatchingItemsAndSavesTheQuery() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        // YourMusic hands the store page its application context
        new Store().onSearchText(app, "rain");
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        assertEquals("rain", ((TextView) results.findViewById(R.id.searchQuery)).getText().toString());
        RecyclerView songs = results.findViewById(R.id.searchSongsGrid);
        RecyclerView albums = results.findViewById(R.id.searchAlbumsGrid);
        RecyclerView artists = results.findViewById(R.id.searchArtistsGrid);
        waitFor("the albums", () -> albums.getAdapter().getItemCount() == 1);
        assertEquals("City Rain", ((TextView) cell(albums, 0).findViewById(R.id.Title)).getText().toString());
        assertEquals(0, songs.getAdapter().getItemCount());
        assertEquals(0, artists.getAdapter().getItemCount());
        waitFor("the saved query", () -> saved(app, "rain"));
    }
}
