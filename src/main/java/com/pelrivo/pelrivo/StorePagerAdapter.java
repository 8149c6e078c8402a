package com.pelrivo.pelrivo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of StoreActivity, in the order of Store's "more" buttons and of the tab views: songs,
 * albums, artists.
 */
public class StorePagerAdapter extends FragmentPagerAdapter {

    public StorePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 are asked for (getCount); any other would also get the artists
        // page.
        switch (position) {
            case 0:
                return new Store_more_songs();
            case 1:
                return new Store_more_album();
            default:
                return new Store_more_artists();
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases above.
        return 3;
    }
}
