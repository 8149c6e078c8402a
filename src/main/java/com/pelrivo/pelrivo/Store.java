/*
 * Shows the store tab with three two-column grids of singles, albums and artists loaded from the
 * server. When the view is created it reads the saved auth token, wires the "more" buttons and
 * pull-to-refresh, and calls reclaimPurchases. That method runs on a worker thread and POSTs the
 * user id to the reclaim endpoint. On a 200 reply it writes purchased albums and tracks into the
 * local SQLite database and downloads missing cover images. Every outcome of the reclaim call
 * starts the three list fetches. Each fetch task parses its JSON into one shared list, then hands
 * that list to its grid adapter on the UI thread; a 403 reply sends the user to login.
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelrivo.pelrivo.login_signup.LoginActivity;
import com.pelrivo.pelrivo.store.Artist;
import com.pelrivo.pelrivo.store.SearchResultsActivity;
import com.pelrivo.pelrivo.store.StoreActivity;
import com.pelrivo.pelrivo.store.StoreAlbumGridAdapter;
import com.pelrivo.pelrivo.store.StoreArtistGridAdapter;
import com.pelrivo.pelrivo.store.StoreMusicGridAdapter;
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
 * Implements YourMusic.FragmentLifecycle so the host can forward search text (onSearchText) and
 * resume events (onResumeFragment) to this tab.
 */
public class Store extends Fragment implements YourMusic.FragmentLifecycle{
    /**
     * One column count is used by all three grid layout managers, so each grid shows two items per
     * row.
     */
    private int columnCount = 2;
    private RecyclerView musicGrid, albumGrid, artistGrid;
    private StoreMusicGridAdapter musicAdapter;
    private StoreAlbumGridAdapter albumAdapter;
    private StoreArtistGridAdapter artistAdapter;
    /**
     * Each bar is made visible in onViewCreated and hidden only by its own task's onPostExecute,
     * on success and on failure alike.
     */
    private ProgressBar musicProgress, albumProgress, artistProgress;
    /**
     * Pull-to-refresh does not refetch in place; its listener recreates the whole host activity.
     */
    private SwipeRefreshLayout refreshLayout;


    /**
     * Each button opens StoreActivity; they differ only in the "tab" extra they pass.
     */
    private Button moreSingleButton,moreAlbumButton,moreArtistButton;


    /**
     * Filled by parseResponse category 1 with at most four tracks, then passed to
     * musicAdapter.setGridData once AsyncHttpTask succeeds.
     */
    private ArrayList<Music> musicList;
    /**
     * Filled by parseResponse category 2; each album carries its own nested track list.
     */
    private ArrayList<Album> albumList;
    /**
     * Filled by parseResponse with any category other than 1 or 2 (this class passes 3); each
     * artist holds albums, and each album holds tracks.
     */
    private ArrayList<Artist> artistList;



    /**
     * GET endpoints for the three grids; each is passed as params[0] to the matching
     * AsyncHttpTask, AsyncHttpTask2 or AsyncHttpTask3.
     */
    private String musicListUrl = Const.BASE_URL + "/store/music_list_music";
    private String albumListUrl = Const.BASE_URL + "/store/album_list";
    private String artistListUrl = Const.BASE_URL + "/store/artist_list_detail";
    /**
     * POST endpoint that takes a form field user_id and answers with a JSON array of the user's
     * purchases.
     */
    private String reclaimPurchaseUrl = Const.BASE_URL + "/store/purchase/reclaim_purchase";

    /**
     * Static, so every Store instance shares it. Set in onViewCreated from preferences, with the
     * fallback "un-Auth" when no token is saved. The three fetch tasks read it for their Bearer
     * header, so onViewCreated must run before any of them starts.
     */
    public static String authToken = "";

    public Store() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout; all view lookups and data loading wait for onViewCreated, when the
     * inflated views exist.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.activity_store, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Turns search text into a search screen: an ACTION_SEARCH intent carries the query under
     * SearchManager.QUERY to SearchResultsActivity.
     */
    @Override
    public void onSearchText(Context context, CharSequence query){
        Log.d("error_test", "onSearchText: a "+query);
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        Log.d("error_test", "onSearchText: "+query);
        Intent searchIntent = new Intent(context, SearchResultsActivity.class);
        // toString is needed because the extra must be a String, while the query arrives as a
        // CharSequence; a null query throws here.
        searchIntent.putExtra(SearchManager.QUERY, query.toString());
        searchIntent.setAction(Intent.ACTION_SEARCH);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
        // is not an Activity, and the caller may pass such a context.
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(searchIntent);
    }

