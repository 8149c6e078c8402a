/*
 * Full-screen detail page that fills a headline, subtitle, location, date and image from string
 * extras on the launching intent, with a back button that finishes the activity.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelrivo.pelrivo.Components.CustomFontTextView;

public class EventsDetail extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_detail);


        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Every value comes from the intent. A missing extra gives null, which a `TextView` shows
        // as empty text.
        Intent intent=getIntent();

        ((CustomFontTextView) findViewById(R.id.tv_headline)).setText(intent.getStringExtra("news_headline"));
        ((CustomFontTextView) findViewById(R.id.tv_subtitle)).setText(intent.getStringExtra("news_subtitle"));
        ((CustomFontTextView) findViewById(R.id.tv_location)).setText(intent.getStringExtra("news_location"));
        ((CustomFontTextView) findViewById(R.id.tv_post_date)).setText(intent.getStringExtra("time_date"));

        ImageView newsThumbnail=findViewById(R.id.iv_news_thumbnail);
        // The "news_image" extra is passed to Glide as a string model, such as a URL.
        Glide.with(getApplicationContext()).load(intent.getStringExtra("news_image"))
                .into(newsThumbnail);



        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsDetail.this.finish();
            }
        });

    }
}
