/*
 * Shows store rows of music and albums in horizontal grids, after first syncing the user's past
 * purchases into the local SQLite database. onViewCreated binds four grids to adapters built over
 * field lists, then loadPurchases posts a reclaim request from a plain background thread. Each of
 * that request's three outcomes (success, other status, exception) starts two AsyncTasks that
 * fetch the music list and the album list. Each task fills the shared lists through parseItems on
 * its background thread and hands them to the adapters in onPostExecute. A 403 from either list
 * fetch clears the "is_auth" flag and opens the login screen. Pull-to-refresh recreates the host
 * activity after one second.
 */
package com.pelrivo.pelrivo;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelrivo.pelrivo.login_signup.LoginActivity;
import com.pelrivo.pelrivo.store.SearchResultsActivity;
import com.pelrivo.pelrivo.store.StoreHorizontalGridAdapter;
import com.pelrivo.pelrivo.store.StoreHorizontalGridAdapterAlbum;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements YourMusic.FragmentLifecycle so the host can forward search text and resume events to
 * this page.
 */
public class Store_old extends Fragment implements YourMusic.FragmentLifecycle {
    /**
     * Read from preferences in onViewCreated, defaulting to "un-Auth" when no token is stored, and
     * sent as the bearer header by both list tasks. Because it is static, its value is shared by
     * every instance of this class.
     */
    public static String authToken = "";
    /**
     * The top single and top album grids both show the music list, the wishlist grid shows albums,
     * and the gospel grid is bound to its own list.
     */
    private HorizontalGridView topSingleGrid;
    private HorizontalGridView topAlbumGrid;
    private HorizontalGridView wishlistGrid;
    private HorizontalGridView gospelGrid;
    private ProgressBar topSingleProgress;
    private ProgressBar topAlbumProgress;
    private ProgressBar wishlistProgress;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Each adapter is built over the matching list below and is handed the filled list again
     * through setGridData once its task finishes.
     */
    private StoreHorizontalGridAdapter topAlbumAdapter;
    private StoreHorizontalGridAdapter topSingleAdapter;
    private StoreHorizontalGridAdapterAlbum wishlistAdapter;
    private StoreHorizontalGridAdapter gospelAdapter;

    /**
     * Both top lists receive every item parsed from a category 1 response.
     */
    private ArrayList<Music> topAlbumMusic;
    private ArrayList<Music> topSingleMusic;
    /**
     * Holds the albums parsed from a category 2 response. Each album carries its own track list.
     */
    private ArrayList<Album> albumList;
    private ArrayList<Music> gospelMusic;


