/*
 * Downloads a purchased album archive with the user's bearer token, shows progress on views passed
 * in by the caller, then unpacks it and records it locally. download() starts an AsyncTask. Its
 * doInBackground streams the response into the music_data folder and reports percentages through
 * updateProgress. onPostExecute unzips the archive, adds each track and the album to
 * SQLiteDBHelper, marks the download icon as done, and calls syncPurchases. syncPurchases fetches
 * the user's purchase keys and writes them onto those new rows. canceldownload stops the task, and
 * onCancelled resets the views.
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
import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with its constructor as a plain holder of another screen's views and album data. Its UI
 * updates go through runOnUiThread and the stored context.
 */
public class AlbumDownloader extends AppCompatActivity{
    /**
     * Set only by download(). canceldownload reads it, so download() must have been called first.
     */
    private AsyncTask downloadTask;
    private TextView progressText;
    private ProgressView progressBar;
    private ImageView albumArt;
    private ImageView downloadIcon;
    private Context context;
    private String downloadUrl = "";
    /**
     * Same receipt-status endpoint used by paypal_payment_detail.verifyPurchase. It returns a JSON
     * array of {id, purchase_type, key}.
     */
    private String verifyUrl = Const.BASE_URL + "/store/purchase/verify_recipt_status";
    private String albumId;
    private Album album;
    public AlbumDownloader(Context context, TextView progressText, ProgressView progressBar, ImageView albumArt, ImageView downloadIcon, String downloadUrl,String albumId,Album album){
        this.context = context;
        this.progressText = progressText;
        this.progressBar = progressBar;
        this.albumArt = albumArt;
        this.downloadIcon = downloadIcon;
        this.downloadUrl = downloadUrl;
        this.albumId = albumId;
        this.album = album;
    }

    /**
     * cancel(true) may interrupt the blocked read. The copy loop also checks isCancelled().
     * AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void  canceldownload(){
        if(!downloadTask.isCancelled()){
            downloadTask.cancel(true);
        }
    }
    public void download(){
        // Execute Async task
        downloadTask =  new AsyncHttpTask().execute(downloadUrl);
    }

    /**
     * doInBackground returns 1 after the whole body is written to disk and 0 on a non-200 reply or
     * any exception. onPostExecute branches on that value.
     */
    public class AsyncHttpTask extends AsyncTask<String,Void, Integer> {

