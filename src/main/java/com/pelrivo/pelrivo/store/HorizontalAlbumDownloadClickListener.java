/*
 * Handles a plain click on a row's download button: it shows the status text and a download icon,
 * asks SQLiteDBHelper.checkID about the album, and either starts a purchase download or reports
 * the album as already purchased. A new download builds the purchase URL from the saved user id
 * and album fields, stores its AlbumDownloader on the holder, calls YourMusic.updateCart and
 * fetches the album art. The purchased path arms HorizontalAlbumRepurchaseLongClickListener for a
 * later long press.
 */
package com.pelrivo.pelrivo.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.AlbumDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;

class HorizontalAlbumDownloadClickListener implements View.OnClickListener {
    final StoreHorizontalGridAdapterAlbum adapter;
    final StoreHorizontalGridAdapterAlbum.SimpleViewHolder holder;
    final Album album;

    HorizontalAlbumDownloadClickListener(StoreHorizontalGridAdapterAlbum adapter, StoreHorizontalGridAdapterAlbum.SimpleViewHolder holder, Album album) {
        this.adapter = adapter;
        this.holder = holder;
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        // Runs before the check, so both branches leave the status text visible; the purchased
        // branch then swaps the icon again.
        holder.MusicDownloadStatus.setVisibility(View.VISIBLE);
        view.setBackgroundResource(R.drawable.ic_cloud_download_blue_24dp);
        SQLiteDBHelper db = new SQLiteDBHelper(this.adapter.context);
        int checkID = db.checkID(this.album.getAlbum_id());
        // Only -1 starts a download; any other checkID result takes the already-purchased branch.
        if (checkID == -1) {
            SharedPreferences pref = this.adapter.context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
            pref.edit();
            String uid = pref.getString("UID", "un-Auth");
            // Same URL shape as the repurchase listeners but with the download path segment; the
            // price is trimmed the same way.
            String urlToDownload = Const.BASE_URL + "/store/purchase/download/Album/" + this.album.getAlbum_id() + "/" + uid + "/Addis_Ababa/7.01/8.51/" + this.album.getAlbum_price().replaceAll("[^0-9.]", "").substring(1) + "/" + this.album.getAlbum_name();
            this.holder.downloader = new AlbumDownloader(this.adapter.context, this.holder.MusicDownloadStatus, this.holder.MusicDownloadProgressView, this.holder.AlbumArtImageView, (ImageView) view, urlToDownload, this.album.getAlbum_id(), this.album);
            this.holder.downloader.download();
            new YourMusic().updateCart(1, "+", this.adapter.context);
            if (!this.album.getAlbum_art().equals("")) {
                this.adapter.imageSaver = new SaveImage(this.adapter.context, this.album.getAlbum_id(), this.album.getAlbum_art());
                this.adapter.imageSaver.downloadImage();
            }
        } else {
            Toast.makeText(this.adapter.context, "Album Aready Purchased, Long press to re-download again.", Toast.LENGTH_SHORT).show();
            view.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
            // onBindViewHolder clears this long-click listener on every rebind, so a long press
            // does nothing until a click reaches this branch again.
            view.setOnLongClickListener(new HorizontalAlbumRepurchaseLongClickListener(this));
        }
    }
}
