/*
 * Downloads one track over HTTP into a folder on external storage, shows its progress in views the
 * caller passes in, and records the track in the local database. download() starts AsyncHttpTask
 * on downloadUrl. The task sends the stored auth token, streams the response body to a file named
 * from the Content-disposition header, and reports percentages through setDownloadProgress. On
 * success onPostExecute inserts the Music row and then calls syncPurchases, which posts the user
 * id to verifyUrl and writes each returned key into the matching music row. On failure or cancel
 * the row for musicId is deleted and the download icon is restored.
 */
package com.pelrivo.pelrivo.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;
import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicDownloader extends AppCompatActivity {

    private TextView progressText;
    private ProgressView progressView;
    private ImageView coverImage;
    private ImageView downloadButton;
    private Context context;
    /**
     * Assigned only by download(), and canceldownload dereferences it, so cancelling needs a prior
     * download() call.
     */
    private AsyncTask downloadTask;
    private Music music;
    private String musicId;
    private String downloadUrl = "";
    /**
     * syncPurchases posts the user id to this endpoint; the reply is expected to be a JSON array
     * of id/key objects.
     */
    private String verifyUrl = Const.BASE_URL + "/store/purchase/verify_recipt_status";

    /**
     * Only stores the views and identifiers; no work starts until download() is called.
     */
    public MusicDownloader(Context context, TextView progressText, ProgressView progressView, ImageView coverImage, ImageView downloadButton, String downloadUrl,String musicId, Music music) {
        this.context = context;
        this.progressText = progressText;
        this.progressView = progressView;
        this.coverImage = coverImage;
        this.downloadButton = downloadButton;
        this.downloadUrl = downloadUrl;
        this.musicId = musicId;
        this.music = music;
    }

    /**
     * cancel(true) also asks AsyncTask to interrupt the worker. The read loop checks isCancelled()
     * before each chunk, and after cancelling AsyncTask calls onCancelled instead of
     * onPostExecute.
     */
    public void canceldownload(){
        if(downloadTask.isCancelled()==false){
            downloadTask.cancel(true);
        }
    }

    public void download()
    {
        downloadTask = new AsyncHttpTask().execute(downloadUrl);
    }

    /**
     * Callable from the worker thread because the view updates are posted to the UI thread. For
     * example, 25 shows " 25%" and sets the bar to 0.25.
     */
    private void setDownloadProgress(final int progress) {
        final float fraction = progress / 100f;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(String.format(" %d%%", progress));
                progressView.setProgress(fraction);
            }
        });
    }
    /**
     * doInBackground returns 1 once the file is fully written and 0 for any failure; onPostExecute
     * branches on that value.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops any row stored under musicId, so a cancelled track is not left in the
                    // music table.
                    SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                    sqLiteDBHelper.deleteMusic(musicId);
                    progressView.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    Toast.makeText(context, "Download Canceled !", Toast.LENGTH_SHORT).show();
                    downloadButton.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
                }
            });
        }
        @Override
        protected Integer doInBackground(String ... params) {
            Integer result = 0;
            try {
                final SharedPreferences preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                preferences.edit();
                // When no token is stored, the default "un-Auth" is still sent as the Bearer
                // value.
                String token = preferences.getString("auth_token", "un-Auth");
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(params[0])
                        .addHeader("Authorization", "Bearer " + token)
                        .tag("downloader")
                        .build();
                Response response = client.newCall(request).execute();

                // Only status 200 writes a file; any other status is logged and falls through to
                // return 0.
                if(response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Downloading ...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Held as a float so the percentage division below is done in floating point
                    // rather than integer arithmetic.
                    final float  contentLength = response.body().contentLength();
                    String disposition = response.headers().get("Content-disposition").toString();

                    // The file name is the header value from index 22 up to, but not including,
                    // its final character.
                    int startIndex = 22;
                    int endIndex = disposition.length()-1;

                    String mediaDownloadTitle = disposition.substring(startIndex,endIndex);
                    File musicDir = new File(Environment.getExternalStorageDirectory() + "/Pelrivo/music_data/");
                    File outputFile = new File(musicDir, mediaDownloadTitle);
                    // A name such as "../x.mp3" resolves outside musicDir and fails this prefix
                    // test. The IOException is caught below, so the task returns 0.
                    if (!outputFile.getCanonicalPath().startsWith(musicDir.getCanonicalPath() + File.separator)) {
                        response.body().close();
                        throw new IOException("Invalid file name: " + mediaDownloadTitle);
                    }
                    BufferedInputStream input = new BufferedInputStream(response.body().byteStream());
                    OutputStream output = new FileOutputStream(outputFile);

                    byte[] data = new byte[8192];
                    float total = 0;
                    int count;
                    // Stops at end of stream or once the task is cancelled. With a 16384-byte
                    // body, after 4096 bytes the progress is (int)(4096*100/16384) = 25.
                    while (!isCancelled() && (count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                        setDownloadProgress((int)(total * 100 / contentLength));
                    }
                    output.flush();
                    output.close();
                    response.body().close();
                    return 1;
                }else {
                    Log.d("error_test", ""+response);
                }
            } catch (Exception e) {
                // Every exception ends here with result 0. That includes a missing
                // Content-disposition header, because get then returns null and toString() throws.
                Log.d("error_test", "" + e.getLocalizedMessage());
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so the views are updated directly here.
            if (result == 1) {
                SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                // addMusic returns -1 when a row with this id already exists; the id is only
                // logged and the UI still shows success.
                long id = sqLiteDBHelper.addMusic(music);
                Log.d("error_test", "onPostExecute: "+id);
                coverImage.setAlpha(1f);
                progressView.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadButton.setBackgroundResource(R.drawable.ic_settings_backup_restore_black_24dp);

                // Called after the insert so that updateMusic in the sync can find this track's
                // row and write its key.
                syncPurchases();
            }
            else {
                SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                sqLiteDBHelper.deleteMusic(musicId);
                progressView.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                Toast.makeText(context, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                downloadButton.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
            }
        }
    }

    /**
     * Reads UID and the auth token from the same preferences file as the download, and posts
     * user_id on a new thread. A 200 reply's array entries are applied to the database through a
     * Handler.
     */
    private void syncPurchases() {
        final SharedPreferences preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
        preferences.edit();
        final String uid = preferences.getString("UID", "un-Auth");

        // Created on the calling thread; from onPostExecute that is the main thread, so the
        // runnables posted below run there.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody requestBody = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    String token = preferences.getString("auth_token", "un-Auth");
                    Request request = new Request.Builder()
                            .url(verifyUrl)
                            .addHeader("Authorization", "Bearer " + token)
                            .post(requestBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    // The body is parsed before the status is checked, so a body that is not a
                    // JSON array throws here and is only logged.
                    final JSONArray array = new JSONArray(response.body().string());

                    if(response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // For each entry, the "key" value is written as the hash key of
                                // the music row whose id equals "id". Ids without a row change
                                // nothing, and an entry missing a field is skipped with a stack
                                // trace.
                                for (int i = 0; i < array.length(); i++) {

                                    try {
                                        JSONObject jsonObject = array.getJSONObject(i);

                                        String music_id = jsonObject.getString("id");
                                        jsonObject.getString("purchase_type");
                                        String key = jsonObject.getString("key");

                                        SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                                        sqLiteDBHelper.updateMusic(music_id,key);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }catch (Exception e) {
                    Log.d("error_test", e.getLocalizedMessage());
                }
            }
        });
        thread.start();
    }
}
