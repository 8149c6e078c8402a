/*
 * Checks the login screen against accounts created on the shared backend. Each test uses its own
 * phone number because the server starts once and keeps its accounts. The password login, the
 * sign-up link and the fingerprint login are checked by the activity they start and the values
 * left in the app's preferences file.
 */
package com.pelrivo.pelrivo.login_signup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;

import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * This is the same preferences file TestScreens.logIn writes, read here to check what a login
     * stores.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);

    private String startedClass(LoginActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // It returns null when nothing was started, so a test can assert that no screen opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    private void logIn(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(phone);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        // The button is clicked directly, as a user's tap would.
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheLandingPage() throws Exception {
        // register returns the backend's UID, which the successful login must store unchanged.
        String uid = TestScreens.register("0922070001", "secret");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(activity, "0922070001", "wrong");
        // The login answer arrives off the main thread, so until idles the looper until some toast
        // appears, and its text is checked after.
        TestScreens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong phone number or password !", ShadowToast.getTextOfLatestToast());
        // The refused attempt must leave is_auth false and keep the screen open.
        assertFalse(prefs.getBoolean("is_auth", false));
        assertFalse(activity.isFinishing());

        logIn(activity, "0922070001", "secret");
        TestScreens.until(activity::isFinishing);
        assertEquals(landingPageActivity.class.getName(), startedClass(activity));
        assertTrue(prefs.getBoolean("is_auth", false));
        // A password login also turns on fingerprint login for later runs.
        assertTrue(prefs.getBoolean("enable_fingerprint", false));
        assertEquals(uid, prefs.getString("UID", null));
        assertEquals("0922070001", prefs.getString("phone", null));
        assertEquals("secret", prefs.getString("password", null));
        // The token is checked only by its length, 40 characters, not by its value.
        assertEquals(40, prefs.getString("auth_token", "").length());
    }

    @Test
    public void theSignUpLinkOpensSignUpAndKeepsTheLoginScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Sign-up opens on top, and the login screen stays unfinished.
        activity.findViewById(R.id.link_signup).performClick();
        assertEquals(SignupActivity.class.getName(), startedClass(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFingerprintLogsInWithTheStoredPhoneAndPassword() throws Exception {
        TestScreens.register("0922070002", "finger");
        // These are the preferences that an earlier password login leaves behind, which the
        // fingerprint path reads.
        prefs.edit().putBoolean("enable_fingerprint", true).putString("phone", "0922070002")
                .putString("password", "finger").apply();
        // The device's part: a reader with an enrolled finger, and the permission to use it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager reader = Shadow.extract(manager);
        // The reader must report hardware present and an enrolled finger.
        reader.setIsHardwareDetected(true);
        reader.setHasEnrolledFingerprints(true);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone field is filled as soon as the reader succeeds, before the network login
        // completes.
        reader.authenticationSucceeds();
        assertEquals("0922070002", ((EditText) activity.findViewById(R.id.input_email)).getText().toString());
        // Only after that login finishes does the activity finish and open the landing page.
        TestScreens.until(activity::isFinishing);
        assertEquals(landingPageActivity.class.getName(), startedClass(activity));
    }
}
