/*
 * Re-fetches an already purchased track and its album art when the plain download button is
 * long-pressed. It uses the repurchase endpoint and the row state held by the
 * HorizontalDownloadClickListener that attached it.
 */
package com.pelrivo.pelrivo.store;

import com.pelrivo.pelrivo.Const;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.pelrivo.pelrivo.utills.MusicDownloader;
import com.pelrivo.pelrivo.utills.SaveImage;

class RedownloadLongClickListener implements View.OnLongClickListener{
    final HorizontalDownloadClickListener parent;

    RedownloadLongClickListener(HorizontalDownloadClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onLongClick(View v) {

        SharedPreferences prefs = parent.adapter.context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                Context.MODE_PRIVATE);
        prefs.edit();
        String userId = prefs.getString("UID", "un-Auth");
        // Differs from the first download only in the repurchase path segment. The price is cut
        // the same way, so a price with no digits or dots throws here too.
        String download_url = Const.BASE_URL + "/store/purchase/repurchase/Music/" + parent.music.getMusic_id() + "/" + userId + "/Addis_Ababa/7.01/8.51/" + parent.music.getPrice().replaceAll("[^0-9.]", "").substring(1) + "/" + parent.music.getFile_name();
        // Replaces the holder's downloader, so the album-art long press cancels this newest
        // download.
        parent.holder.downloader = new MusicDownloader(parent.adapter.context, parent.holder.MusicDownloadStatus, parent.holder.MusicDownloadProgressView,parent.holder.AlbumArtImageView, (ImageView) v, download_url, parent.music.getMusic_id(), parent.music);
        parent.holder.downloader.download();
        if (!parent.music.getAlbum_art().equals("")) {
            parent.adapter.imageSaver = new SaveImage(parent.adapter.context, parent.music.getMusic_id(), parent.music.getAlbum_art());
            parent.adapter.imageSaver.downloadImage();
        }

        // Returning false leaves the long press unconsumed, so Android also runs the button's
        // click listener when the finger lifts.
        return false;
    }
}