    /**
     * The two list endpoints are fetched with GET. The reclaim endpoint is called with a form
     * POST. All three are built on Const.BASE_URL.
     */
    private String musicListUrl = Const.BASE_URL + "/store/music_list_music";
    private String albumListUrl = Const.BASE_URL + "/store/album_list";
    private String reclaimPurchaseUrl = Const.BASE_URL + "/store/purchase/reclaim_purchase";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_store, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens SearchResultsActivity with the text as the "query" extra and ACTION_SEARCH as the
     * action. charSequence must be non-null because toString is called on it.
     */
    @Override
    public void onSearchText(Context context, CharSequence charSequence){
        Log.d("error_test", "onSearchText: a "+charSequence);
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        Log.d("error_test", "onSearchText: "+charSequence);
        // The activity is started through the context passed in rather than this fragment, so the
        // search works with whatever context the host supplies.
        Intent intent = new Intent(context,SearchResultsActivity.class);
        intent.putExtra("query",charSequence.toString());
        intent.setAction(Intent.ACTION_SEARCH);
        context.startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same preferences file that loadPurchases and the 403 handlers use. The token read here
        // feeds the static field used by both list tasks.
        SharedPreferences preferences = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        authToken = preferences.getString("auth_token", "un-Auth");
        // Views are looked up through the activity, not through the view argument, so these IDs
        // are resolved across the whole activity hierarchy.
        swipeRefresh = getActivity().findViewById(R.id.swiperefresh);

        // A refresh waits 1000 ms and then recreates the activity. That rebuilds this fragment and
        // reruns the whole purchase-sync and fetch chain instead of reloading the lists in place.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers the fragment being detached during the one-second
                        // delay.
                        if (getActivity() != null) getActivity().recreate();
                    }
                },1000);

            }
        });
        // The lists are created before the adapters so that the adapters, parseItems and
        // setGridData all work on these same list objects.
        topAlbumMusic = new ArrayList<>();
        topSingleMusic = new ArrayList<>();
        albumList = new ArrayList<>();
        gospelMusic = new ArrayList<>();
        topSingleProgress = getActivity().findViewById(R.id.store_top_single_progressBar);
        topAlbumProgress = getActivity().findViewById(R.id.store_top_album_progressBar);
        wishlistProgress = getActivity().findViewById(R.id.store_wishlist_progressBar);
        ProgressBar gospelProgress = getActivity().findViewById(R.id.store_gospel_progressBar);
        topAlbumGrid = getActivity().findViewById(R.id.store_top_album);
        topSingleGrid = getActivity().findViewById(R.id.store_top_single);
        wishlistGrid = getActivity().findViewById(R.id.wishlist);
        gospelGrid = getActivity().findViewById(R.id.gospel);


        // Both top rows use the same item layout and the same adapter class, differing only in the
        // list they show.
        topAlbumAdapter = new StoreHorizontalGridAdapter(getContext(), R.layout.store_new_single_item, topAlbumMusic);
        topSingleAdapter = new StoreHorizontalGridAdapter(getContext(), R.layout.store_new_single_item, topSingleMusic);
        // The wishlist uses the album adapter because its data comes from the album endpoint.
        wishlistAdapter = new StoreHorizontalGridAdapterAlbum(getContext(), R.layout.store_new_single_item, albumList);
        gospelAdapter = new StoreHorizontalGridAdapter(getContext(), R.layout.store_new_single_item, gospelMusic);

        topAlbumGrid.setAdapter(topAlbumAdapter);
        topSingleGrid.setAdapter(topSingleAdapter);
        wishlistGrid.setAdapter(wishlistAdapter);
        gospelGrid.setAdapter(gospelAdapter);

        // Starts the chain: the purchase sync runs first and then launches both list tasks. The
        // progress bars made visible here are hidden again in each task's onPostExecute.
        loadPurchases();
        topSingleProgress.setVisibility(View.VISIBLE);
        topAlbumProgress.setVisibility(View.VISIBLE);
        wishlistProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Joins all lines without separators, so line breaks disappear. For example, "[{" and "}]" on
     * two lines become "[{}]". This is harmless for JSON, where newlines are only whitespace. The
     * stream is closed after the last line is read.
     */
    String readStream(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String content = "";
        while ((line = r.readLine()) != null) {
            content = content + line;
        }
        if (is != null) {
            is.close();
        }
        return content;
    }

    /**
     * Category 1 parses a JSON array of tracks into both top lists. Any other category parses an
     * array of albums, each with a nested "music_list", into albumList. A JSONException stops
     * parsing at the failing element, leaves the items added before it in the lists, and is only
     * printed. This runs on the AsyncTask background thread.
     */
    private void parseItems(String jsonBody, int category) {
        if (category == 1) {
            try {
                JSONArray jsonArray = new JSONArray(jsonBody);

                for (int i = 0; i < jsonArray.length(); i++) {
                    Music musicItem = new Music();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("_id");
                    String title = object.getString("music_title");
                    JSONObject object1 = object.getJSONObject("album");
                    String album = object1.getString("album_name");
                    object1 = object.getJSONObject("artist");
                    String artist = object1.getString("artist_name");
                    String track = object.getString("track_no");
                    String genre = object.getString("genre");
                    String year = object.getString("release_year");
                    String size = object.getString("file_size");
                    // The price is the first entry of "music_price" behind a fixed label. For
                    // example, [25, 30] gives "ETB. 25".
                    String price = "ETB. " + object.getJSONArray("music_price").get(0).toString();
                    String fileName = object.getString("file_name");
                    String lyrics = object.getString("lyrics");
                    String duration = object.getString("duration");
                    String art = object.getString("album_art");
                    // When the art name equals the one reserved name compared here, the art
                    // becomes "". Otherwise it becomes a URL. For example, "abc" gives BASE_URL +
                    // "/album_arts/abc.jpg". An empty art value is what later code checks to skip
                    // cover downloads.
                    art = (!"harmonize_logo".equals(art)) ? Const.BASE_URL + "/album_arts/" + object.getString("album_art") + ".jpg" : "";

                    musicItem.setMusic_id(id);
                    musicItem.setTitle(title);
                    musicItem.setAlbum(album);
                    musicItem.setArtist(artist);
                    musicItem.setTrack_no(track);
                    musicItem.setGenre(genre);
                    musicItem.setRelease_year(year);
                    musicItem.setAlbum_art(art);
                    musicItem.setFile_size(size);
                    musicItem.setPrice(price);
                    musicItem.setFile_name(fileName);
                    musicItem.setLyrics(lyrics);
                    musicItem.setMusicDuration(duration);

                    // The same object goes into both lists, so changing an item in one row also
                    // changes it in the other.
                    topAlbumMusic.add(musicItem);
                    topSingleMusic.add(musicItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Album branch. Each array element is an album whose "music_list" holds full track
            // objects in the same shape as category 1.
            try {
                JSONArray jsonArray = new JSONArray(jsonBody);

                for (int i = 0; i < jsonArray.length(); i++) {
                    Album albumItem = new Album();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("_id");
                    String album = object.getString("album_name");
                    String year = object.getString("release_year");
                    String size = object.getString("file_size");
                    JSONObject object1 = object.getJSONObject("artist");
                    String artist = object1.getString("artist_name");
                    // The album price takes the first entry of "album_price" with the same label
                    // as track prices.
                    String price = "ETB. " + object.getJSONArray("album_price").get(0).toString();
                    String art = object.getString("album_art");
                    art = (!"harmonize_logo".equals(art)) ? Const.BASE_URL + "/album_arts/" + object.getString("album_art") + ".jpg" : "";

                    ArrayList<Music> musicList = new ArrayList<>();
                    JSONArray musics = object.getJSONArray("music_list");

                    // Nested tracks are parsed exactly like category 1 items, but they are kept
                    // only inside their album, not in the top lists.
                    for (int j = 0; j < musics.length(); j++) {
                        Music music = new Music();
                        JSONObject object2 = musics.getJSONObject(j);
                        String id2 = object2.getString("_id");
                        String title = object2.getString("music_title");
                        JSONObject object3 = object2.getJSONObject("album");
                        String album2 = object3.getString("album_name");
                        object3 = object2.getJSONObject("artist");
                        String artist2 = object3.getString("artist_name");
                        String track = object2.getString("track_no");
                        String genre = object2.getString("genre");
                        String year2 = object2.getString("release_year");
                        String size2 = object2.getString("file_size");
                        String price2 = "ETB. " + object2.getJSONArray("music_price").get(0).toString();
                        String fileName = object2.getString("file_name");
                        String lyrics = object2.getString("lyrics");
                        String duration = object2.getString("duration");
                        String art2 = object2.getString("album_art");
                        art2 = (!"harmonize_logo".equals(art2)) ? Const.BASE_URL + "/album_arts/" + object2.getString("album_art") + ".jpg" : "";

                        music.setMusic_id(id2);
                        music.setTitle(title);
                        music.setAlbum(album2);
                        music.setArtist(artist2);
                        music.setTrack_no(track);
                        music.setGenre(genre);
                        music.setRelease_year(year2);
                        music.setAlbum_art(art2);
                        music.setFile_size(size2);
                        music.setPrice(price2);
                        music.setFile_name(fileName);
                        music.setLyrics(lyrics);
                        music.setMusicDuration(duration);

                        musicList.add(music);
                    }

                    albumItem.setAlbum_id(id);
                    albumItem.setAlbum_name(album);
                    albumItem.setArtist(artist);
                    albumItem.setRelease_year(year);
                    albumItem.setFile_size(size);
                    albumItem.setAlbum_price(price);
                    albumItem.setAlbum_art(art);
                    // The album keeps the parsed Music objects themselves. The id-only list used
                    // by the purchase sync is set elsewhere.
                    albumItem.setMusic_list(musicList);

                    albumList.add(albumItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Intentionally empty: resuming this page triggers no reload, and data is refreshed only by
     * recreation.
     */
    @Override
    public void onResumeFragment(Context context, View view) {
    }

    /**
     * Shows an indefinite snackbar, then on a new thread posts the user id to the reclaim endpoint
     * with the stored bearer token. On a 200 response it syncs each purchase into SQLite on the
     * main thread. Every outcome ends by dismissing the snackbar and starting both list tasks.
     */
    private void loadPurchases() {
        // LENGTH_INDEFINITE keeps the message up until one of the three outcome paths dismisses
        // it.
        final Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "Retriving Your Purchase Please Wait...", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        final SharedPreferences preferences = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
        SharedPreferences.Editor editor;
        editor = preferences.edit();
        // "UID" falls back to "un-Auth" when the user id is missing, and that value is still sent.
        final String userId = preferences.getString("UID", "un-Auth");
        final Context context = getActivity().getApplicationContext(); // still there if the page is left before the answer comes

        // Created on the thread that calls loadPurchases (the main thread from onViewCreated), so
        // the Runnables posted to it run on that thread and can touch views.
        final Handler codeHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody request = new FormBody.Builder()
                            .add("user_id", userId)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    // Reads the token again from preferences instead of the static field, so this
                    // request uses whatever is stored at the time it is made.
                    String authToken = preferences.getString("auth_token", "un-Auth");
                    Request request1 = new Request.Builder()
                            .url(reclaimPurchaseUrl)
                            .addHeader("Authorization", "Bearer " + authToken)
                            .post(request).build();
                    Response response = client.newCall(request1).execute();

                    // The body is parsed as a JSON array before the status is checked. A body that
                    // is not an array throws and goes to the outer catch, whatever the status
                    // code.
                    final JSONArray array = new JSONArray(response.body().string());

                    if (response.code() == 200) {
                        codeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();

                                // The list fetches are started before the purchase loop. They run
                                // in the background while the loop below writes to the database on
                                // the main thread.
                                new AsyncHttpTask().execute(musicListUrl);
                                new AsyncHttpTask2().execute(albumListUrl);
                                // Each element is expected to hold "purchased_item", with a
                                // "purchase_type" of "Music" or "Album" and an "item_id" object
                                // carrying the full item. Other types match no case and are
                                // skipped.
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject object = array.getJSONObject(i);
                                        JSONObject data = object.getJSONObject("purchased_item");
                                        String type = data.getString("purchase_type");
                                        Log.d("error_test", "run: type -" + type);
                                        // A fresh helper is created for every purchase record,
                                        // built on the application context captured above.
                                        SQLiteDBHelper helper = new SQLiteDBHelper(context);
                                        switch (type) {
                                            case "Music":
                                                // getMusicByID must return an object even when
                                                // nothing is found, because it is dereferenced at
                                                // once. A null id there is what sends a record to
                                                // the insert branch.
                                                Music music1 = helper.getMusicByID(data.getJSONObject("item_id").getString("_id"));
                                                String id = music1.getMusic_id();
                                                // The record exists locally with an empty hash key,
                                                // so it is marked with updateMusic(id, "1"). Its art
                                                // URL is rebuilt from the server data, and the cover
                                                // is fetched if it is not already on disk.
                                                if (id != null && id.equals(data.getJSONObject("item_id").getString("_id")) && (music1.getHash_key() == null || music1.getHash_key().equals(""))) {
                                                    helper.updateMusic(id, "1");
                                                    String art = data.getJSONObject("item_id").getString("album_art");
                                                    music1.setAlbum_art(!art.equals("harmonize_logo") ? Const.BASE_URL + "/album_arts/" + art + ".jpg" : "");
                                                    // Covers are cached as <external
                                                    // storage>/Pelrivo/album_art/<music id>.jpg. The
                                                    // download is skipped when the art URL is empty or
                                                    // the file already exists.
                                                    File album_art = new File(Environment.getExternalStorageDirectory() + "/Pelrivo/album_art/" + music1.getMusic_id() + ".jpg");
                                                    if (!music1.getAlbum_art().equals("") && !album_art.exists()) {
                                                        SaveImage image = new SaveImage(context, music1.getMusic_id(), music1.getAlbum_art());
                                                        image.downloadImage();
                                                    }
                                                    continue;
                                                }
                                                else if (id != null && id.equals(data.getJSONObject("item_id").getString("_id")) && music1.getHash_key() != null && !music1.getHash_key().equals("")) {
                                                    continue;
                                                }
                                                else {
                                                    // The track is not stored locally: it is built from
                                                    // the server copy in the same way parseItems does,
                                                    // then inserted.
                                                    Music musicItem = new Music();
                                                    JSONObject object1 = data.getJSONObject("item_id");
                                                    String id2 = object1.getString("_id");
                                                    String title = object1.getString("music_title");
                                                    JSONObject object3 = object1.getJSONObject("album");
                                                    String album2 = object3.getString("album_name");
                                                    object3 = object1.getJSONObject("artist");
                                                    String artist2 = object3.getString("artist_name");
                                                    String track = object1.getString("track_no");
                                                    String genre = object1.getString("genre");
                                                    String year2 = object1.getString("release_year");
                                                    String size2 = object1.getString("file_size");
                                                    String price2 = "ETB. " + object1.getJSONArray("music_price").get(0).toString();
                                                    String fileName = object1.getString("file_name");
                                                    String lyrics = object1.getString("lyrics");
                                                    String duration = object1.getString("duration");
                                                    String art2 = object1.getString("album_art");
                                                    art2 = (!"harmonize_logo".equals(art2)) ? Const.BASE_URL + "/album_arts/" + object1.getString("album_art") + ".jpg" : "";

                                                    musicItem.setMusic_id(id2);
                                                    musicItem.setTitle(title);
                                                    musicItem.setAlbum(album2);
                                                    musicItem.setArtist(artist2);
                                                    musicItem.setTrack_no(track);
                                                    musicItem.setGenre(genre);
                                                    musicItem.setRelease_year(year2);
                                                    musicItem.setAlbum_art(art2);
                                                    musicItem.setFile_size(size2);
                                                    musicItem.setPrice(price2);
                                                    musicItem.setFile_name(fileName);
                                                    musicItem.setLyrics(lyrics);
                                                    musicItem.setMusicDuration(duration);
                                                    // Setting the hash key to "1" marks the track as
                                                    // purchased, so the next sync takes the "already has
                                                    // a hash key" branch and leaves it alone.
                                                    musicItem.setHash_key("1");

                                                    helper.addMusic(musicItem);
                                                    File album_art = new File(Environment.getExternalStorageDirectory() + "/Pelrivo/album_art/" + id2 + ".jpg");
                                                    if (!art2.equals("") && !album_art.exists()) {
                                                        SaveImage image = new SaveImage(context, id2, art2);
                                                        image.downloadImage();
                                                    }
                                                }
                                                break;
                                            case "Album":
                                                // Same three-way decision as for tracks, keyed on
                                                // the album's id and hash key. getAlbumByID must
                                                // also return a non-null object.
                                                Album alb = helper.getAlbumByID(data.getJSONObject("item_id").getString("_id"));
                                                String id3 = alb.getAlbum_id();
                                                Log.d("error_test", "run: case -  id  " + id3 + " " + data.getJSONObject("item_id").getString("_id"));
                                                if (id3 != null && id3.equals(data.getJSONObject("item_id").getString("_id")) && (alb.getHash_key() == null || alb.getHash_key().equals(""))) {
                                                    Log.d("error_test", "run: case - update album" + alb.getAlbum_id() + " " + alb.getHash_key());

                                                    // Marks every track id stored with the album as
                                                    // purchased. The id list comes from setMusic_list_id
                                                    // in the insert branch below.
                                                    Album albumItem = helper.getAlbumByID(data.getJSONObject("item_id").getString("_id"));
                                                    ArrayList<String> list = albumItem.getMusic_list_id();
                                                    for (String item : list) {
                                                        helper.updateMusic(item, "1");
                                                    }
                                                    continue;
                                                }
                                                else if (id3 != null && id3.equals(data.getJSONObject("item_id").getString("_id")) && alb.getHash_key() != null && !alb.getHash_key().equals("")) {
                                                    Log.d("error_test", "run: case - nothing" + alb.getAlbum_id() + " " + alb.getHash_key());
                                                    continue;
                                                }
                                                else {
                                                    Log.d("error_test", "run: case - add album" + alb.getAlbum_id() + " " + alb.getHash_key());
                                                    // Builds the album from the server copy. This branch
                                                    // sets the id, track list, track id list and hash
                                                    // key before storing it.
                                                    Album album = new Album();
                                                    JSONObject object2 = data.getJSONObject("item_id");

                                                    String id4 = object2.getString("_id");
                                                    ArrayList<Music> musicList = new ArrayList<>();
                                                    JSONArray musics = object2.getJSONArray("music_list");
                                                    Log.d("error_test", "run: data 0 " + userId);
                                                    // Each nested track gets hash key "1" before being
                                                    // stored, so it counts as purchased by itself as
                                                    // well as through the album.
                                                    for (int j = 0; j < musics.length(); j++) {
                                                        Music music = new Music();
                                                        JSONObject object3 = musics.getJSONObject(j);
                                                        String id2 = object3.getString("_id");
                                                        String title = object3.getString("music_title");
                                                        JSONObject object4 = object3.getJSONObject("album");
                                                        String album2 = object4.getString("album_name");
                                                        object4 = object3.getJSONObject("artist");
                                                        String artist2 = object4.getString("artist_name");
                                                        String track = object3.getString("track_no");
                                                        String genre = object3.getString("genre");
                                                        String year2 = object3.getString("release_year");
                                                        String size2 = object3.getString("file_size");
                                                        String price2 = "ETB. " + object3.getJSONArray("music_price").get(0).toString();
                                                        String fileName = object3.getString("file_name");
                                                        String lyrics = object3.getString("lyrics");
                                                        String duration = object3.getString("duration");
                                                        String art2 = object3.getString("album_art");
                                                        art2 = (!"harmonize_logo".equals(art2)) ? Const.BASE_URL + "/album_arts/" + object3.getString("album_art") + ".jpg" : "";

                                                        music.setMusic_id(id2);
                                                        music.setTitle(title);
                                                        music.setAlbum(album2);
                                                        music.setArtist(artist2);
                                                        music.setTrack_no(track);
                                                        music.setGenre(genre);
                                                        music.setRelease_year(year2);
                                                        music.setAlbum_art(art2);
                                                        music.setFile_size(size2);
                                                        music.setPrice(price2);
                                                        music.setFile_name(fileName);
                                                        music.setLyrics(lyrics);
                                                        music.setMusicDuration(duration);
                                                        music.setHash_key("1");

                                                        musicList.add(music);
                                                        Log.d("error_test", "data1 - " + id2 + " " + title);
                                                    }

                                                    album.setAlbum_id(id4);
                                                    album.setMusic_list(musicList);
                                                    album.setHash_key("1");

                                                    Log.d("error_test", "data2 - " + album.getAlbum_id() + " " + album.getHash_key());

                                                    // Collects the track ids in order while inserting
                                                    // each track and fetching any missing cover. This
                                                    // list is what the update branch above iterates.
                                                    ArrayList<String> list = new ArrayList<>();
                                                    for (Music item : album.getMusic_list()) {
                                                        Log.d("error_test", "add: " + item.getTitle());
                                                        helper.addMusic(item);
                                                        File fir = new File(Environment.getExternalStorageDirectory() + "/Pelrivo/album_art/" + item.getMusic_id() + ".jpg");
                                                        if (!item.getAlbum_art().equals("") && !fir.exists()){
                                                            SaveImage image = new SaveImage(context,item.getMusic_id(),item.getAlbum_art());
                                                            image.downloadImage();
                                                        }
                                                        list.add(item.getMusic_id());
                                                    }

                                                    album.setMusic_list_id(list);
                                                    // addAlbum is called inside the log statement, so
                                                    // the insert and the logging of its return value
                                                    // happen in the same line.
                                                    Log.d("error_test", "run: " + helper.addAlbum(album));
                                                }
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        // A malformed record skips only that record. The loop
                                        // moves on to the next purchase.
                                        Log.d("error_test", e.getLocalizedMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        // A non-200 status syncs nothing. It only clears the snackbar and starts
                        // the list fetches.
                        codeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();
                                new AsyncHttpTask().execute(musicListUrl);
                                new AsyncHttpTask2().execute(albumListUrl);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Reached on network failure, a body that is not a JSON array, or any other
                    // exception. This path runs on the background thread, not through codeHandler.
                    Log.d("error_test", e.getLocalizedMessage());
                    snackbar.dismiss();
                    new AsyncHttpTask().execute(musicListUrl);
                    new AsyncHttpTask2().execute(albumListUrl);
                }
            }
        }).start();
    }

    /**
     * Callback contract through which a host can receive a Uri from this page.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the music list from params[0] with the bearer header. A 200 fills both top lists
     * through parseItems category 1 and returns 1. A 403 signs the user out. Any other status or
     * exception returns 0.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0])
                        .addHeader("Authorization", "Bearer " + authToken)
                        .build();

                Response response = client.newCall(request).execute();
                int statusCode = response.code();
                if (statusCode == 200) {
                    // Parsing happens here on the background thread, so the lists are filled
                    // before onPostExecute hands them to the adapters.
                    String answer = readStream(response.body().byteStream());
                    parseItems(answer, 1);
                    result = 1; // Successful
                } else if (statusCode == 403) {
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                    // Toasts, preferences and starting an activity must happen on the UI thread.
                    // They also need the fragment to still be attached when this runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!", Toast.LENGTH_SHORT).show();
                    SharedPreferences preferences = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();
                    // Setting "is_auth" to false records that the session ended. Login is then
                    // shown on top.
                    editor.putBoolean("is_auth", false);
                    editor.apply();
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                        }
                    });
                } else {
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                }

            } catch (Exception e) {
                Log.d("error_test", e.getLocalizedMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            //Download complete. Lets update UI

            if (result == 1) {
                topAlbumAdapter.setGridData(topAlbumMusic);
                topSingleAdapter.setGridData(topSingleMusic);
            } else if (getContext() != null) {
                Toast.makeText(getContext(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
            // The top progress bars are hidden whether the fetch succeeded or not.
            topSingleProgress.setVisibility(View.GONE);
            topAlbumProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as AsyncHttpTask, but it parses albums (category 2) into albumList and drives only
     * the wishlist row.
     */
    public class AsyncHttpTask2 extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0])
                        .addHeader("Authorization", "Bearer " + authToken)
                        .build();
                Response response = client.newCall(request).execute();
                int statusCode = response.code();
                if (statusCode == 200) {
                    String answer = readStream(response.body().byteStream());
                    // Category 2 sends the body to the album branch of parseItems.
                    parseItems(answer, 2);
                    result = 1; // Successful
                } else if (statusCode == 403) {
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                    // Same sign-out path as the music task: a toast, "is_auth" set to false, then
                    // LoginActivity.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!", Toast.LENGTH_SHORT).show();
                    SharedPreferences preferences = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    editor = preferences.edit();
                    editor.putBoolean("is_auth", false);
                    editor.apply();
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                        }
                    });
                } else {
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                }
            } catch (Exception e) {
                Log.d("error_test", e.getLocalizedMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            //Download complete. Lets update UI

            if (result == 1) {
                wishlistAdapter.setGridData(albumList);
            } else if (getContext() != null) {
                Toast.makeText(getContext(), "Failed to fetch the data!", Toast.LENGTH_SHORT).show();
            }
            // The wishlist progress bar is hidden on both success and failure.
            wishlistProgress.setVisibility(View.GONE);
        }
    }
}
