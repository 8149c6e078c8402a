package com.pelrivo.pelrivo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelrivo.pelrivo.app_intro.AppIntroActivity;
import com.pelrivo.pelrivo.login_signup.LoginActivity;
import com.pelrivo.pelrivo.login_signup.SignupActivity;
import com.pelrivo.pelrivo.login_signup.landingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; no test run includes it): `mvn -B test -Dtest=Start`. It starts the backend stand-in on
 * 127.0.0.1 and then the launcher, YourMusic, under Robolectric (the app's host here), and walks through the first
 * run's screens as a user meets them: the intro and its storage permission, login, sign-up, the landing page, the
 * main screen and its store tab. For each screen it prints the texts shown and writes a PNG of it to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Numbers the screenshots in the order shown; the first file is "1-AppIntroActivity.png".
     */
    private int screens;

    /**
     * Builds the screen from the intent the previous screen started, then prints and captures it.
     */
    private <T extends Activity> T show(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        snap(activity, type.getSimpleName());
        return activity;
    }

    /** Prints the texts the screen shows and writes it as a PNG, once its background work has had a second. */
    private void snap(Activity activity, String name) throws Exception {
        // Runs what is already posted, gives background threads a second to answer, then runs what
        // they posted back.
        TestScreens.until(() -> true);
        Thread.sleep(1000);
        TestScreens.until(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("\n== " + name + ": " + String.join(" | ", TestScreens.texts(root)));
        // The bitmap takes the laid-out size: 360x640 dp at xhdpi (2x) gives 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is incremented first, so numbering starts at 1.
        File png = new File("target/start/" + (++screens) + "-" + name + ".png");
        // The directory is created on first use; later calls find it already there.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getAbsolutePath());
    }

    private Intent next(Activity activity) {
        // Each started intent is popped on read, so every screen's next screen can be taken only
        // once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in listening on " + TestBackend.get().baseUrl());
        // On a fresh install the launcher goes on to the intro, which is taken as the first shown
        // screen.
        YourMusic launcher = Robolectric.buildActivity(YourMusic.class).setup().get();

        AppIntroActivity intro = show(AppIntroActivity.class, next(launcher));
        intro.findViewById(R.id.btn_intro_continue).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // The grant is made in the application before the callback runs, so permission checks
        // inside the callback see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        LoginActivity login = show(LoginActivity.class, next(intro));
        login.findViewById(R.id.link_signup).performClick();

        SignupActivity signup = show(SignupActivity.class, next(login));
        ((EditText) signup.findViewById(R.id.input_name)).setText("Abebe Kebede");
        ((EditText) signup.findViewById(R.id.input_phone)).setText("0922070099");
        ((EditText) signup.findViewById(R.id.input_password)).setText("secret");
        ((EditText) signup.findViewById(R.id.input_conf_password)).setText("secret");
        ((CheckBox) signup.findViewById(R.id.checkedTextView)).setChecked(true);
        TestScreens.click(signup.getWindow().getDecorView(), "Sign up");
        TestScreens.until(signup::isFinishing);

        landingPageActivity landing = show(landingPageActivity.class, next(signup));
        TestScreens.click(landing.getWindow().getDecorView(), "Music");

        YourMusic music = show(YourMusic.class, next(landing));
        // The host's part: the player service YourMusic asked for runs.
        Robolectric.buildService(shekllaMusicService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        ((TabLayout) music.findViewById(R.id.yourMusicTabLayout)).getTabAt(0).select();
        snap(music, "YourMusic-Store");
    }
}
