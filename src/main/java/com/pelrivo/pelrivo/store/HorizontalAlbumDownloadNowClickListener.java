/*
 * Handles a click on a row's download-now button by starting a pin-confirmed payment when checkID
 * reports -1. It requests an OTP through the adapter and fills the adapter's shared dialog with
 * the confirmation layout. It stores the pin entry, send and resend buttons and price text in
 * adapter fields that HorizontalAlbumSendPinClickListener and
 * HorizontalAlbumResendOtpClickListener later read, then shows the dialog. In the same click,
 * without waiting for payment, it also starts the album download and the art fetch; a stored album
 * instead gets a long-press re-download.
 */
package com.pelrivo.pelrivo.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.utills.AlbumDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;

class HorizontalAlbumDownloadNowClickListener implements View.OnClickListener {
    final StoreHorizontalGridAdapterAlbum adapter;
    final StoreHorizontalGridAdapterAlbum.SimpleViewHolder holder;
    final Album album;

    HorizontalAlbumDownloadNowClickListener(StoreHorizontalGridAdapterAlbum adapter, StoreHorizontalGridAdapterAlbum.SimpleViewHolder holder, Album album) {
        this.adapter = adapter;
        this.holder = holder;
        this.album = album;
    }

    @Override
    public void onClick(View view) {
        holder.MusicDownloadStatus.setVisibility(View.VISIBLE);
        SQLiteDBHelper db = new SQLiteDBHelper(this.adapter.context);
        int checkID = db.checkID(this.album.getAlbum_id());
        Log.d("error_test", "onBindViewHolder2: " + checkID);
        if (checkID == -1) {
            SharedPreferences pref = this.adapter.context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
            pref.edit();
            // send_otp returns at once and does its request on its own thread, so the dialog
            // appears before the server answers.
            this.adapter.send_otp(this.album);
            // adapter.dialog is the Dialog created by the most recent onBindViewHolder call,
            // whichever row that was, so every row shares it.
            this.adapter.dialog.setContentView(R.layout.confirmation_dialog);
            this.adapter.pinEntry = this.adapter.dialog.findViewById(R.id.pinEntry);
            this.adapter.sendOtpButton = this.adapter.dialog.findViewById(R.id.sendOtp);
            this.adapter.priceText = this.adapter.dialog.findViewById(R.id.birrValue);
            this.adapter.priceText.setText(this.album.getAlbum_price());
            // These listeners read adapter.pinEntry, and the album through this listener, so the
            // fields above must be set before the dialog is shown.
            this.adapter.sendOtpButton.setOnClickListener(new HorizontalAlbumSendPinClickListener(this));
            this.adapter.resendPinButton = this.adapter.dialog.findViewById(R.id.resendPin);
            this.adapter.resendPinButton.setOnClickListener(new HorizontalAlbumResendOtpClickListener(this));
            this.adapter.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            this.adapter.dialog.show();
            String uid = pref.getString("UID", "un-Auth");
            // Built the same way as in HorizontalAlbumDownloadClickListener.
            String urlToDownload = Const.BASE_URL + "/store/purchase/download/Album/" + this.album.getAlbum_id() + "/" + uid + "/Addis_Ababa/7.01/8.51/" + this.album.getAlbum_price().replaceAll("[^0-9.]", "").substring(1) + "/" + this.album.getAlbum_name();
            this.holder.downloader = new AlbumDownloader(this.adapter.context, holder.MusicDownloadStatus, holder.MusicDownloadProgressView, holder.AlbumArtImageView, (ImageView) view, urlToDownload, album.getAlbum_id(), album);
            this.holder.downloader.download();
            if (!this.album.getAlbum_art().equals("")) {
                this.adapter.imageSaver = new SaveImage(this.adapter.context, album.getAlbum_id(), album.getAlbum_art());
                this.adapter.imageSaver.downloadImage();
            }
        } else {
            Toast.makeText(this.adapter.context, "Album Aready Purchased, Long press to re-download", Toast.LENGTH_SHORT).show();
            view.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
            view.setOnLongClickListener(new DownloadNowLongClickListener(this));
        }
    }
}
