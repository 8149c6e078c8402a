/*
 * Saves one album-art image from a URL as title.jpg in an album_art folder on external storage.
 * downloadImage hands the transfer to the system DownloadManager and returns at once. downloadFile
 * fetches the image on the calling thread and reports whether the file was written.
 */
package com.pelrivo.pelrivo.utills;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SaveImage extends AppCompatActivity {

    Context context;
    String title;
    String url;
    String filePath;

    public SaveImage(Context context, String title, String url) {
        this.context = context;
        this.title = title;
        // With title "cover", this resolves to album_art/cover.jpg under the external storage
        // root.
        this.filePath = Environment.getExternalStorageDirectory().getPath() + "/Pelrivo/album_art/"+ title + ".jpg";
        this.url = url;

    }

    /**
     * Returns the id DownloadManager assigns to the queued request; the file is written later by
     * the system service.
     */
    public long downloadImage(){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allows Wi-Fi or mobile data but not roaming, and shows the download in the notification
        // shade and the Downloads UI.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(title)
                .setDescription("Album Art")
                .setVisibleInDownloadsUi(true)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir("/Pelrivo/album_art/",title+".jpg");

        return downloadManager.enqueue(request);

    }

    /**
     * Returns true only when the whole image was read and written; any exception, including a bad
     * URL or a failed write, gives false.
     */
    public boolean downloadFile(){
        boolean success = false;
        InputStream is = null;
        FileOutputStream output = null;
        BufferedInputStream bis = null;

        Log.d("error_test", "downloadFile: "+url);


        try {
            is = new URL(url).openConnection().getInputStream();
            bis = new BufferedInputStream(is);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is buffered in memory, 50 bytes per read, before anything is written
            // to disk.
            byte[] buf = new byte[50];
            int n = 0;
            while ((n = bis.read(buf, 0, buf.length)) != -1)
            {
                out.write(buf, 0, n);
            }
            // Creates the album_art folder if needed so that opening the FileOutputStream does not
            // fail on a missing directory.
            new File(filePath).getParentFile().mkdirs();
            output = new FileOutputStream(filePath);
            output.write(out.toByteArray());
            output.close();
            // Set only after the write and close succeed, so a failure part way leaves it false.
            success = true;
        }
        catch (Exception e) {
            success = false;
        }
        finally {
            // Each stream is closed on its own so one failure doesn't skip the others
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ioe) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }

        return success;
    }
}
