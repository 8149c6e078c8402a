package com.pelrivo.pelrivo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of EventsActivity, in the order of its tabs: event tickets, the user's event tickets,
 * Pelrivo tickets and the user's Pelrivo tickets.
 */
public class EventsPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public EventsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must follow the tab order. Any position past 2 yields MyPelrivoTickets, so
        // getCount must stay 4.
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when it has no fragment for a position
                // yet, and reuses that fragment afterwards.
                return new Tickets();
            case 1:
                return new MyTickets();
            case 2:
                return new PelrivoTickets();
            default:
                return new MyPelrivoTickets();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
