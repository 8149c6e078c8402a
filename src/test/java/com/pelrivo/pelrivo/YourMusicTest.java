/*
 * Drives the YourMusic main screen for a logged-in user whose library has two device songs and one
 * store song. The first test switches tabs and checks the tab colours, the stored tab name, the
 * search hint and the filtering. The second pulls to refresh before and after a new song is
 * stored. The third opens the drawer and its tiles, then logs out during playback. The tests share
 * the service's static isPlaying flag and YourMusic's static viewPager.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.pelrivo.login_signup.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YourMusicTest {

    private YourMusic activity;
    private StorageUtil storage;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // logIn sets is_auth and clears is_fresh_install. With fresh preferences, as
        // AppIntroActivityTest shows, YourMusic starts the intro and finishes instead.
        TestScreens.logIn("0922070020");
        // The song is stored before the activity is built, so the songs page starts with three
        // rows: Alpha and Beta from the provider, and Sunrise from the database.
        TestLibrary.storeSong("s1", "Sunrise", "key-1", null);
        TestLibrary.start();
        storage = new StorageUtil(context);
        activity = Robolectric.buildActivity(YourMusic.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int page, int id) {
        // The page index is the tab position, and each page's list is found inside its fragment's
        // view.
        return activity.myPagerAdapter.getItem(page).getView().findViewById(id);
    }

    private TextView tabText(TabLayout tabs, int position, int id) {
        return tabs.getTabAt(position).getCustomView().findViewById(id);
    }

    private String started() {
        // Each call takes the next started intent from the queue, so several calls in a row check
        // starts in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachTabIsRestyledListsTheLibraryAndTakesTheSearch() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.yourMusicTabLayout);
        SearchView search = activity.findViewById(R.id.yourMusicSearchBar);
        // The screen opens on page 2, the songs tab.
        assertEquals(2, YourMusic.viewPager.getCurrentItem());
        assertTrue(TestScreens.texts(list(2, R.id.songsRecyclerView)).containsAll(java.util.Arrays.asList("Alpha", "Beta", "Sunrise")));

        // tab, its text view, the stored name, the hint, a query, the rows before and after it
        Object[][] table = {
                {3, R.id.tvtab2, "albums", "Search Pelrivo Albums", "morn", R.id.albumsRecyclerView, 2},
                {4, R.id.tvtab3, "artists", "Search Pelrivo Artists", "sel", R.id.artistsRecyclerView, 2},
                {5, R.id.tvtab4, "genres", "Search Pelrivo Genres", "jaz", R.id.genresRecyclerView, 2},
                {1, R.id.tvtab0, "playlists", "Search Pelrivo Playlists", "rec", R.id.playlistRecyclerView, 3},
                {2, R.id.tvtab1, "songs", "Search Pelrivo Songs", "alp", R.id.songsRecyclerView, 3},
        };
        // before starts at tab 2 because that tab is selected at start. The first row, albums at
        // tab 3, then checks tab 3's tvtab2 as white and tab 2's tvtab1 as dimmed.
        int before = 2, beforeText = R.id.tvtab1;
        for (Object[] row : table) {
            int tab = (int) row[0];
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(context.getColor(R.color.white), tabText(tabs, tab, (int) row[1]).getCurrentTextColor());
            assertEquals(context.getColor(R.color.dimmedWhite), tabText(tabs, before, beforeText).getCurrentTextColor());
            assertEquals(row[2], storage.loadGlobalFollowerTab());
            assertEquals(row[3], search.getQueryHint().toString());

            // Each row fixes its full count: for example albums holds "Tizita" and "Morning
            // Light", and songs holds Alpha, Beta and Sunrise. Each query then narrows the list to
            // one, such as "morn" to "Morning Light".
            RecyclerView rows = list(tab, (int) row[5]);
            assertEquals(row[6], rows.getAdapter().getItemCount());
            search.setQuery((String) row[4], false);
            // Filtering may land after setQuery returns, so the count is polled for up to 10 s
            // instead of read at once.
            TestScreens.until(() -> rows.getAdapter().getItemCount() == 1);
            search.setQuery("", false);
            // Clearing the query must bring back the full count from the table.
            TestScreens.until(() -> rows.getAdapter().getItemCount() == (int) row[6]);
            before = tab;
            beforeText = (int) row[1];
        }

        // No looper idle comes before these checks, so the restyle, the stored tab name and the
        // hint must all change inside select().
        tabs.getTabAt(0).select();
        assertEquals(context.getColor(R.color.white), tabText(tabs, 0, R.id.tvtab5).getCurrentTextColor());
        assertEquals("store", storage.loadGlobalFollowerTab());
        assertEquals("Search Pelrivo", search.getQueryHint().toString());
    }

    private void pull(SwipeRefreshLayout layout) throws Exception {
        // Every event shares downTime t, and a move at y gets eventTime t+y, so the gesture reads
        // as one continuous drag.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // The drag goes from y 5 to 1500 in 25 px steps, far past the distance that starts a
        // refresh.
        for (int y = 25; y <= 1500; y += 25) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, 1500, 0));
        // The spinner is refreshing here, but onRefresh has not run yet.
        assertTrue(layout.isRefreshing());
        // The spinner's slide ends in onRefresh once the screen draws it; the host draws no frames.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of SwipeRefreshLayout, so reflection is the only way to
        // reach the listener.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void pullToRefreshAsksThePlayerAndShowsWhatChanged() throws Exception {
        SwipeRefreshLayout swipe = activity.myPagerAdapter.getItem(2).getView().findViewById(R.id.songsSwipeContainer);
        RecyclerView rows = list(2, R.id.songsRecyclerView);
        // With the library unchanged, the first pull must report that nothing changed and stop the
        // spinner.
        pull(swipe);
        TestScreens.until(() -> "Nothing to update".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());

        // Gamma is stored after the screen loaded, so the second pull finds one new song: 3 rows
        // grow to 4.
        TestLibrary.storeSong("s2", "Gamma", "key-2", null);
        pull(swipe);
        TestScreens.until(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rows.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theDrawerOpensItsTilesOpenTheirScreensAndLogOutStopsPlayback() throws Exception {
        View background = activity.findViewById(R.id.llDrawerBg);
        activity.findViewById(R.id.toopensheet).performClick();
        // Idling for a simulated second lets the drawer's opening animation end before its
        // background is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, background.getVisibility());
        assertTrue(background.isClickable());

        View drawer = activity.findViewById(R.id.llDrawer);
        // Each tile starts an activity, and started() takes that intent at once, so the next check
        // sees the next tile's start.
        TestScreens.click(drawer, "Events");
        assertEquals(EventsActivity.class.getName(), started());
        TestScreens.click(drawer, "News");
        assertEquals(NewsActivity.class.getName(), started());
        TestScreens.click(drawer, "Settings");
        assertEquals(ShekllaSetting.class.getName(), started());

        activity.findViewById(R.id.ivClosedDrawerMenu).performClick();
        // Closing also needs the second of animation before the background is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, background.getVisibility());

        // Alpha can play because start() registered media info for /music/alpha.mp3.
        TestScreens.click(list(2, R.id.songsRecyclerView), "Alpha");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shekllaMusicService.isPlaying);
        activity.findViewById(R.id.btnLogOut).performClick();
        // The confirmation is the latest dialog, and its "Log Out" text is clicked through the
        // dialog's window.
        TestScreens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log Out");
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out must stop playback, clear is_auth, open the login screen and finish this
        // activity.
        assertFalse(shekllaMusicService.isPlaying);
        assertFalse(storage.is_auth());
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }
}
