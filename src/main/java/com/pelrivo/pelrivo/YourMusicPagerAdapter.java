package com.pelrivo.pelrivo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The six pages of YourMusic in the tab order: Store, Playlists, Songs, Albums, Artists, Genres.
 * getItem hands out the same fragment for a position each time, since YourMusic calls it to reach
 * the live pages.
 */
public class YourMusicPagerAdapter extends FragmentPagerAdapter {

    /**
     * The length of this cache is the page count, so adding a page means growing it and adding a
     * case.
     */
    private Fragment[] pages = new Fragment[6];

    public YourMusicPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is made on its first request and then kept, so repeated calls for a position
        // return the same instance.
        if (pages[position] == null) {
            switch (position) {
                case 0:
                    pages[position] = new Store();
                    break;
                case 1:
                    pages[position] = new Playlists();
                    break;
                case 2:
                    pages[position] = new Songs();
                    break;
                case 3:
                    pages[position] = new Albums();
                    break;
                case 4:
                    pages[position] = new Artists();
                    break;
                default:
                    pages[position] = new Genres();
                    break;
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
