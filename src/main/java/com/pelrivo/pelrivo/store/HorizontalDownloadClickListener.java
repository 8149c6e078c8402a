/*
 * Handles the plain download button of a store row. A track unknown to the local database is
 * downloaded straight away, without the code dialog, and the cart count is raised by one. A known
 * track only gets a purchased message and, when its local .hmz file is missing, a long press that
 * re-downloads through RedownloadLongClickListener. The row holder keeps the started
 * MusicDownloader so the album-art long press can cancel it.
 */
package com.pelrivo.pelrivo.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.MusicDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;

import java.io.File;

class HorizontalDownloadClickListener implements View.OnClickListener{
    final StoreHorizontalGridAdapter.SimpleViewHolder holder;
    final Music music ;
    final StoreHorizontalGridAdapter adapter;

    HorizontalDownloadClickListener(StoreHorizontalGridAdapter adapter, StoreHorizontalGridAdapter.SimpleViewHolder holder, Music music) {
        this.adapter = adapter;
        this.holder = holder;
        this.music = music;
    }

    @Override
    public void onClick(View v) {
        holder.MusicDownloadStatus.setVisibility(View.VISIBLE);

        // Shows the downloading icon at once; the purchased branch replaces it with the done icon.
        v.setBackgroundResource(R.drawable.ic_cloud_download_blue_24dp);

        int result = new SQLiteDBHelper(adapter.context).checkMusicID(music.getMusic_id());
        if (result == -1) {
            //download music
            SharedPreferences prefs = adapter.context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                    Context.MODE_PRIVATE);
            prefs.edit();
            String userId = prefs.getString("UID", "un-Auth");
            // Uses the same URL scheme as the buy-now path. The price is cut to digits and dots
            // and loses its first character, so "x.25.00" becomes "25.00". If nothing survives the
            // filter, substring(1) throws.
            String download_url = Const.BASE_URL + "/store/purchase/download/Music/" + music.getMusic_id() + "/" + userId + "/Addis_Ababa/7.01/8.51/" + music.getPrice().replaceAll("[^0-9.]", "").substring(1) + "/" + music.getFile_name();
            holder.downloader = new MusicDownloader(adapter.context, holder.MusicDownloadStatus, holder.MusicDownloadProgressView, holder.AlbumArtImageView, (ImageView) v, download_url, music.getMusic_id(), music);
            holder.downloader.download();


            //put in cart
            // cart=cart+1 ,operation=+
            new YourMusic().updateCart(1, "+", adapter.context);

            //downlaod album_art
            if (!music.getAlbum_art().equals("")) {
                adapter.imageSaver = new SaveImage(adapter.context, music.getMusic_id(), music.getAlbum_art());
                adapter.imageSaver.downloadImage();
            }

        }else {

            //check if file is their
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard + "/Pelrivo/music_data/" + music.getMusic_id() + ".hmz");
            if (file.exists()){
                Toast.makeText(adapter.context, "Music Aready  Purchased !", Toast.LENGTH_SHORT).show();
                v.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
            }else {

                Toast.makeText(adapter.context, "Music Aready Purchased, Long press to re-download", Toast.LENGTH_SHORT).show();
                v.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
                //enable retry downalod(long press)
                v.setOnLongClickListener(new RedownloadLongClickListener(this));
            }
        }
    }
}
