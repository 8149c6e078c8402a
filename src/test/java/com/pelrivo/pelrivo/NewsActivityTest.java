/*
 * Opens NewsActivity against the test backend, waits for its two rows to load, then taps the
 * second row and follows the started intent into EventsDetail to check the fields that screen
 * shows.
 */
package com.pelrivo.pelrivo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * The backend has to run before the activity is built, because the activity fetches the news
     * as soon as it is created.
     */
    @Before
    public void setUp() {
        TestBackend.get();
    }

    @Test
    public void newsListOpensTheTappedItemInEventsDetail() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final RecyclerView list = news.findViewById(R.id.newsRecyclerView);
        // The rows arrive asynchronously, so the test waits until exactly two are attached before
        // reading the first row's location.
        EventsActivityTest.waitFor("the news rows", () -> list.getChildCount() == 2);
        assertEquals("Millennium_Hall", ((TextView) list.getChildAt(0).findViewById(R.id.newsLocation)).getText().toString());

        list.getChildAt(1).performClick();
        // Robolectric records the intent instead of starting the activity, so the test builds
        // EventsDetail from that intent, as the system would.
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(EventsDetail.class.getName(), intent.getComponent().getClassName());
        EventsDetail detail = Robolectric.buildActivity(EventsDetail.class, intent).setup().get();
        assertEquals("Timket Gospel Concert", ((TextView) detail.findViewById(R.id.tv_headline)).getText().toString());
        assertEquals("Choirs and gospel singers for Timket.", ((TextView) detail.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals("Ghion_Hotel", ((TextView) detail.findViewById(R.id.tv_location)).getText().toString());
        // The post date is expected in the form year-month-day.
        assertEquals("2027-01-19", ((TextView) detail.findViewById(R.id.tv_post_date)).getText().toString());
    }
}
