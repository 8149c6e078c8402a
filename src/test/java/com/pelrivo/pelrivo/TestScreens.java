package com.pelrivo.pelrivo;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' and the start's side of the screens: an account on the backend stand-in, a bounded
 * wait for the app's background work, and the texts a screen shows.
 */
public final class TestScreens {

    /** Creates an account on the backend stand-in as the sign-up screen would; returns its UID. */
    public static String register(String phone, String password) throws Exception {
        TestBackend.get();
        FormBody body = new FormBody.Builder().add("phone", phone).add("password", password)
                .add("firstname", "Abebe").add("middlename", "Kebede").build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(Const.BASE_URL + "/user/create_user").post(body).build()).execute()) {
            return new JSONObject(response.body().string()).getString("UID");
        }
    }

    /** A registered user logged in, as LoginActivity leaves the preferences after the first run. */
    public static void logIn(String phone) throws Exception {
        TestBackend.get();
        OkHttpClient client = new OkHttpClient();
        // The create response is discarded; if the account already exists, login still works with
        // the same password.
        client.newCall(new Request.Builder().url(Const.BASE_URL + "/user/create_user").post(new FormBody.Builder()
                .add("phone", phone).add("password", "pw").build()).build()).execute().close();
        try (Response response = client.newCall(new Request.Builder().url(Const.BASE_URL + "/user/login").post(new FormBody.Builder()
                .add("username", phone).add("password", "pw").build()).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // Leaves the preferences as a finished first run does: logged in, not fresh, with the
            // token and UID.
            RuntimeEnvironment.getApplication().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE).edit()
                    .putString("auth_token", json.getString("token")).putString("UID", json.getString("UID"))
                    .putString("phone", phone).putBoolean("is_auth", true).putBoolean("is_fresh_install", false).apply();
        }
        // Granted here too, since logged-in screens may write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the final sleep, failing with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the view that shows text, or its nearest clickable parent, as a finger would. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        // Texts are usually not clickable but their rows are; the climb stops at the first
        // clickable parent.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View root, String text) {
        // Matches the whole text exactly; the first match in depth-first order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under root, in layout order; a sheet slid above the screen shows none. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A view whose height is 0 is never treated as slid away, since 0 <= -0 would otherwise
        // hide it.
        if (root.getVisibility() != View.VISIBLE || root.getHeight() > 0 && root.getTranslationY() <= -root.getHeight()) {
            return out;
        }
        // Empty texts are left out, so blank labels do not appear in the list.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