        @Override
        protected void onCancelled() {
            super.onCancelled();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    Toast.makeText(context,"Download Canceled !",Toast.LENGTH_SHORT).show();
                    downloadIcon.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
                }
            });


        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            try{
                final SharedPreferences sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                sharedPreferences.edit();
                String authToken = sharedPreferences.getString("auth_token",  "un-Auth");
                OkHttpClient okHttpClient = new OkHttpClient();
                // A GET to the URL given to execute(), authorised with the stored token or
                // "un-Auth" when none is stored.
                Request request = new Request.Builder().url(params[0]).addHeader("Authorization","Bearer "+authToken).tag("downloader").build();
                Response response = okHttpClient.newCall(request).execute();
                if(response.code() == 200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"Downloading ...",Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Kept as a float so the percentage below is computed without integer
                    // truncation.
                    float contentLength = response.body().contentLength();
                    String content = response.headers().get("Content-disposition").toString();
                    // Takes the filename out of the header by skipping 22 characters and dropping
                    // the last one. For example, attachment; filename="a1.zip" yields a1.zip.
                    String filename = content.substring(22,content.length()-1);
                    BufferedInputStream input = new BufferedInputStream(response.body().byteStream());
                    File musicDir = new File(Environment.getExternalStorageDirectory()+"/Pelrivo/music_data/");
                    File outFile = new File(musicDir, filename);
                    // Resolving both paths and requiring the music_data prefix plus a separator
                    // keeps the written file inside that folder. A name that resolves elsewhere,
                    // such as one with ../, makes the task return 0.
                    if(!outFile.getCanonicalPath().startsWith(musicDir.getCanonicalPath() + File.separator)){
                        throw new IOException("Invalid file name: " + filename);
                    }
                    OutputStream output = new FileOutputStream(outFile);

                    byte data[] = new byte[8192];
                    float total = 0;
                    int count;
                    // The loop ends at end of stream or when the task is cancelled. On cancel the
                    // partial file is still closed, but AsyncTask calls onCancelled, not
                    // onPostExecute.
                    while (!isCancelled() && (count = input.read(data)) != -1) {
                        total += count;

                        output.write(data, 0, count);

                        // For example, 4096 bytes written out of 16384 gives (4096 * 100) / 16384
                        // = 25.
                        int current = (int) ((total * 100.0) / contentLength);
                        updateProgress(current);
                    }

                    output.flush();
                    output.close();
                    response.body().close();
                    result = 1;
                }else{
                    Log.d("error_test",""+response);
                }

            }catch (Exception e){
                Log.d("error_test", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                try {
                    // The archive is expected at music_data/<albumId>.zip and is extracted into
                    // music_data itself.
                    File file = new File(Environment.getExternalStorageDirectory()+"/Pelrivo/music_data/"+albumId+".zip");
                    unzip.unzip(file,new File(Environment.getExternalStorageDirectory()+"/Pelrivo/music_data/"),albumId,true);
                    SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                    ArrayList<String> listId = new ArrayList<>();
                    Log.d("error_test", "onPostExecute: "+album.getAlbum_id()+" - "+album.getMusic_list().get(0).getMusic_id());
                    // Each track is added to the database and its id collected. Album art is
                    // fetched only when the track's art string is not empty.
                    for(Music music: album.getMusic_list()){
                        sqLiteDBHelper.addMusic(music);
                        Log.d("error_test", "onPostExecute: "+music.getMusic_id());
                        listId.add(music.getMusic_id());
                        if(!music.getAlbum_art().equals("")){
                            SaveImage saveImage = new SaveImage(context,music.getMusic_id(),music.getAlbum_art());
                            saveImage.downloadImage();
                        }
                    }
                    // The track ids are set before addAlbum, so the stored album carries the list
                    // that syncPurchases later reads through getAlbumByID.
                    album.setMusic_list_id(listId);
                    sqLiteDBHelper.addAlbum(album);
                    Log.d("error_test", "onPostExecute: "+album.getMusic_list_id());
                }catch (IOException ex){
                    ex.printStackTrace();

                }

                albumArt.setAlpha((float) 1);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadIcon.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
                // Replaces the download listener, so tapping the icon again shows a message
                // instead of starting another download.
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(context,"Music Aready  Purchased !",Toast.LENGTH_SHORT).show();
                    }
                });
                // Runs after the music and album rows exist, so updateMusic has rows to put the
                // keys on.
                syncPurchases();

            } else {
                SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                Toast.makeText(context,"Failed to fetch data!",Toast.LENGTH_SHORT).show();
                downloadIcon.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
            }
        }
    }

    /**
     * Takes a 0–100 value and shows it both as text and as a 0–1 fraction. For 25 the text becomes
     * " 25%" and the bar 0.25.
     */
    private void updateProgress(final int percentage) {
        final float percent = (float) percentage / 100;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(String.format(" %d%%", percentage));
                progressBar.setProgress(percent);

            }
        });
    }

    /**
     * Posts the user id to verifyUrl on a new thread and puts each returned key onto the local
     * rows. A toast reports whether verification succeeded.
     */
    private void syncPurchases(){
        final SharedPreferences sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
        sharedPreferences.edit();
        final String uid = sharedPreferences.getString("UID","un-Auth");
        // Created on the caller's thread. Since onPostExecute runs on the main thread, the posted
        // runnables update the UI there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    FormBody formBody = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    String authToken = sharedPreferences.getString("auth_token", "un-Auth");
                    Request request = new Request.Builder().url(verifyUrl).addHeader("Authorization","Bearer "+authToken).post(formBody).build();
                    Response response = okHttpClient.newCall(request).execute();
                    // Parsed before the status check, so a body that is not a JSON array goes to
                    // the catch and is only logged.
                    final JSONArray array = new JSONArray(response.body().string());


                    if (response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for(int i = 0; i< array.length(); i++){
                                    try {
                                        JSONObject object = array.getJSONObject(i);
                                        String id = object.getString("id");
                                        String type = object.getString("purchase_type");
                                        String key= object.getString("key");

                                        SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                                        // The key goes first on the row with the entry's id. Album
                                        // entries then also key each track id saved with that
                                        // album.
                                        sqLiteDBHelper.updateMusic(id,key);
                                        if(type.equals("Album")){
                                            Album album = sqLiteDBHelper.getAlbumByID(id);
                                            for(String musicId: album.getMusic_list_id()){
                                                sqLiteDBHelper.updateMusic(musicId,key);
                                            }
                                        }else if(type.equals("Music")){
                                            sqLiteDBHelper.updateMusic(id,key);


                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                Toast.makeText(context,"Your Purchase has been Verified !",Toast.LENGTH_SHORT).show();

                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"Unable To Verify Purchase !",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }



                }catch (Exception e){
                    Log.d("error_test",e.getLocalizedMessage());
                }
            }
        }).start();
    }
}
