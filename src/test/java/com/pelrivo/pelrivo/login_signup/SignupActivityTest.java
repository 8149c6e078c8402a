/*
 * Checks the sign-up form field by field, then against the shared backend. A new number must
 * create an account and log in. A number already taken must be refused. A sign-up whose follow-up
 * login fails must open the login screen. Each test builds a fresh activity and uses its own phone
 * number, because accounts stay on the server across tests.
 */
package com.pelrivo.pelrivo.login_signup;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.TestScreens;

import org.junit.Before;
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
public class SignupActivityTest {

    private SignupActivity activity;

    @Before
    public void setUp() {
        // Each test gets a new activity, so errors and started intents from another test do not
        // carry over.
        activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    private void fill(String name, String phone, String password, String confirm, boolean terms) {
        ((EditText) activity.findViewById(R.id.input_name)).setText(name);
        ((EditText) activity.findViewById(R.id.input_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        ((EditText) activity.findViewById(R.id.input_conf_password)).setText(confirm);
        ((CheckBox) activity.findViewById(R.id.checkedTextView)).setChecked(terms);
        // The "Sign up" view is found by its text, so this click goes through the clickable parent
        // exactly as TestScreens.click resolves it.
        TestScreens.click(activity.getWindow().getDecorView(), "Sign up");
    }

    private CharSequence error(int layout) {
        // getError reads the message the form set on that field's layout; null means no error.
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    private String started() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // It returns null when nothing started, which the validation test uses to show no request
        // was sent.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachFieldIsCheckedBeforeAnythingIsSent() {
        // Each fill breaks exactly one input: first a name without a space, then phone "12345",
        // then a mismatched confirmation, then unchecked terms.
        fill("Abebe", "0922070010", "pw", "pw", true);
        assertEquals("Enter Full Name separated by space", error(R.id.input_layout_name));
        fill("Abebe Kebede", "12345", "pw", "pw", true);
        assertEquals("valid Phone is required !", error(R.id.input_layout_phone));
        fill("Abebe Kebede", "0922070010", "pw", "other", true);
        assertEquals("Passwords do not match", error(R.id.input_layout_conf_password));
        fill("Abebe Kebede", "0922070010", "pw", "pw", false);
        // Unchecked terms are reported by toast, not by a field error.
        assertEquals("You must agree To terms and conditions", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void aNewAccountIsCreatedAndLoggedIn() throws Exception {
        // A new number passes every check, so the form creates the account and logs in.
        fill("Abebe Kebede", "0922070011", "pw", "pw", true);
        TestScreens.until(activity::isFinishing);
        assertEquals(landingPageActivity.class.getName(), started());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                Context.MODE_PRIVATE).getBoolean("is_auth", false));
    }

    @Test
    public void aTakenPhoneIsRefusedWith210() throws Exception {
        // Registering first means the form's number is already taken.
        TestScreens.register("0922070012", "pw");
        fill("Abebe Kebede", "0922070012", "pw", "pw", true);
        TestScreens.until(() -> "Phone Number Already Exist!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started());
    }

    @Test
    public void aFailedLoginAfterSignUpOpensTheLoginScreen() throws Exception {
        // The account keeps the trimmed password; the login after it sends the typed one.
        fill("Abebe Kebede", "0922070013", "pw ", "pw ", true);
        // The login screen opens with a toast instead of the landing page.
        TestScreens.until(activity::isFinishing);
        assertEquals("Connection lost try loging in again!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started());
    }
}
