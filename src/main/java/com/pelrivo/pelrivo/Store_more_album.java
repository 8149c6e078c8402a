/*
 * Shows the store's album list in a two-column grid. onViewCreated reads the saved token and
 * starts AsyncHttpTask2, which sends a GET with that token as a bearer header and, on a 200 reply,
 * has parseAlbums fill the shared albums list on the background thread. onPostExecute then passes
 * that list to the grid adapter on the main thread and hides the progress bar. A 403 reply clears
 * the stored is_auth flag and opens LoginActivity. Pull-to-refresh recreates the hosting activity
 * after a one-second delay.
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
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelrivo.pelrivo.login_signup.LoginActivity;
import com.pelrivo.pelrivo.store.SearchResultsActivity;
import com.pelrivo.pelrivo.store.StoreAlbumGridAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store_more_album extends Fragment implements YourMusic.FragmentLifecycle {

    /**
     * Static, so every instance of this class shares the token that onViewCreated reads. The
     * background task reads it when it builds the Authorization header. It holds an empty string
     * until onViewCreated has run.
     */
    public static String authToken = "";
    private StoreAlbumGridAdapter albumAdapter;
    private RecyclerView albumGrid;

    /**
     * Filled by parseAlbums on the background thread, then passed to the adapter in onPostExecute.
     * Each call to onViewCreated replaces it with a new empty list.
     */
    private ArrayList<Album> albums;
    /**
     * Number of grid columns passed to GridLayoutManager.
     */
    private int spanCount = 2;
    /**
     * Endpoint fetched by AsyncHttpTask2. parseAlbums expects the body to be a JSON array of album
     * objects at the top level.
     */
    private String albumListUrl = Const.BASE_URL + "/store/album_list";

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    public Store_more_album() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only inflates the layout. All view lookups, the adapter setup and the network fetch happen
     * later in onViewCreated.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_store_more_fragment2, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called through YourMusic.FragmentLifecycle. It does not filter this grid; it puts the typed
     * text in the query extra of an ACTION_SEARCH intent and opens SearchResultsActivity. data
     * must not be null, because toString is called on it.
     */
    @Override
    public void onSearchText(Context context, CharSequence data) {

        Log.d("error_test", "onSearchText: a " + data);
        SearchManager searchManager =
                (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        Log.d("error_test", "onSearchText: " + data);
        Intent intent = new Intent(context, SearchResultsActivity.class);
        intent.putExtra("query", data.toString());
        intent.setAction(Intent.ACTION_SEARCH);
        context.startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        SharedPreferences preferences = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        preferences.edit();
        // If no token has been saved, the fallback string un-Auth is used. The request still goes
        // out with that string after Bearer, and the reply decides what happens next.
        authToken = preferences.getString("auth_token", "un-Auth");


        // The refresh layout and the grid are found through the activity rather than through view.
        // These ids must therefore be reachable from the activity's content view when this method
        // runs.
        swipeRefresh = getActivity().findViewById(R.id.swiperefresh3);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Waits one second, then recreates the whole activity instead of
                        // re-running the fetch here. The getActivity check covers the case where
                        // the fragment was detached during the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                if (getActivity() != null) getActivity().recreate();
                            }
                        }, 1000); // Delay in millis

                    }
                }
        );

        // Each time the view is created it gets a fresh list, so albums from an earlier view do
        // not carry over.
        albums = new ArrayList<>();
        progressBar = view.findViewById(R.id.store_music_progressBar);
        albumGrid = getActivity().findViewById(R.id.storeGrid2);
        albumGrid.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

        // The adapter is built with the still-empty list. The grid stays blank until onPostExecute
        // calls setGridData.
        albumAdapter = new StoreAlbumGridAdapter(getContext(), R.layout.store_item_album , albums);

        albumGrid.setAdapter(albumAdapter);


        // Shown before the task starts. onPostExecute hides it on every result, success or
        // failure.
        progressBar.setVisibility(View.VISIBLE);
        new AsyncHttpTask2().execute(albumListUrl);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs the authenticated GET off the main thread. It returns 1 when a 200 reply was read and
     * parsed, and 0 in every other case. onPostExecute turns that result into either an adapter
     * update or a failure toast. As an inner class it reads the fragment's authToken and albums
     * fields directly.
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

                int status_code = response.code();

                // Only status 200 counts as success. parseAlbums catches its own JSONException, so
                // a malformed body still sets result to 1. In that case albums holds whatever
                // entries were added before the error.
                if (status_code == 200) {
                    String response_string = readStream(response.body().byteStream());
                    parseAlbums(response_string, 2);
                    result = 1; // Successful

                } else if (status_code == 403) {
                    // 403 means the session has expired. Clearing is_auth and starting
                    // LoginActivity touch the UI, so they are posted to the UI thread. result
                    // stays 0, so onPostExecute also shows its failure toast.
                    Log.d("error_test", "doInBackground: " + response.body().toString());

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!", Toast.LENGTH_SHORT).show();

                    SharedPreferences preferences = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("is_auth", false);
                    editor.apply();

                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                        }
                    });

                }else{
                    // Any other status leaves result at 0 and is only logged.
                    Log.d("error_test", "doInBackground: " + response.body().toString());

                }

            } catch (Exception e) {
                // Network, I/O and parsing exceptions all end up here, and the task returns 0.
                Log.d("error_test", e.getLocalizedMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            /* Download complete. Lets update UI */

            if (result == 1) {
                // Passes the same albums list that parseAlbums filled to the adapter. This runs
                // only after doInBackground has returned.
                albumAdapter.setGridData(albums);
            } else if (getContext() != null) {
                Toast.makeText(getContext(), "Failed to fetch the data!", Toast.LENGTH_SHORT).show();
            }

            // Hidden on both success and failure.
            progressBar.setVisibility(View.GONE);

        }

    }

    /**
     * Reads the body line by line and joins the lines with no separator. Line breaks between JSON
     * tokens carry no meaning, so parsing is unaffected. The stream is closed after the last line
     * has been read.
     */
    String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        /* Close Stream */
        if (null != is) {
            is.close();
        }
        return result;
    }

    /**
     * Builds one Album per element of the top-level array and appends each to albums, with the
     * album's Music list taken from music_list. Every field is read with getString, getJSONObject
     * or getJSONArray, which throw when a key is missing. The single catch then ends the whole
     * parse: albums added so far are kept, while the current album and all later ones are dropped.
     */
    private void parseAlbums(String result, int category) {
        try {

            JSONArray response = new JSONArray(result);

            for (int i = 0; i < response.length(); i++) {

                Album album = new Album();

                JSONObject album_data = response.getJSONObject(i);

                String album_id = album_data.getString("_id");
                String album_name = album_data.getString("album_name");
                String album_year = album_data.getString("release_year");
                String album_size = album_data.getString("file_size");

                JSONObject album_artist = album_data.getJSONObject("artist");
                String album_artist_name = album_artist.getString("artist_name");

                // Only the first element of album_price is kept, with ETB. put in front. For
                // example, [120, 5] gives ETB. 120. An empty array makes get(0) throw, which ends
                // the parse.
                String album_price = album_data.getJSONArray("album_price").get(0).toString();
                album_price = "ETB. " + album_price;

                String album_cover_art = album_data.getString("album_art");
                // Any art name except the reserved one becomes a URL: BASE_URL + /album_arts/ +
                // the name + .jpg, so abc becomes BASE_URL/album_arts/abc.jpg. The reserved name
                // becomes an empty string.
                if (!"harmonize_logo".equals(album_cover_art)) {
                    album_cover_art = Const.BASE_URL + "/album_arts/" + album_cover_art + ".jpg";
                } else {
                    album_cover_art = "";
                }



                // Each track carries its own album and artist objects. The names are read from
                // those objects, not copied from the enclosing album.
                ArrayList<Music> new_music_list = new ArrayList<>();

                JSONArray musics = album_data.getJSONArray("music_list");

                for (int j = 0; j < musics.length(); j++) {
                    Music music_data = new Music();
                    JSONObject music = musics.getJSONObject(j);

                    String music_id = music.getString("_id");
                    String music_title = music.getString("music_title");


                    JSONObject m_album = music.getJSONObject("album");
                    String music_album = m_album.getString("album_name");


                    JSONObject m_artist = music.getJSONObject("artist");
                    String music_artist = m_artist.getString("artist_name");

                    String music_track_no = music.getString("track_no");
                    String music_genre = music.getString("genre");
                    String music_year = music.getString("release_year");


                    String music_size = music.getString("file_size");
                    // Same rule as the album price: the first array element with ETB. in front.
                    String music_price = music.getJSONArray("music_price").get(0).toString();

                    music_price = "ETB. " + music_price;

                    String music_file = music.getString("file_name");

                    String music_lyrics = music.getString("lyrics");
                    String music_duration = music.getString("duration");

                    // Track art follows the same URL-or-empty rule as the album cover.
                    String img_url = music.getString("album_art");
                    if (!"harmonize_logo".equals(img_url)) {
                        img_url = Const.BASE_URL + "/album_arts/" + img_url + ".jpg";
                    } else {
                        img_url = "";
                    }

                    music_data.setMusic_id(music_id);
                    music_data.setTitle(music_title);
                    music_data.setAlbum(music_album);
                    music_data.setArtist(music_artist);
                    music_data.setTrack_no(music_track_no);
                    music_data.setGenre(music_genre);
                    music_data.setRelease_year(music_year);

                    music_data.setAlbum_art(img_url);
                    music_data.setFile_size(music_size);
                    music_data.setPrice(music_price);
                    music_data.setFile_name(music_file);

                    music_data.setLyrics(music_lyrics);
                    music_data.setMusicDuration(music_duration);

                    new_music_list.add(music_data);

                }

                album.setAlbum_id(album_id);
                album.setAlbum_name(album_name);
                album.setArtist(album_artist_name);
                album.setRelease_year(album_year);
                album.setFile_size(album_size);
                album.setAlbum_price(album_price);
                album.setAlbum_art(album_cover_art);
                // The track list is attached before the album is added, so every entry in albums
                // already has its tracks.
                album.setMusic_list(new_music_list);

                //Add album object to list
                albums.add(album);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Required by FragmentLifecycle and left empty, so returning to this page does not fetch
     * again.
     */
    @Override
    public void onResumeFragment(Context context, View view) {

    }
}
