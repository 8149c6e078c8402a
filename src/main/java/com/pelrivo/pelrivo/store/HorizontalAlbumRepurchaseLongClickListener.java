/*
 * Handles a long press on a row's plain download button after HorizontalAlbumDownloadClickListener
 * found the album already stored. It builds the repurchase URL from the saved user id and album
 * fields, starts a new AlbumDownloader that replaces the holder's previous one, and fetches the
 * album art when its URL is non-empty.
 */
package com.pelrivo.pelrivo.store;

import com.pelrivo.pelrivo.Const;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.pelrivo.pelrivo.utills.AlbumDownloader;
import com.pelrivo.pelrivo.utills.SaveImage;

class HorizontalAlbumRepurchaseLongClickListener implements View.OnLongClickListener {
    final HorizontalAlbumDownloadClickListener listener;

    HorizontalAlbumRepurchaseLongClickListener(HorizontalAlbumDownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        SharedPreferences pref = this.listener.adapter.context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        pref.edit();
        String uid = pref.getString("UID", "un-Auth");
        String urlToDownload = Const.BASE_URL + "/store/purchase/repurchase/Album/" + this.listener.album.getAlbum_id() + "/" + uid + "/Addis_Ababa/7.01/8.51/" + this.listener.album.getAlbum_price().replaceAll("[^0-9.]", "").substring(1) + "/" + this.listener.album.getAlbum_name();
        this.listener.holder.downloader = new AlbumDownloader(this.listener.adapter.context, this.listener.holder.MusicDownloadStatus, this.listener.holder.MusicDownloadProgressView, this.listener.holder.AlbumArtImageView, (ImageView) view, urlToDownload, this.listener.album.getAlbum_id(), this.listener.album);
        this.listener.holder.downloader.download();
        if (!this.listener.album.getAlbum_art().equals("")) {
            this.listener.adapter.imageSaver = new SaveImage(this.listener.adapter.context, this.listener.album.getAlbum_id(), this.listener.album.getAlbum_art());
            this.listener.adapter.imageSaver.downloadImage();
        }
        // Returning false leaves the long press unconsumed, so Android may also deliver the
        // ordinary click when the finger lifts, which runs the click listener's check again.
        return false;
    }
}