    /**
     * Runs once per created view: token, buttons, refresh, grids, then reclaimPurchases. The grids
     * must have adapters before reclaimPurchases, because the fetches it starts write into the
     * adapters' lists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same private preferences file holds auth_token, UID and is_auth; it is also read in
        // reclaimPurchases and written by the 403 handlers.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        authToken = sharedPrefs.getString("auth_token","un-Auth");

        // Views are found through the activity, not the fragment's own view, so these ids must be
        // reachable in the host activity's hierarchy once this fragment's layout is attached.
        moreSingleButton = getActivity().findViewById(R.id.btn_moreSingle);
        moreAlbumButton = getActivity().findViewById(R.id.btn_moreAlbum);
        moreArtistButton = getActivity().findViewById(R.id.btn_moreArtist);
        // The three buttons pass "tab" values 0, 1 and 2, in the same order as this screen's
        // singles, album and artist sections.
        moreSingleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(),StoreActivity.class);
                in.putExtra("tab",0);
                startActivity(in);
            }
        });
        moreAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(),StoreActivity.class);
                in.putExtra("tab",1);
                startActivity(in);
            }
        });
        moreArtistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(),StoreActivity.class);
                in.putExtra("tab",2);
                startActivity(in);
            }
        });
        // A swipe waits 1000 ms, then recreates the host activity, which rebuilds this fragment
        // and reruns every fetch.
        refreshLayout = getActivity().findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        // The null check covers the fragment being detached during the one-second
                        // delay; getActivity would return null then.
                        if(getActivity()!=null) getActivity().recreate();

                    }
                }, 1000);
            }
        });
          // New lists are created on every view creation, so a recreated view starts empty instead
          // of appending to old results.
          musicList = new ArrayList<>();
        albumList = new ArrayList<>();
        artistList = new ArrayList<>();
        musicProgress = getActivity().findViewById(R.id.store_music_progressBar);
        albumProgress = getActivity().findViewById(R.id.store_album_progressBar);
        artistProgress = getActivity().findViewById(R.id.store_artist_progressBar);
        musicGrid = getActivity().findViewById(R.id.singleMusicGrid);
        albumGrid = getActivity().findViewById(R.id.albumGrid);
        artistGrid = getActivity().findViewById(R.id.artistGrid);
        // Each grid needs its own layout manager instance; a RecyclerView cannot share one with
        // another grid.
        musicGrid.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        albumGrid.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        artistGrid.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        // Each adapter receives the fragment's list, which parseResponse later fills.
        musicAdapter = new StoreMusicGridAdapter(getContext(), R.layout.store_item_music, musicList);
        albumAdapter = new StoreAlbumGridAdapter(getContext(), R.layout.store_item_album,albumList);
        artistAdapter = new StoreArtistGridAdapter(getContext(),R.layout.store_item_artist, artistList);
        musicGrid.setAdapter(musicAdapter);

        albumGrid.setAdapter(albumAdapter);
        artistGrid.setAdapter(artistAdapter);

        // Called before the bars are shown, but it only starts a thread and returns. So the bars
        // appear at once and stay up through both the reclaim request and the later fetches.
        reclaimPurchases();
        musicProgress.setVisibility(View.VISIBLE);
        albumProgress.setVisibility(View.VISIBLE);
        artistProgress.setVisibility(View.VISIBLE);


    }

    /**
     * Loads the singles grid. doInBackground returns 1 only when a 200 reply was read and parsed;
     * every other outcome returns 0, and onPostExecute turns that into a toast.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;

            try {
                // A new OkHttpClient per request; execute blocks, which is acceptable only because
                // this runs on the AsyncTask worker thread.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(params[0]).addHeader("Authorization","Bearer "+ authToken).build();
                Response response = client.newCall(request).execute();

                int statusCode = response.code(); //get response code

                // Category 1 tells parseResponse to build Music items and to stop after four.
                if (statusCode == 200) {
                    String str_response = readStream(response.body().byteStream());
                    parseResponse(str_response,1); //parse response which is in JSON format
                    // result is set to 1 even when parseResponse swallowed a JSONException, so a
                    // malformed 200 body still counts as success and shows whatever was parsed.
                    result=1;
                } else if(statusCode == 403) {
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!", Toast.LENGTH_SHORT).show();
                    SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Only the is_auth flag is cleared; the stored auth_token stays in
                    // preferences.
                    editor.putBoolean("is_auth", false);
                    editor.apply();
                    Intent in = new Intent(getContext(), LoginActivity.class);
                    startActivity(in);
                        }
                    });
                }else {
                    Log.d("error_test", "doInBackground: "+ response.body().toString());

                }

            } catch (Exception e) {
                Log.d("error_test", e.getLocalizedMessage());
            }

            return result;
        }
        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                musicAdapter.setGridData(musicList); //set images in gridview after they are loaded successfully

            } else if(getContext()!=null) {
                Toast.makeText(getContext(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
            musicProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Joins all lines with no separator, so "[{\n\"a\":1}]" becomes "[{\"a\":1}]". That is
     * harmless for JSON, because newlines there are only whitespace between tokens. Bytes are
     * decoded with the platform default charset.
     */
    String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line, result = "";
        while ((line = reader.readLine()) != null)
            result += line;
        // The stream is closed only after every line has been read; an IOException from readLine
        // propagates to the caller before this close.
        if (null != is) {
            is.close();
        }
        return result;
    }
    /**
     * Chooses the item shape by category: 1 gives tracks, 2 gives albums with tracks, and anything
     * else gives artists with albums with tracks. A JSONException stops parsing at the failing
     * item, but items already added stay in the list.
     */
    private void parseResponse(String result,int category) {
        if(category==1) {
            try {

                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject;
                // Caps the singles at the first four entries; with ten entries in the reply, only
                // indices 0 to 3 are parsed.
                for (int i = 0; i < jsonArray.length() && i < 4; i++) {
                    Music music = new Music();
                    jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("_id");
                    String music_title = jsonObject.getString("music_title");
                    // Album and artist names come from nested objects; if either object or name is
                    // missing, the whole track is skipped, along with all tracks after it.
                    String album = jsonObject.getJSONObject("album").getString("album_name");
                    String artist = jsonObject.getJSONObject("artist").getString("artist_name");
                    String track_no = jsonObject.getString("track_no");
                    String genre = jsonObject.getString("genre");
                    String release_year = jsonObject.getString("release_year");
                    String file_size = jsonObject.getString("file_size");
                    // Only the first element of music_price is used, prefixed with "ETB. "; for a
                    // price array [15, 20] the shown price is "ETB. 15". An empty array throws and
                    // ends parsing.
                    String music_price = "ETB. " + jsonObject.getJSONArray("music_price").get(0).toString();
                    String file_name = jsonObject.getString("file_name");
                    String lyrics = jsonObject.getString("lyrics");
                    String duration = jsonObject.getString("duration");
                    // Builds a cover URL as BASE_URL + "/album_arts/" + name + ".jpg", e.g. "x1"
                    // becomes BASE_URL/album_arts/x1.jpg; a fixed placeholder name yields "" and
                    // means no cover.
                    String full_image_url = (!jsonObject.getString("album_art").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + jsonObject.getString("album_art") + ".jpg" : "";

                    music.setMusic_id(id);
                    music.setTitle(music_title);
                    music.setAlbum(album);
                    music.setArtist(artist);
                    music.setTrack_no(track_no);
                    music.setGenre(genre);
                    music.setRelease_year(release_year);
                    music.setAlbum_art(full_image_url);
                    music.setFile_size(file_size);
                    music.setPrice(music_price);
                    music.setFile_name(file_name);
                    music.setLyrics(lyrics);
                    music.setMusicDuration(duration);
                    // The item is added only after every field was read, so a list never holds a
                    // half-filled track.
                    musicList.add(music);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(category==2){
            try {
                //Parsing the complete fetced JSON string
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject;
                JSONArray aArray;
                JSONObject mObj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    Album album = new Album();
                    String id, title, size, image_url, artist, release_date,price;
                    // A fresh list per album keeps one album's tracks from leaking into the next.
                    ArrayList<Music> mList = new ArrayList<>();
                    jsonObject = jsonArray.getJSONObject(i);  //parsing one album object
                    //Now retriving each item of album from the JSON object
                    id = jsonObject.getString("_id");
                    title = jsonObject.getString("album_name");
                    release_date = jsonObject.getString("release_year");
                    size = jsonObject.getString("file_size");
                    artist = jsonObject.getJSONObject("artist").getString("artist_name");
                    // Same price rule as tracks: the first entry of album_price behind "ETB. ".
                    price = "ETB. "+ jsonObject.getJSONArray("album_price").get(0).toString();
                    image_url = (!jsonObject.getString("album_art").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + jsonObject.getString("album_art") + ".jpg" : "";
                    // A failure on any nested track aborts this album and all later ones, because
                    // the try wraps the whole outer loop.
                    aArray = jsonObject.getJSONArray("music_list");
                    for (int k = 0; k < aArray.length(); k++) {

                        Music music = new Music();
                        mObj = aArray.getJSONObject(k);  //parsing one music object
                        //Now retriving each item of a music from the JSON object
                        String music_id = mObj.getString("_id");
                        String music_title = mObj.getString("music_title");
                        String album_name = mObj.getJSONObject("album").getString("album_name");
                        String artist_name = mObj.getJSONObject("artist").getString("artist_name");
                        String track_no = mObj.getString("track_no");
                        String genre = mObj.getString("genre");
                        String M_release_year = mObj.getString("release_year");
                        String M_file_size = mObj.getString("file_size");
                        String M_price = "ETB. "+mObj.getJSONArray("music_price").get(0).toString();
                        String M_file_name = mObj.getString("file_name");
                        String M_lyrics = mObj.getString("lyrics");
                        String M_duration = mObj.getString("duration");
                        String M_full_image_url = (!mObj.getString("album_art").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + mObj.getString("album_art") + ".jpg" : "";


                        music.setMusic_id(music_id);
                        music.setTitle(music_title);
                        music.setAlbum(album_name);
                        music.setArtist(artist_name);
                        music.setTrack_no(track_no);
                        music.setGenre(genre);
                        music.setRelease_year(M_release_year);
                        music.setAlbum_art(M_full_image_url);
                        music.setFile_size(M_file_size);
                        music.setPrice(M_price);
                        music.setFile_name(M_file_name);
                        music.setLyrics(M_lyrics);
                        music.setMusicDuration(M_duration);
                        mList.add(music);
                    }
                    //Now setting each item of the album to Album type object
                    album.setAlbum_id(id);
                    album.setAlbum_name(title);
                    album.setArtist(artist);
                    album.setRelease_year(release_date);
                    album.setFile_size(size);
                    album.setAlbum_price(price);
                    album.setAlbum_art(image_url);
                    // The album gets its complete track list before it is added, so the adapter
                    // never sees an album without tracks filled in.
                    album.setMusic_list(mList);
                    //Finally adding created album object to the list of albums
                    albumList.add(album);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            // Artist branch with three levels: artist, then albums, then tracks. Each level uses
            // the same field names and URL rule as the other branches.
            try {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject;
                JSONArray aArray;
                JSONObject aObj, mObj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    Log.d("error_test", "parseResult: here22222" );
                    Artist artist = new Artist();
                    ArrayList<Album> alList = new ArrayList<>();
                    jsonObject = jsonArray.getJSONObject(i);

                    //Now retriving each item of album from the JSON object
                    String id = jsonObject.getString("_id");
                    Log.d("error_test", "parseResult: hereid" + id);
                    String artist_name = jsonObject.getString("artist_name");
                    Log.d("error_test", "parseResult: hereid" + artist_name);
                    // Artist cover images are built from the same album_arts folder and the same
                    // placeholder rule as album art.
                    String cover_image = (!jsonObject.getString("cover_image").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + jsonObject.getString("cover_image") + ".jpg" : "";
                    Log.d("error_test", "parseResult: hereid" + cover_image);
                    // Each artist's albums are parsed in full, including their track lists, before
                    // the artist is added to artistList.
                    aArray = jsonObject.getJSONArray("albums");
                    Log.d("error_test", "parseResult: hereid3 " + aArray.length());
                    for (int k = 0; k < aArray.length(); k++) {
                        Album album = new Album();
                        ArrayList<Music> mList = new ArrayList<>();
                        aObj = aArray.getJSONObject(k);  //parsing one album object
                        //Now retriving each item of album from the JSON object
                        String album_id = aObj.getString("_id");
                        String album_title = aObj.getString("album_name");
                        String release_date = aObj.getString("release_year");
                        String album_size = aObj.getString("file_size");
                        String album_artist = aObj.getJSONObject("artist").getString("artist_name");
                        String price = "ETB. " + aObj.getJSONArray("album_price").get(0).toString();
                        String full_image_url = (!aObj.getString("album_art").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + aObj.getString("album_art") + ".jpg" : "";
                        JSONArray bArray = aObj.getJSONArray("music_list");
                        for (int d = 0; d < bArray.length(); d++) {
                            mObj = bArray.getJSONObject(d);  //parsing one music object
                            Music music = new Music();
                            //Now retriving each item of a music from the JSON object
                            String music_id = mObj.getString("_id");
                            String music_title = mObj.getString("music_title");
                            String album_name = mObj.getJSONObject("album").getString("album_name");
                            String music_artist = mObj.getJSONObject("artist").getString("artist_name");
                            String track_no = mObj.getString("track_no");
                            String genre = mObj.getString("genre");
                            String release_year = mObj.getString("release_year");
                            String file_size = mObj.getString("file_size");
                            String music_price = "ETB. " + mObj.getJSONArray("music_price").get(0).toString();
                            String file_name = mObj.getString("file_name");
                            String lyrics = mObj.getString("lyrics");
                            String duration = mObj.getString("duration");
                            String music_image_url = (!mObj.getString("album_art").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + mObj.getString("album_art") + ".jpg" : "";

                            music.setMusic_id(music_id);
                            music.setTitle(music_title);
                            music.setAlbum(album_name);
                            music.setArtist(music_artist);
                            music.setTrack_no(track_no);
                            music.setGenre(genre);
                            music.setRelease_year(release_year);
                            music.setAlbum_art(music_image_url);
                            music.setFile_size(file_size);
                            music.setPrice(music_price);
                            music.setFile_name(file_name);
                            music.setLyrics(lyrics);
                            music.setMusicDuration(duration);
                            mList.add(music);

                        }

                        album.setAlbum_id(album_id);
                        album.setAlbum_name(album_title);
                        album.setArtist(album_artist);
                        album.setRelease_year(release_date);
                        album.setFile_size(album_size);
                        album.setAlbum_price(price);
                        album.setAlbum_art(full_image_url);
                        album.setMusic_list(mList);

                        alList.add(album);
                        Log.d("error_test", "parseResult: hereid4 " + album_id);

                    }
                    // The artist is filled in only after its albums loop finishes, so artistList
                    // holds only fully parsed artists.
                    artist.setArtist_id(id);
                    artist.setArtist_name(artist_name);
                    artist.setCover_image(cover_image);
                    artist.setAlbums(alList);

                    artistList.add(artist);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Syncs the user's purchases into the local database before the store grids load. Every path
     * dismisses the snackbar and starts the three fetch tasks, whether the POST succeeds, returns
     * another status, or throws.
     */
    private void reclaimPurchases(){
        // LENGTH_INDEFINITE keeps the message up until one of the three paths below calls dismiss.
        Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "Retriving Your Purchase Please Wait...", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The user id falls back to "un-Auth" when none is saved, and that value is still sent.
        String user_id = prefs.getString("UID","un-Auth");
        Context context = getActivity().getApplicationContext(); // still there if the tab is left before the answer comes
        // Created on the calling thread, which is the main thread when called from onViewCreated;
        // runnables posted to it therefore run on the UI thread.
        Handler handler = new Handler();
        // OkHttp's execute blocks, so the request runs on a plain worker thread. Android does not
        // allow network calls on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    FormBody formData = new FormBody.Builder()
                            .add("user_id",user_id)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    // Reads the token from preferences again instead of using the static
                    // authToken; both come from the same key.
                    String auth = prefs.getString("auth_token","un-Auth");
                    Request request = new Request.Builder().url(reclaimPurchaseUrl).addHeader("Authorization","Bearer "+ auth).post(formData).build();
                    Response response = null;
                    response = client.newCall(request).execute();
                    // The body is parsed as a JSON array before the status code is checked. A body
                    // that is not an array throws JSONException, which goes to the outer catch.
                    JSONArray jarray = new JSONArray(response.body().string());
                    // Only a 200 reply triggers the database sync; any other status just starts
                    // the fetches.
                    if(response.code() ==200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();
                                // The three fetches start before the purchase loop, so the grids
                                // load while the loop runs on the UI thread.
                                new AsyncHttpTask().execute(musicListUrl);
                                new AsyncHttpTask2().execute(albumListUrl);
                                new AsyncHttpTask3().execute(artistListUrl);
                                // Each purchase has its own try, so a malformed entry is logged
                                // and skipped while later purchases are still processed.
                                for (int i = 0; i < jarray.length(); i++) {
                                    try {


                                        JSONObject jobj = jarray.getJSONObject(i);
                                        JSONObject purchase = jobj.getJSONObject("purchased_item");
                                        String purchase_type = purchase.getString("purchase_type");
                                        // A new helper is made per purchase with the application
                                        // context captured earlier, so it does not depend on this
                                        // fragment staying attached.
                                        SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                                        // Only purchase types "Album" and "Music" are handled; any
                                        // other type is passed over.
                                        if(purchase_type.equals("Album")) {
                                            // Three outcomes follow, each based on the stored
                                            // album's id and hash key. Stored without a hash key:
                                            // every listed track is marked with "1". Stored with a
                                            // hash key: nothing happens. Not stored (null id): the
                                            // album is built from the reply.
                                            Album storedAlbum = sqLiteDBHelper.getAlbumByID(purchase.getJSONObject("item_id").getString("_id"));
                                            String album_id = storedAlbum.getAlbum_id();
                                            if(album_id!=null && album_id.equals(purchase.getJSONObject("item_id").getString("_id").toString()) && (storedAlbum.getHash_key() == null ||storedAlbum.getHash_key().equals(""))){
                                                Album al = sqLiteDBHelper.getAlbumByID(purchase.getJSONObject("item_id").getString("_id"));
                                                ArrayList<String> musicIds = al.getMusic_list_id();
                                                // Marks each track id recorded for the stored album
                                                // with "1", the same value that newly added
                                                // purchases get as their hash key.
                                                for(String id:musicIds){
                                                    sqLiteDBHelper.updateMusic(id,"1");
                                                }
                                                continue;
                                            }else if(album_id!=null && album_id.equals(purchase.getJSONObject("item_id").getString("_id")) && (storedAlbum.getHash_key() != null && !storedAlbum.getHash_key().equals(""))) {
                                                //already on locla db do nothing
                                                continue;
                                            }else{

                                                // Only the id, the tracks and the hash key are set
                                                // on this album; name, artist, price and art are not
                                                // copied from the reply.
                                                Album album = new Album();
                                                String id;
                                                ArrayList<Music> mList = new ArrayList<>();
                                                jobj = purchase.getJSONObject("item_id");  //parsing one album object
                                                id = jobj.getString("_id");
                                                JSONArray aArray = jobj.getJSONArray("music_list");
                                                for (int k = 0; k < aArray.length(); k++) {

                                                    JSONObject mObj;
                                                    Music music = new Music();
                                                    mObj = aArray.getJSONObject(k);  //parsing one music object
                                                    //Now retriving each item of a music from the JSON object
                                                    String music_id = mObj.getString("_id");
                                                    String music_title = mObj.getString("music_title");
                                                    String album_name = mObj.getJSONObject("album").getString("album_name");
                                                    String artist_name = mObj.getJSONObject("artist").getString("artist_name");
                                                    String track_no = mObj.getString("track_no");
                                                    String genre = mObj.getString("genre");
                                                    String M_release_year = mObj.getString("release_year");
                                                    String M_file_size = mObj.getString("file_size");
                                                    String M_prince = "ETB. " + mObj.getJSONArray("music_price").get(0).toString();
                                                    String M_file_name = mObj.getString("file_name");
                                                    String M_lyrics = mObj.getString("lyrics");
                                                    String M_duration = mObj.getString("duration");
                                                    String M_full_image_url = (!mObj.getString("album_art").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + mObj.getString("album_art") + ".jpg" : "";


                                                    music.setMusic_id(music_id);
                                                    music.setTitle(music_title);
                                                    music.setAlbum(album_name);
                                                    music.setArtist(artist_name);
                                                    music.setTrack_no(track_no);
                                                    music.setGenre(genre);
                                                    music.setRelease_year(M_release_year);
                                                    music.setAlbum_art(M_full_image_url);
                                                    music.setFile_size(M_file_size);
                                                    music.setPrice(M_prince);
                                                    music.setFile_name(M_file_name);
                                                    music.setLyrics(M_lyrics);
                                                    music.setMusicDuration(M_duration);
                                                    // Hash key "1" is what the checks above test for; a
                                                    // stored item with a non-empty key is skipped on
                                                    // later runs.
                                                    music.setHash_key("1");
                                                    mList.add(music);
                                                    Log.d("error_test", "data1 - " + music_id + " " + music_title);
                                                }
                                                album.setAlbum_id(id);
                                                album.setMusic_list(mList);

                                                album.setHash_key("1");
                                                ArrayList<String> ml = new ArrayList<>();
                                                for (Music m:album.getMusic_list()){
                                                    // Each track is written before the album, and its id
                                                    // goes into ml, so addAlbum receives the full id
                                                    // list.
                                                    sqLiteDBHelper.addMusic(m);
                                                    // Covers are saved as <external
                                                    // storage>/Pelrivo/album_art/<music id>.jpg. A
                                                    // download starts only when the URL is non-empty and
                                                    // that file does not exist yet, so reruns do not
                                                    // fetch it again.
                                                    File f = new File(Environment.getExternalStorageDirectory()+"/Pelrivo/album_art/" +m.getMusic_id()+".jpg");
                                                    if(!m.getAlbum_art().equals("") && !f.exists()){
                                                        SaveImage saveImage=null;

                                                        saveImage = new SaveImage(context,m.getMusic_id(),m.getAlbum_art());

                                                        saveImage.downloadImage();
                                                    }
                                                    ml.add(m.getMusic_id());
                                                }

                                                album.setMusic_list_id(ml);
                                                sqLiteDBHelper.addAlbum(album);
                                            }
                                        }
                                        else if(purchase_type.equals("Music")){
                                            // Same three outcomes as albums, applied to one track:
                                            // mark it, skip it, or add it from the reply.
                                            Music music = sqLiteDBHelper.getMusicByID(purchase.getJSONObject("item_id").getString("_id"));

                                            String music_id = music.getMusic_id();

                                            if(music.equals("5dd1b87378d658a2d77e88dd")){
                                                Log.d("err_test", "run: music exist in db");
                                            }
                                            if(purchase.getJSONObject("item_id").getString("_id").equals("5dd1b87378d658a2d77e88dd")){
                                                Log.d("err_test", "run: music exist in response");
                                            }

                                            // Stored but not yet marked: the track is marked "1",
                                            // and its cover URL is rebuilt from the reply's
                                            // album_art so that a missing image file can be
                                            // downloaded.
                                            if(music_id!=null && music_id.equals(purchase.getJSONObject("item_id").getString("_id").toString()) && (music.getHash_key() == null ||music.getHash_key().equals(""))){
                                                sqLiteDBHelper.updateMusic(music_id,"1");
                                                String art = purchase.getJSONObject("item_id").getString("album_art");
                                                music.setAlbum_art(!art.equals("harmonize_logo") ? Const.BASE_URL + "/album_arts/" + art + ".jpg" : "");
                                                File f = new File(Environment.getExternalStorageDirectory()+"/Pelrivo/album_art/" +music.getMusic_id()+".jpg");
                                                if(!music.getAlbum_art().equals("") && !f.exists()){
                                                    SaveImage saveImage=null;

                                                    saveImage = new SaveImage(context,music.getMusic_id(),music.getAlbum_art());

                                                    saveImage.downloadImage();
                                                }
                                                continue;
                                            }else if(music_id!=null && music_id.equals(purchase.getJSONObject("item_id").getString("_id")) && (music.getHash_key() != null && !music.getHash_key().equals(""))) {
                                                //already on locla db do nothing
                                                continue;
                                            }else{

                                                // Not stored: a full Music record is built from the
                                                // reply's item_id object, saved with hash key "1",
                                                // and its cover downloaded if needed.
                                                Music m = new Music();
                                                JSONObject mObj = purchase.getJSONObject("item_id");  //parsing one music object
                                                //Now retriving each item of a music from the JSON object
                                                String id = mObj.getString("_id");
                                                String music_title = mObj.getString("music_title");
                                                String album_name = mObj.getJSONObject("album").getString("album_name");
                                                String artist_name = mObj.getJSONObject("artist").getString("artist_name");
                                                String track_no = mObj.getString("track_no");
                                                String genre = mObj.getString("genre");
                                                String M_release_year = mObj.getString("release_year");
                                                String M_file_size = mObj.getString("file_size");
                                                String M_prince = "ETB. " + mObj.getJSONArray("music_price").get(0).toString();
                                                String M_file_name = mObj.getString("file_name");
                                                String M_lyrics = mObj.getString("lyrics");
                                                String M_duration = mObj.getString("duration");
                                                String M_full_image_url = (!mObj.getString("album_art").equals("harmonize_logo")) ? Const.BASE_URL + "/album_arts/" + mObj.getString("album_art") + ".jpg" : "";


                                                m.setMusic_id(id);
                                                m.setTitle(music_title);
                                                m.setAlbum(album_name);
                                                m.setArtist(artist_name);
                                                m.setTrack_no(track_no);
                                                m.setGenre(genre);
                                                m.setRelease_year(M_release_year);
                                                m.setAlbum_art(M_full_image_url);
                                                m.setFile_size(M_file_size);
                                                m.setPrice(M_prince);
                                                m.setFile_name(M_file_name);
                                                m.setLyrics(M_lyrics);
                                                m.setMusicDuration(M_duration);
                                                m.setHash_key("1");
                                                sqLiteDBHelper.addMusic(m);
                                                //start downloading cover image
                                                File f = new File(Environment.getExternalStorageDirectory()+"/Pelrivo/album_art/" +id+".jpg");
                                                if(!M_full_image_url.equals("") && !f.exists()){
                                                    SaveImage saveImage=null;

                                                    saveImage = new SaveImage(context,id,M_full_image_url);

                                                    saveImage.downloadImage();
                                                }

                                            }
                                        }

                                    }catch (JSONException e){
                                        Log.d("error_test", e.getLocalizedMessage());
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    }else{
                        // A non-200 reply skips the sync but still dismisses the snackbar and
                        // loads the store.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();
                                new AsyncHttpTask().execute(musicListUrl);
                                new AsyncHttpTask2().execute(albumListUrl);
                                new AsyncHttpTask3().execute(artistListUrl);
                            }
                        });

                    }
                } catch (Exception e) {
                    Log.d("error_test", e.getLocalizedMessage());
                    snackbar.dismiss();
                    new AsyncHttpTask().execute(musicListUrl);
                    new AsyncHttpTask2().execute(albumListUrl);
                    new AsyncHttpTask3().execute(artistListUrl);
                }

            }
        });
        thread.start();

    }
    /**
     * Required by FragmentLifecycle; this tab does nothing when resumed.
     */
    @Override
    public void onResumeFragment(Context context, View v){
    }

    /**
     * Loads the album grid. It follows the same status handling as AsyncHttpTask, but parses with
     * category 2 and updates albumAdapter and albumProgress.
     */
    public class AsyncHttpTask2 extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(params[0]).addHeader("Authorization","Bearer "+ authToken).build();
                Response response = client.newCall(request).execute();

                int statusCode = response.code(); //get response code

                if (statusCode == 200) {
                    String str_response = readStream(response.body().byteStream());
                    // Category 2 places no cap on the number of albums parsed.
                    parseResponse(str_response,2); //parse response which is in JSON format
                    result=1;

                } else if(statusCode == 403) {
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!", Toast.LENGTH_SHORT).show();
                    SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("is_auth", false);
                    editor.apply();
                    Intent in = new Intent(getContext(), LoginActivity.class);
                    startActivity(in);
                        }
                    });
                }else {
                    Log.d("error_test", "doInBackground: "+ response.body().toString());

                }

            } catch (Exception e) {
                Log.d("error_test", e.getLocalizedMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // Runs on the UI thread, after parseResponse has filled albumList on the worker
                // thread.
                albumAdapter.setGridData(albumList); //set images in gridview after they are loaded successfully

            } else {
                if(getContext()!=null) {
                    Toast.makeText(getContext(), "Failed to fetch the data!", Toast.LENGTH_SHORT).show();
                }
            }
            //Hide progressbar
            albumProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the artist grid. It follows the same status handling as the other tasks, but parses
     * with category 3, which reaches the artist branch of parseResponse.
     */
    public class AsyncHttpTask3 extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(params[0]).addHeader("Authorization","Bearer "+ authToken).build();
                Response response = client.newCall(request).execute();

                int statusCode = response.code(); //get response code

                if (statusCode == 200) {
                    String str_response = readStream(response.body().byteStream());
                    parseResponse(str_response, 3); //parse response which is in JSON format
                    result = 1;
                }
                else if(statusCode == 403) {
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!", Toast.LENGTH_SHORT).show();
                    SharedPreferences sharedPrefs = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("is_auth", false);
                    editor.apply();
                    Intent in = new Intent(getContext(), LoginActivity.class);
                    startActivity(in);
                        }
                    });
                }else {
                    Log.d("error_test", "doInBackground: "+ response.body().toString());

                }

            } catch (Exception e) {
                Log.d("error_test", e.getLocalizedMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // Runs on the UI thread once the worker thread has filled artistList, with albums
                // and tracks nested in each artist.
                artistAdapter.setGridData(artistList); //set images in gridview after they are loaded successfully
            } else if(getContext()!=null) {
                Toast.makeText(getContext(), "Failed to fetch the data!", Toast.LENGTH_SHORT).show();
            }
            //Hide progressbar
            artistProgress.setVisibility(View.GONE);
        }

    }



    /**
     * Callback contract a host can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
