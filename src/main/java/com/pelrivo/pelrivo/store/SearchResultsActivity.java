/*
 * Runs a store search for each ACTION_SEARCH intent, both on launch and again through onNewIntent.
 * A worker thread downloads the full song, album and artist catalogues one after another with the
 * stored Bearer token, parses them with parseMusic and parseAlbum, and keeps the entries whose
 * lowercased names contain the lowercased query. Only when all three downloads and parses succeed
 * are the three lists handed to the grid adapters on the UI thread. Any failure shows a single
 * toast and leaves the grids as they were.
 */
package com.pelrivo.pelrivo.store;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.MySuggestionProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.nikartm.support.ImageBadgeView;

/**
 * Store search (ACTION_SEARCH, the query in SearchManager.QUERY): the store's songs, albums and
 * artists whose names contain the query, and the songs and albums of the artists whose names do,
 * shown with the store's own adapters. The query is saved in the recent search suggestions.
 */
public class SearchResultsActivity extends AppCompatActivity {

    /**
     * Each of the three grids lays out this many columns.
     */
    private int columnCount = 2;
    private TextView queryView;
    private StoreMusicGridAdapter musicAdapter;
    private StoreAlbumGridAdapter albumAdapter;
    private StoreArtistGridAdapter artistAdapter;

    private String musicListUrl = Const.BASE_URL + "/store/music_list_music";
    private String albumListUrl = Const.BASE_URL + "/store/album_list";
    private String artistListUrl = Const.BASE_URL + "/store/artist_list_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        // The cart badge, set just below, shows YourMusic.count as it stands when the activity is
        // created and is not updated here afterwards.
        queryView = findViewById(R.id.searchQuery);
        ((ImageBadgeView) findViewById(R.id.cart)).setBadgeValue(YourMusic.count);

