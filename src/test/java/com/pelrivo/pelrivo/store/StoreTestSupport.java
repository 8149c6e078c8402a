package com.pelrivo.pelrivo.store;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrivo.pelrivo.TestBackend;
import com.pelrivo.pelrivo.YourMusic;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tests' common steps: a logged-in user of the backend stand-in, waiting, and grid cells. */
public final class StoreTestSupport {

    // The stand-in accepts a payment for an item for every user from then on, so a test that sees a payment refused
    // uses an item that no test accepts before its own call: Open Road, Umbrella Street.
    public static final String SUNRISE = "5e1a0c0000000000000c0001";          // ETB 10, first single
    /**
     * Open Road and Umbrella Street are the items no test accepts early, so refusals can still be
     * seen for them.
     */
    public static final String OPEN_ROAD = "5e1a0c0000000000000c0003";        // ETB 12, third single
    public static final String UMBRELLA_STREET = "5e1a0c0000000000000c0004";  // ETB 8
    public static final String MORNING_LIGHT = "5e1a0c0000000000000b0001";    // album of c0001..c0003, ETB 25

    /**
     * Set by login() for each test. call() and pendingDownload() send this user's token.
     */
    public static String uid, token;

    /** Signs up and logs in a new user and stores the session as the login screen does; makes the app's folders. */
    public static void login() throws Exception {
        TestBackend.get();
        // A new 10-digit number each run, e.g. "09" + 48213907. nextInt excludes its upper bound,
        // so the number is never 11 digits.
        String phone = "09" + ThreadLocalRandom.current().nextInt(10000000, 99999999);
        call("/user/create_user", "phone", phone, "password", "secret");
        JSONObject res = new JSONObject(call("/user/login", "username", phone, "password", "secret"));
        uid = res.getString("UID");
        token = res.getString("token");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE)
                .edit().putString("auth_token", token).putString("UID", uid).putString("phone", phone)
                .putBoolean("is_auth", true).commit();
        // Downloads are written under these folders, and musicFile() looks in music_data.
        new File(Environment.getExternalStorageDirectory(), "Pelrivo/music_data").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Pelrivo/album_art").mkdirs();
        // The badge count is static, so each test starts it again at zero.
        YourMusic.count = 0;
    }

    /** POSTs a form (key, value, ...) to the backend stand-in with the user's token; returns the body. */
    public static String call(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Key and value in pairs; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(System.getProperty("pelrivo.base_url") + path)
                .addHeader("Authorization", "Bearer " + token).post(body.build()).build();
        // The status is not checked, so an error body comes back like any other.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Puts a song in the user's cart on the server, as a download does. */
    public static void pendingDownload(String musicId, String price) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("pelrivo.base_url") + "/store/purchase/download/Music/"
                + musicId + "/" + uid + "/Addis_Ababa/7.01/8.51/" + price + "/song.mp3")
                .addHeader("Authorization", "Bearer " + token).build();
        // Only the server's side matters, so the body is closed unread.
        new OkHttpClient().newCall(request).execute().close();
    }

    public static JSONArray pendingReceipts() throws Exception {
        return new JSONArray(call("/store/purchase/user_recipts", "user_id", uid));
    }

    public static File musicFile(String id) {
        return new File(Environment.getExternalStorageDirectory(), "Pelrivo/music_data/" + id + ".hmz");
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus 50 ms real sleep. That is 10 s of looper
        // clock and at least 10 s of wall time, giving background threads real time to answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked once more so that the last round counts and a timeout fails under its own name.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The cell at a position of a store grid, once the screen is laid out. */
    public static View cell(RecyclerView grid, int position) {
        // Lets layout run so that the holder exists. For a position not laid out it is null, and
        // this throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
