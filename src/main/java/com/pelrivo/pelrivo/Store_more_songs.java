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
    public static String authToken = "";
    private RecyclerView musicGrid;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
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
    public void onSearchText(Context mContext, CharSequence text) {

        Log.d("error_test", "onSearchText: a "+text);

        SearchManager searchManager = (SearchManager) mContext.getSystemService(mContext.SEARCH_SERVICE);
        Log.d("error_test", "onSearchText: "+text);
        Intent intent1 = new Intent(mContext, SearchResultsActivity.class);
        intent1.putExtra(SearchManager.QUERY, text.toString());
        intent1.setAction(Intent.ACTION_SEARCH);
        mContext.startActivity(intent1);
    }

    @Override
    public void onResumeFragment(Context x,View y) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sp = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        authToken = sp.getString("auth_token", "un-Auth");



        refreshLayout = getActivity().findViewById(R.id.swiperefresh2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) getActivity().recreate();
                            }
                        },
                        1000);
            }
        });

        musicList = new ArrayList<Music>();
        progressBar = view.findViewById(R.id.store_music_progressBar);

        musicGrid = getActivity().findViewById(R.id.storeGrid);

        musicGrid.setLayoutManager(new GridLayoutManager(getContext(), gridColumns));
        gridAdapter = new StoreMusicGridAdapter(getContext(), R.layout.store_item_music, musicList);
        musicGrid.setAdapter(gridAdapter);


        new AsyncHttpTask().execute(musicListUrl);

        progressBar.setVisibility(View.VISIBLE);

    }


    public class AsyncHttpTask extends AsyncTask<String, Void, Integer>{

        @Override
        protected Integer doInBackground(String... strings) {
            Integer result = 0;
            try {
                OkHttpClient case1 = new OkHttpClient();
                Request case2 = new Request.Builder()
                        .url(strings[0])
                        .addHeader("Authorization", "Bearer " + authToken)
                        .build();
                Response case3 = case1.newCall(case2).execute();
               int statusCode = case3.code();

                /* 200 represents HTTP OK */
                if (statusCode == 200) {
                    String response = readStream(case3.body().byteStream());
                    parseMusicList(response, 1);
                    result = 1; // Successful
                } else if (statusCode == 403){
                    Log.d("error_test", "doInBackground: " + case3.body().toString());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Toast.makeText(getContext(), "Your Session Has Expired Please Login Again!",
                            Toast.LENGTH_SHORT).show();

                    SharedPreferences prefs = getActivity().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_auth", false);
                    editor.apply();

                    Intent intent = new Intent(getContext(),LoginActivity.class);
                    startActivity(intent);
                        }
                    });

                } else {
                    Log.d("error_test", "doInBackground: "+case3.body().toString());
                }
            } catch (Exception e) {
                Log.d("error_test",e.getLocalizedMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result){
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
        String get = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        for(String line = reader.readLine(); line != null; line = reader.readLine()) {
            get += line;
        }
        if (in != null) {
            in.close();
        }
        return get;
    }

    // parsing JSON & saving it in the music list
    private void parseMusicList(String result, int range) {
        try{
            JSONArray posts  = new JSONArray(result);

            for(int i = 0; i < posts.length(); i++){
                Music album = new Music();
                JSONObject post = posts.getJSONObject(i);
                String musicId = post.getString("_id");
                String musicTitle = post.getString("music_title");
                String musicAlbum = post.getJSONObject("album").getString("album_name");
                String musicArtist = post.getJSONObject("artist").getString("artist_name");
                String musicTrackNo = post.getString("track_no");
                String musicGenre = post.getString("genre");
                String musicReleaseYear = post.getString("release_year");
                String musicFileSize = post.getString("file_size");
                String musicPrice = "ETB. "+post.getJSONArray("music_price").get(0).toString();
                String musicFileName = post.getString("file_name");
                String musicLyrics = post.getString("lyrics");
                String musicDuration = post.getString("duration");

                String musicAlbumArt = !post.getString("album_art").equals("harmonize_logo") ?
                        Const.BASE_URL + "/album_arts/"+post.getString("album_art")+".jpg" : "";

                album.setMusic_id(musicId);
                album.setTitle(musicTitle);
                album.setAlbum(musicAlbum);
                album.setArtist(musicArtist);
                album.setTrack_no(musicTrackNo);
                album.setGenre(musicGenre);
                album.setRelease_year(musicReleaseYear);
                album.setAlbum_art(musicAlbumArt);
                album.setFile_size(musicFileSize);
                album.setPrice(musicPrice);
                album.setFile_name(musicFileName);
                album.setLyrics(musicLyrics);
                album.setMusicDuration(musicDuration);


                musicList.add(album);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}
