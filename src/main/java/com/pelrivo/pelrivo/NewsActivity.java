/*
 * Fetches a JSON array from the backend's events endpoint and shows each element as a news row.
 * loadNews runs once in onCreate and again on each pull to refresh. On success, each element
 * becomes a News and the list goes to a new NewsAdapter; on error, a toast is shown. Both paths
 * stop the refresh spinner. Volley delivers these callbacks on the main thread, which is why they
 * can touch the views directly.
 */
package com.pelrivo.pelrivo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.pelrivo.pelrivo.Models.News;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news list: the backend's events as news items; a tap opens the item in EventsDetail.
 */
public class NewsActivity extends AppCompatActivity {

    /**
     * The same endpoint serves both the first load and each refresh.
     */
    private String newsUrl = Const.BASE_URL + "/events/";

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Lets the layout extend behind the status bar while keeping a stable layout as system
        // bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivity.this.finish();
            }
        });

        recyclerView = findViewById(R.id.newsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = findViewById(R.id.newsSwipeContainer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The SwipeRefreshLayout shows its spinner on a pull; each callback of loadNews
                // clears it.
                loadNews();
            }
        });

        // Nothing calls setRefreshing(true) here, so the first load shows no spinner.
        loadNews();
    }

    private void loadNews() {
        JsonArrayRequest request = new JsonArrayRequest(newsUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                ArrayList<News> newsList = new ArrayList<>();
                // Each element is parsed on its own. getString throws when a key is missing, so
                // only that element is skipped: with five elements and one lacking "location",
                // four rows show.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject event = response.getJSONObject(i);
                        News news = new News();
                        news.setNewsHeadline(event.getString("title"));
                        news.setNewsDate(event.getString("event_time_date"));
                        news.setImageUrl(event.getString("image"));
                        news.setNewDescription(event.getString("description"));
                        news.setNewsLocation(event.getString("location"));
                        newsList.add(news);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter replaces the list on every success, and an empty array gives an
                // empty list.
                recyclerView.setAdapter(new NewsAdapter(newsList));
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
                refreshLayout.setRefreshing(false);
                // Every failure, whatever its cause, shows this same message.
                Toast.makeText(NewsActivity.this, "There is a problem with your connection to the internet,Try again", Toast.LENGTH_SHORT).show();
            }
        });

        Volley.newRequestQueue(this).add(request);
    }
}