        RecyclerView musicGrid = findViewById(R.id.searchSongsGrid);
        RecyclerView albumGrid = findViewById(R.id.searchAlbumsGrid);
        RecyclerView artistGrid = findViewById(R.id.searchArtistsGrid);
        musicGrid.setLayoutManager(new GridLayoutManager(this, columnCount));
        albumGrid.setLayoutManager(new GridLayoutManager(this, columnCount));
        artistGrid.setLayoutManager(new GridLayoutManager(this, columnCount));
        // All three adapters start empty; search fills them through setGridData.
        musicAdapter = new StoreMusicGridAdapter(this, R.layout.store_item_music, new ArrayList<Music>());
        albumAdapter = new StoreAlbumGridAdapter(this, R.layout.store_item_album, new ArrayList<Album>());
        artistAdapter = new StoreArtistGridAdapter(this, R.layout.store_item_artist, new ArrayList<Artist>());
        musicGrid.setAdapter(musicAdapter);
        albumGrid.setAdapter(albumAdapter);
        artistGrid.setAdapter(artistAdapter);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest search, and the new query then runs against
        // the existing grids.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents with any other action leave the grids as they are.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Saved before the search runs, so the query enters the suggestions even when the
            // fetch fails.
            new SearchRecentSuggestions(this, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE)
                    .saveRecentQuery(query, null);
            queryView.setText(query);
            search(query);
        }
    }

    // the three catalogue calls, filtered on the names
    private void search(final String query) {
        SharedPreferences prefs = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        final String authToken = prefs.getString("auth_token", "un-Auth");
        // Lowercased with Locale.ROOT, as every name is, so matching ignores case and the device
        // locale; e.g. "LOVE" matches a title "Endless Love". An empty query is contained in every
        // name, so it lists everything.
        final String text = query.toLowerCase(Locale.ROOT);
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Results are gathered in local lists and passed to the adapters only after
                    // all three catalogues are processed.
                    final ArrayList<Music> musicList = new ArrayList<>();
                    final ArrayList<Album> albumList = new ArrayList<>();
                    final ArrayList<Artist> artistList = new ArrayList<>();
                    JSONArray songs = fetch(musicListUrl, authToken);
                    for (int i = 0; i < songs.length(); i++) {
                        Music music = parseMusic(songs.getJSONObject(i));
                        // A song matches on either its title or its artist's name.
                        if (music.getTitle().toLowerCase(Locale.ROOT).contains(text) || music.getArtist().toLowerCase(Locale.ROOT).contains(text)) {
                            musicList.add(music);
                        }
                    }
                    JSONArray albums = fetch(albumListUrl, authToken);
                    for (int i = 0; i < albums.length(); i++) {
                        Album album = parseAlbum(albums.getJSONObject(i));
                        if (album.getAlbum_name().toLowerCase(Locale.ROOT).contains(text) || album.getArtist().toLowerCase(Locale.ROOT).contains(text)) {
                            albumList.add(album);
                        }
                    }
                    JSONArray artists = fetch(artistListUrl, authToken);
                    for (int i = 0; i < artists.length(); i++) {
                        JSONObject object = artists.getJSONObject(i);
                        // Artists match on their name alone; a matching artist carries every one
                        // of its albums, each parsed in full.
                        if (object.getString("artist_name").toLowerCase(Locale.ROOT).contains(text)) {
                            Artist artist = new Artist();
                            ArrayList<Album> artistAlbums = new ArrayList<>();
                            JSONArray array = object.getJSONArray("albums");
                            for (int k = 0; k < array.length(); k++) {
                                artistAlbums.add(parseAlbum(array.getJSONObject(k)));
                            }
                            artist.setArtist_id(object.getString("_id"));
                            artist.setArtist_name(object.getString("artist_name"));
                            artist.setCover_image(artUrl(object.getString("cover_image")));
                            artist.setAlbums(artistAlbums);
                            artistList.add(artist);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            musicAdapter.setGridData(musicList);
                            albumAdapter.setGridData(albumList);
                            artistAdapter.setGridData(artistList);
                        }
                    });
                } catch (Exception e) {
                    Log.d("error_test", "" + e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SearchResultsActivity.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Plain GET with the Bearer token; a non-200 status is turned into an IOException so that
     * search aborts and shows its failure toast.
     */
    private JSONArray fetch(String url, String authToken) throws IOException, JSONException {
        Request request = new Request.Builder().url(url).addHeader("Authorization", "Bearer " + authToken).build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (response.code() != 200) {
            throw new IOException("HTTP " + response.code());
        }
        return new JSONArray(response.body().string());
    }

    /**
     * Turns a stored art name into a full URL, e.g. "cover1" gives BASE_URL +
     * "/album_arts/cover1.jpg"; the name "harmonize_logo" maps to an empty string instead.
     */
    private String artUrl(String name) {
        return !name.equals("harmonize_logo") ? Const.BASE_URL + "/album_arts/" + name + ".jpg" : "";
    }

    /**
     * Every key is required: a missing one throws JSONException and fails the whole search. The
     * price is the first entry of music_price with an "ETB. " prefix, e.g. [15] gives "ETB. 15".
     */
    private Music parseMusic(JSONObject object) throws JSONException {
        Music music = new Music();
        music.setMusic_id(object.getString("_id"));
        music.setTitle(object.getString("music_title"));
        music.setAlbum(object.getJSONObject("album").getString("album_name"));
        music.setArtist(object.getJSONObject("artist").getString("artist_name"));
        music.setTrack_no(object.getString("track_no"));
        music.setGenre(object.getString("genre"));
        music.setRelease_year(object.getString("release_year"));
        music.setAlbum_art(artUrl(object.getString("album_art")));
        music.setFile_size(object.getString("file_size"));
        music.setPrice("ETB. " + object.getJSONArray("music_price").get(0).toString());
        music.setFile_name(object.getString("file_name"));
        music.setLyrics(object.getString("lyrics"));
        music.setMusicDuration(object.getString("duration"));
        return music;
    }

    /**
     * Each song in music_list goes through parseMusic, so one bad song fails the album; the album
     * price takes the first album_price entry, prefixed the same way as song prices.
     */
    private Album parseAlbum(JSONObject object) throws JSONException {
        Album album = new Album();
        ArrayList<Music> musicList = new ArrayList<>();
        JSONArray array = object.getJSONArray("music_list");
        for (int i = 0; i < array.length(); i++) {
            musicList.add(parseMusic(array.getJSONObject(i)));
        }
        album.setAlbum_id(object.getString("_id"));
        album.setAlbum_name(object.getString("album_name"));
        album.setArtist(object.getJSONObject("artist").getString("artist_name"));
        album.setRelease_year(object.getString("release_year"));
        album.setFile_size(object.getString("file_size"));
        album.setAlbum_price("ETB. " + object.getJSONArray("album_price").get(0).toString());
        album.setAlbum_art(artUrl(object.getString("album_art")));
        album.setMusic_list(musicList);
        return album;
    }
}
