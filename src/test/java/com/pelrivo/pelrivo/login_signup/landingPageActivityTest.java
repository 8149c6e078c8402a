/*
 * Checks that clicking each of the landing screen's four tiles shows the progress bar, starts that
 * tile's screen and finishes the landing activity; the Artists and Music tiles both lead to
 * YourMusic.
 */
package com.pelrivo.pelrivo.login_signup;

import android.app.Activity;
import android.view.View;

import com.pelrivo.pelrivo.EventsActivity;
import com.pelrivo.pelrivo.NewsActivity;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.TestScreens;
import com.pelrivo.pelrivo.YourMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class landingPageActivityTest {

    /**
     * Builds a new, fully set-up landing activity on every call, because a clicked tile leaves the
     * activity finishing, so the four checks cannot share one instance. The tile is given to
     * TestScreens.click as a string, such as "Events", together with the window's decor view.
     */
    private void opens(String tile, Class<? extends Activity> screen) {
        landingPageActivity activity = Robolectric.buildActivity(landingPageActivity.class).setup().get();
        TestScreens.click(activity.getWindow().getDecorView(), tile);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // getNextStartedActivity takes the intent the click started off Robolectric's queue, and
        // only its target class name is compared with the expected screen.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachOfTheFourTilesOpensItsScreen() {
        opens("Artists", YourMusic.class);
        opens("Events", EventsActivity.class);
        opens("Music", YourMusic.class);
        opens("News", NewsActivity.class);
    }
}
