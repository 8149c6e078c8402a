/*
 * Hosts a store screen with a swipeable pager of fragment pages under a tab strip. onCreate builds
 * the pager from StorePagerAdapter and binds the TabLayout to it. It gives the first three tabs
 * custom views and opens on the page index passed in the launching intent. A listener then
 * restyles each tab's text as selection moves: large and white when selected, smaller and dimmed
 * when not. The pager is also published through a static field.
 */
package com.pelrivo.pelrivo.store;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.StorePagerAdapter;

public class StoreActivity extends AppCompatActivity {

    public StorePagerAdapter myPagerAdapter;
    /**
     * Static, so the pager built in onCreate can be reached through the class itself; each later
     * onCreate replaces it.
     */
    public static StoreViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_more);
        // LAYOUT_FULLSCREEN lets content draw behind the status bar, and LAYOUT_STABLE keeps the
        // reported insets as if the bars were shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        viewPager=findViewById(R.id.StoreViewPager);
        myPagerAdapter=new StorePagerAdapter(getSupportFragmentManager(),this.getApplicationContext());
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setId(R.id.StoreViewPager);


        TabLayout tabLayout=findViewById(R.id.storeTabLayout);
        // setupWithViewPager makes one tab per adapter page, so the three getTabAt calls below
        // need the adapter to supply at least three pages.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setCustomView(R.layout.customtabiconsongs);
        tabLayout.getTabAt(1).setCustomView(R.layout.customtabiconalbums);
        tabLayout.getTabAt(2).setCustomView(R.layout.customtabiconartists);

        // The launching intent must carry extras; getInt returns 0 when "tab" is absent. The
        // indicator and the pager get the same index, so both open on the same page.
        tabLayout.setScrollPosition(this.getIntent().getExtras().getInt("tab"),0,true);
        viewPager.setCurrentItem(this.getIntent().getExtras().getInt("tab"));
        // A zero height hides the underline, so the selected tab is marked only by the text
        // styling set in the listener.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position=tab.getPosition();
                switch(position){
                    case 0: {

                        TextView tv0 = tab.getCustomView().findViewById(R.id.tvtab1);
                        tv0.setTextSize(22);
                        tv0.setTextColor(getResources().getColor(R.color.white));
                        break;
                    }
                    case 1:{

                        TextView tv1 = tab.getCustomView().findViewById(R.id.tvtab2);
                        tv1.setTextSize(22);
                        tv1.setTextColor(getResources().getColor(R.color.white));
                        break;
                    }
                    case 2:{

                        TextView tv2 = tab.getCustomView().findViewById(R.id.tvtab3);
                        tv2.setTextSize(22);
                        tv2.setTextColor(getResources().getColor(R.color.white));

                        break;
                    }

                    case 3:{

                        TextView tv3 = tab.getCustomView().findViewById(R.id.tvtab0);
                        tv3.setTextSize(22);
                        tv3.setTextColor(getResources().getColor(R.color.white));

                        break;
                    }}

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                int position=tab.getPosition();
                switch(position){
                    case 0: {
                        TextView tv0 = tab.getCustomView().findViewById(R.id.tvtab1);
                        tv0.setTextSize(14);
                        tv0.setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    }
                    case 1:{
                        TextView tv1 = tab.getCustomView().findViewById(R.id.tvtab2);

                        tv1.setTextSize(14);
                        tv1.setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    }
                    case 2:{
                        TextView tv2 = tab.getCustomView().findViewById(R.id.tvtab3);

                        tv2.setTextSize(14);
                        tv2.setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    }

                    case 3:{
                        TextView tv3 = tab.getCustomView().findViewById(R.id.tvtab0);

                        tv3.setTextSize(14);
                        tv3.setTextColor(getResources().getColor(R.color.dimmedWhite));
                        break;
                    }}
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }
}
