/*
 * Checks ShekllaSetting against the app's shared preferences. Choosing a language stores its code
 * and starts the screen once more, and a restart built from that intent shows Amharic texts.
 * Editing the profile through ProfilePage stores the trimmed phone, email and name once the
 * backend answers.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShekllaSettingTest {

    /**
     * This is the preferences file the app reads and writes; the tests seed it and read it
     * directly.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);

    @Test
    public void eachLanguageChoiceIsStoredAndRestartsTheScreenOnce() {
        ShekllaSetting amharic = Robolectric.buildActivity(ShekllaSetting.class).setup().get();
        amharic.findViewById(R.id.radio_amharic).performClick();
        // Choosing Amharic stores the code am.
        assertEquals("am", prefs.getString("lang", null));
        assertEquals(ShekllaSetting.class.getName(), shadowOf(amharic).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null shows that exactly one restart was started.
        assertNull(shadowOf(amharic).getNextStartedActivity());

        ShekllaSetting english = Robolectric.buildActivity(ShekllaSetting.class).setup().get();
        english.findViewById(R.id.radio_english).performClick();
        assertEquals("en", prefs.getString("lang", null));
        assertEquals(ShekllaSetting.class.getName(), shadowOf(english).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(english).getNextStartedActivity());
        // The old screen finishes after starting the new one.
        assertTrue(english.isFinishing());
    }

    @Test
    public void amharicOnceChosenIsTheLanguageOfTheTexts() {
        ShekllaSetting settings = Robolectric.buildActivity(ShekllaSetting.class).setup().get();
        settings.findViewById(R.id.radio_amharic).performClick();
        // The restart is built from the intent the choice started, so it runs with the stored
        // language.
        ShekllaSetting restarted = Robolectric.buildActivity(ShekllaSetting.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The Amharic text the test expects shows on the restarted screen.
        assertTrue(TestScreens.texts(restarted.getWindow().getDecorView()).contains("ቋንቋ"));
    }

    @Test
    public void theProfileOpensAndItsUpdateIsStored() throws Exception {
        // Registers a user on the backend and stores the UID, so the profile page has an account
        // to load and update.
        prefs.edit().putString("UID", TestScreens.register("0922070030", "pw")).apply();
        ShekllaSetting settings = Robolectric.buildActivity(ShekllaSetting.class).setup().get();
        TestScreens.click(settings.getWindow().getDecorView(), "Edit profile");
        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProfilePage.class.getName(), profile.getComponent().getClassName());

        ProfilePage page = Robolectric.buildActivity(ProfilePage.class, profile).setup().get();
        ((EditText) page.findViewById(R.id.input_username)).setText("abebe");
        ((EditText) page.findViewById(R.id.input_email)).setText("abebe@example.com");
        ((EditText) page.findViewById(R.id.input_phone)).setText(" 0922070031 ");
        ((EditText) page.findViewById(R.id.input_name)).setText("Abebe Kebede");
        TestScreens.click(page.getWindow().getDecorView(), "Update");
        // The update answer comes from another thread, so the test waits for the success toast
        // before reading the preferences.
        TestScreens.until(() -> "Successfully Updated !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0922070031", prefs.getString("phone", null));
        assertEquals("abebe@example.com", prefs.getString("email", null));
        assertEquals("Abebe Kebede", prefs.getString("name", null));

        ((EditText) page.findViewById(R.id.input_name)).setText("Abebe");
        TestScreens.click(page.getWindow().getDecorView(), "Update");
        TestScreens.until(() -> "Abebe".equals(prefs.getString("name", null)));
        assertEquals("Abebe", prefs.getString("name", null));
    }
}
