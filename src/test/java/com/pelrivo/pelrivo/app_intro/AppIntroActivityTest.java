/*
 * Follows a first run with fresh preferences. The launcher seeds the two playlists, starts only
 * the intro and finishes. The intro's continue button asks for storage permission.
 * is_fresh_install is cleared and the login screen opens only after the permission is granted. A
 * refused answer leaves the flag set and the intro open.
 */
package com.pelrivo.pelrivo.app_intro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.StorageUtil;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.login_signup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppIntroActivityTest {

    /**
     * This StorageUtil reads the same stored values the activities write, so the test can check
     * them after each step.
     */
    private final StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());

    @Test
    public void firstRunGoesThroughTheIntroAndItsPermissionToTheLoginScreen() {
        // No login happens here, so the preferences are those of a first run.
        YourMusic launcher = Robolectric.buildActivity(YourMusic.class).setup().get();
        assertEquals("Recently played", storage.getPlaylistList().get(0).getPlaylistName());
        assertEquals("Last added", storage.getPlaylistList().get(1).getPlaylistName());
        Intent intro = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), intro.getComponent().getClassName());
        // The intro must be the only activity the launcher starts.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());

        // The intro is built with the launcher's own intent, so it starts the way the first run
        // would start it.
        ActivityController<AppIntroActivity> controller = Robolectric.buildActivity(AppIntroActivity.class, intro).setup();
        AppIntroActivity activity = controller.get();
        activity.findViewById(R.id.btn_intro_continue).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Asking for the permission alone must not clear the first-run flag.
        assertTrue(storage.is_fresh_install());

        // The host answers the request: the user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not deliver the answer itself, so the test calls the callback with the
        // request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(storage.is_fresh_install());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedPermissionKeepsTheIntro() {
        // This test starts the intro directly, without the launcher.
        AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        activity.findViewById(R.id.btn_intro_continue).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial leaves the first-run flag set and the intro open, so the user can ask again.
        assertTrue(storage.is_fresh_install());
        assertFalse(activity.isFinishing());
    }
}
