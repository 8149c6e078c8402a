/*
 * Handles a tap on a cell's buy button. When the local database check returns -1, it asks the
 * adapter to send an OTP and fills the adapter's shared dialog with the confirmation layout. It
 * stores that layout's views in adapter fields that PinSubmitListener, GiftToggleListener and pay
 * read, then shows the dialog. In the same tap it starts the album download and art save. Any
 * other check result shows an already-purchased message instead.
 */
package com.pelrivo.pelrivo.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.utills.AlbumDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;

class DownloadClickListener implements View.OnClickListener {
    /**
     * Adapter whose context, dialog and dialog view fields this listener and its child listeners
     * share.
     */
    final StoreAlbumGridAdapter outer;
    /**
     * Cell whose status and progress views the download drives; its downloader field is replaced
     * on each purchase tap.
     */
    final StoreAlbumGridAdapter.SimpleViewHolder holder;
    final Album album;

    DownloadClickListener(StoreAlbumGridAdapter outer, StoreAlbumGridAdapter.SimpleViewHolder holder, Album album) {
        this.outer = outer;
        this.holder = holder;
        this.album = album;
    }

    @Override
    public void onClick(View v) {
        holder.MusicDownloadStatus.setVisibility(View.VISIBLE);
        // Only -1 takes the purchase path; every other value falls to the already-purchased
        // branch.
        int status_id = new SQLiteDBHelper(outer.context).checkID(album.getAlbum_id());
        Log.d("error_test", "onBindViewHolder2: " + status_id);

        if (status_id == -1) {

            SharedPreferences prefs = outer.context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
            prefs.edit();
            // send_otp returns at once and reports its result later by toast, so the dialog is
            // shown while the request is still running.
            outer.send_otp(album);
            outer.dialog.setContentView(R.layout.confirmation_dialog_2);
            // These adapter fields must be set before the PIN button can call pay, which reads
            // giftPhoneView.
            outer.pinEntry = outer.dialog.findViewById(R.id.pinEntry);
            outer.sendOtpButton = outer.dialog.findViewById(R.id.sendOtp);
            outer.priceText = outer.dialog.findViewById(R.id.birrValue);
            outer.giftPhoneView = outer.dialog.findViewById(R.id.gift_phone);
            outer.priceText.setText(album.getAlbum_price());
            outer.sendOtpButton.setOnClickListener(new PinSubmitListener(this));

            outer.resendPinButton = outer.dialog.findViewById(R.id.resendPin);
            outer.resendPinButton.setOnClickListener(new ResendOtpListener(this));


            Switch gift = outer.dialog.findViewById(R.id.gift);
            final EditText giftPhone = outer.dialog.findViewById(R.id.gift_phone);

            gift.setOnCheckedChangeListener(new GiftToggleListener(this, giftPhone));
            outer.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            outer.dialog.show();

            String uid = prefs.getString("UID", "un-Auth");

            // The price keeps only digits and dots, then drops its first character: "Br.25"
            // becomes ".25", then "25".
            String download_url = Const.BASE_URL + "/store/purchase/download/Album/" + album.getAlbum_id() + "/" + uid + "/Addis_Ababa/7.01/8.51/" + album.getAlbum_price().replaceAll("[^0-9.]", "").substring(1) + "/" + album.getAlbum_name();
            holder.downloader = new AlbumDownloader(outer.context, holder.MusicDownloadStatus, holder.MusicDownloadProgressView, holder.AlbumArtImageView, (ImageView) v, download_url, album.getAlbum_id(), album);
            holder.downloader.download();

            // Art is saved only when the album has a non-empty art URL.
            if (!album.getAlbum_art().equals("")) {
                outer.imageSaver = new SaveImage(outer.context, album.getAlbum_id(), album.getAlbum_art());
                outer.imageSaver.downloadImage();
            }

        } else {
            Toast.makeText(outer.context, "Album Aready Purchased, Long press to re-download", Toast.LENGTH_SHORT).show();
            v.setBackgroundResource(R.drawable.ic_settings_backup_restore_black_24dp);
        }

    }

}
