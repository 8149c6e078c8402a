/*
 * Fragment that fetches the store's music list and shows it in a two-column grid. onViewCreated
 * reads the auth token from shared preferences into a static field, sets up pull-to-refresh and
 * the grid adapter, then starts AsyncHttpTask. The task downloads JSON with OkHttp off the main
 * thread and fills musicList through parseMusicList, and onPostExecute hands that list to the
 * adapter. A 403 reply clears the stored login flag and opens LoginActivity. Search text arriving
 * through the lifecycle interface opens SearchResultsActivity.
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
import com.pelrivo.pelrivo.store.StoreMusicGridAdapter;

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

public class Store_more_songs extends Fragment implements YourMusic.FragmentLifecycle{

    private StoreMusicGridAdapter gridAdapter;
    private ArrayList<Music> musicList;
    private String musicListUrl = Const.BASE_URL + "/store/music_list_music";
    /**
     * This field is static, so it is shared by every instance and read by the background task. It
     * stays "" until onViewCreated sets it to the stored token, or to "un-Auth" when none is
     * stored.
     */
    public static String authToken = "";
    private RecyclerView musicGrid;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Column count for the GridLayoutManager.
     */
    private int gridColumns = 2;


    public Store_more_songs() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_store_more_fragment, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSearchText(Context context, CharSequence text) {

        Log.d("error_test", "onSearchText: a "+text);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        Log.d("error_test", "onSearchText: "+text);
        Intent intent = new Intent(context, SearchResultsActivity.class);
        // The query goes under SearchManager.QUERY with ACTION_SEARCH, which is the form a search
        // activity reads from its intent.
        intent.putExtra(SearchManager.QUERY, text.toString());
        intent.setAction(Intent.ACTION_SEARCH);
        context.startActivity(intent);
    }

    @Override
    public void onResumeFragment(Context context, View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sp = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        authToken = sp.getString("auth_token", "un-Auth");



        // The refresh layout and the grid are looked up through the activity, so their ids are
        // searched in the whole activity layout, not only this fragment's view.
        refreshLayout = getActivity().findViewById(R.id.swiperefresh2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh waits 1000 ms and then recreates the whole activity, which reloads
                // every fragment in it.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The null check covers the fragment being detached during the
                                // delay.
                                if (getActivity() != null) getActivity().recreate();
                            }
                        },
                        1000);
            }
        });

        // A fresh list is created each time the view is created; parseMusicList appends to it.
        musicList = new ArrayList<Music>();
        progressBar = view.findViewById(R.id.store_music_progressBar);

        musicGrid = getActivity().findViewById(R.id.storeGrid);

        musicGrid.setLayoutManager(new GridLayoutManager(getContext(), gridColumns));
        gridAdapter = new StoreMusicGridAdapter(getContext(), R.layout.store_item_music, musicList);
        musicGrid.setAdapter(gridAdapter);


        // The progress bar is shown after execute is called; this works because onPostExecute can
        // only run later on the main thread.
        new AsyncHttpTask().execute(musicListUrl);

        progressBar.setVisibility(View.VISIBLE);

    }


    public class AsyncHttpTask extends AsyncTask<String, Void, Integer>{

        @Override
        protected Integer doInBackground(String... strings) {
            // 0 means failure and 1 means success; onPostExecute acts only on the value 1.
            Integer result = 0;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(strings[0])
                        .addHeader("Authorization", "Bearer " + authToken)
                        .build();
                Response response = client.newCall(request).execute();
               int statusCode = response.code();

                /* 200 represents HTTP OK */
                if (statusCode == 200) {
                    String body = readStream(response.body().byteStream());
                    // Parsing fills musicList on the worker thread, and the grid is told about the
                    // data only in onPostExecute on the main thread.
                    parseMusicList(body, 1);
                    result = 1; // Successful
                } else if (statusCode == 403){
                    Log.d("error_test", "doInBackground: " + response.body().toString());
                    // The toast and the activity start are UI work, so they are posted to the main
                    // thread. The result stays 0, so onPostExecute also shows its failure toast.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!",
                            Toast.LENGTH_SHORT).show();

                    SharedPreferences prefs = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // is_auth is set to false so that the login state is reset before
                    // LoginActivity opens.
                    editor.putBoolean("is_auth", false);
                    editor.apply();

                    Intent intent = new Intent(getContext(),LoginActivity.class);
                    startActivity(intent);
                        }
                    });

                } else {
                    Log.d("error_test", "doInBackground: "+response.body().toString());
                }
            } catch (Exception e) {
                // Any exception, including network errors, leaves the result at 0.
                Log.d("error_test",e.getLocalizedMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result){
            // A result of 1 updates the grid. Otherwise a toast is shown only while the fragment
            // still has a context, and the progress bar is hidden in both cases.
            if (result == 1){
                gridAdapter.setGridData(musicList);
            } else if (getContext() != null) {
                Toast.makeText(getContext(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }

    }

    // Converting InputStream to String
    String readStream(InputStream in) throws IOException {
        // The stream is read line by line and the line breaks are dropped, which leaves JSON
        // unchanged because newlines there are only whitespace.
        String result = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        for(String line = reader.readLine(); line != null; line = reader.readLine()) {
            result += line;
        }
        if (in != null) {
            in.close();
        }
        return result;
    }

    // parsing JSON & saving it in the music list
    private void parseMusicList(String result, int category) {
        try{
            // The body must be a top-level JSON array. A missing field throws and ends the loop,
            // but the songs already added stay in musicList.
            JSONArray songs  = new JSONArray(result);

            for(int i = 0; i < songs.length(); i++){
                Music music = new Music();
                JSONObject song = songs.getJSONObject(i);
                String musicId = song.getString("_id");
                String musicTitle = song.getString("music_title");
                String musicAlbum = song.getJSONObject("album").getString("album_name");
                String musicArtist = song.getJSONObject("artist").getString("artist_name");
                String musicTrackNo = song.getString("track_no");
                String musicGenre = song.getString("genre");
                String musicReleaseYear = song.getString("release_year");
                String musicFileSize = song.getString("file_size");
                // The price is the first element of music_price with "ETB. " in front; for
                // example, [25] gives "ETB. 25".
                String musicPrice = "ETB. "+song.getJSONArray("music_price").get(0).toString();
                String musicFileName = song.getString("file_name");
                String musicLyrics = song.getString("lyrics");
                String musicDuration = song.getString("duration");

                // The value checked here maps to an empty string; any other value, such as "abc",
                // becomes BASE_URL + "/album_arts/abc.jpg".
                String musicAlbumArt = !song.getString("album_art").equals("harmonize_logo") ?
                        Const.BASE_URL + "/album_arts/"+song.getString("album_art")+".jpg" : "";

                music.setMusic_id(musicId);
                music.setTitle(musicTitle);
                music.setAlbum(musicAlbum);
                music.setArtist(musicArtist);
                music.setTrack_no(musicTrackNo);
                music.setGenre(musicGenre);
                music.setRelease_year(musicReleaseYear);
                music.setAlbum_art(musicAlbumArt);
                music.setFile_size(musicFileSize);
                music.setPrice(musicPrice);
                music.setFile_name(musicFileName);
                music.setLyrics(musicLyrics);
                music.setMusicDuration(musicDuration);


                musicList.add(music);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}
