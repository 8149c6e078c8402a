/*
 * Screen with four event tabs, backed by a `ViewPager` whose pages come from `EventsPagerAdapter`.
 * It is laid out full screen over a cross-faded background image, and its back button finishes the
 * activity. Each tab gets its own custom view. Selecting a tab makes its label 18 and white;
 * unselecting makes it 14 and dimmed white. Each case finds the label by that tab's own view id.
 */
package com.pelrivo.pelrivo;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class EventsActivity extends AppCompatActivity {

    private static ViewPager viewPager;
    public EventsPagerAdapter eventsPagerAdapter;
    private static TabLayout tabLayout;

    ImageView backButton;
    ImageView backgroundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        // These flags let the layout extend behind the status bar while keeping it stable when
        // system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        //***** Custom Action bar******
        backButton=findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsActivity.this.finish();
            }
        });

        //tabs
        viewPager=findViewById(R.id.eventsViewPager);
        backgroundImageView=findViewById(R.id.backgroundImageEvent);
        // The background drawable fades in through Glide's cross-fade transition.
        Glide.with(getApplicationContext()).load(R.drawable.backgroundforalbum)
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(getApplicationContext()).load(Uri.parse("")))

                .into(backgroundImageView);



        // The adapter gets the application context rather than the activity.
        eventsPagerAdapter=new EventsPagerAdapter(getSupportFragmentManager(),getApplicationContext());
        viewPager.setAdapter(eventsPagerAdapter);

        tabLayout=findViewById(R.id.eventsTabLayout);
        // `setupWithViewPager` builds the tabs from the adapter's pages. The `getTabAt(0..3)`
        // calls below assume there are at least four pages, since `getTabAt` returns null for a
        // missing index.
        tabLayout.setupWithViewPager(viewPager);
        // Custom views are set after `setupWithViewPager`, which recreates the tabs, so views set
        // earlier would be lost.
        tabLayout.getTabAt(0).setCustomView(R.layout.customtabiconticket);
        tabLayout.getTabAt(1).setCustomView(R.layout.customtabiconmyticket);
        tabLayout.getTabAt(2).setCustomView(R.layout.customtabiconsheklaticket);
        tabLayout.getTabAt(3).setCustomView(R.layout.customtabiconmysheklaticket);


        // Starts on the first tab. With the indicator height at 0 no underline is drawn, so label
        // size and colour are the only selection cue.
        tabLayout.setScrollPosition(0,0f,true);
        viewPager.setCurrentItem(0);
        tabLayout.setSelectedTabIndicatorHeight(0);

        // The listener is added after tab 0 is already selected, so the styling of the first tab
        // at start comes from its custom layout rather than from this callback.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position=tab.getPosition();

                // Each position looks up its own label id (`tvtabevent0`..`tvtabevent3`), matching
                // the custom layout given to that tab above.
                switch (position){
                    case 0:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent0)).setTextSize(18);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent0)).setTextColor(getResources().getColor(R.color.white));


                        break;
                    case 1:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent1)).setTextSize(18);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent1)).setTextColor(getResources().getColor(R.color.white));


                        break;
                    case 2:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent2)).setTextSize(18);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent2)).setTextColor(getResources().getColor(R.color.white));

                        break;
                    case 3:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent3)).setTextSize(18);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent3)).setTextColor(getResources().getColor(R.color.white));

                        break;

                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                int position=tab.getPosition();

                // Mirrors `onTabSelected`, returning the label to the smaller, dimmed style.
                switch (position){
                    case 0:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent0)).setTextSize(14);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent0)).setTextColor(getResources().getColor(R.color.dimmedWhite));


                        break;
                    case 1:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent1)).setTextSize(14);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent1)).setTextColor(getResources().getColor(R.color.dimmedWhite));

                        break;
                    case 2:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent2)).setTextSize(14);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent2)).setTextColor(getResources().getColor(R.color.dimmedWhite));

                        break;
                    case 3:
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent3)).setTextSize(14);
                        ((TextView)tab.getCustomView().findViewById(R.id.tvtabevent3)).setTextColor(getResources().getColor(R.color.dimmedWhite));

                        break;

                }


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });






    }
}
