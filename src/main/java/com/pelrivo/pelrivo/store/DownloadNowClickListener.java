/*
 * Handles the tap on a store row's buy-now button. For a track the local database does not know,
 * it requests a one-time code, opens the adapter's shared confirmation dialog with pin and resend
 * buttons, and starts the track and album-art downloads. For a known track it only reports the
 * purchase and, when the local file is gone, arms a long press that re-downloads. The dialog's
 * SendPinClickListener and ResendOtpClickListener, and RepurchaseLongClickListener, all reach the
 * adapter, row holder and track through this listener's fields.
 */
package com.pelrivo.pelrivo.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.utills.MusicDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;

import java.io.File;

/**
 * Holds the adapter, row holder and track captured at bind time; onBindViewHolder makes a new
 * instance on every bind, so a recycled row never keeps an earlier track here.
 */
class DownloadNowClickListener implements View.OnClickListener{
    final StoreHorizontalGridAdapter adapter;
    final StoreHorizontalGridAdapter.SimpleViewHolder holder;
    final Music music ;

    DownloadNowClickListener(StoreHorizontalGridAdapter adapter, StoreHorizontalGridAdapter.SimpleViewHolder holder, Music music) {
        this.adapter = adapter;
        this.holder = holder;
        this.music = music;
    }

    @Override
    public void onClick(View v) {
        holder.MusicDownloadStatus.setVisibility(View.VISIBLE);
        // A result of -1 takes the buy path; any other value is treated as already purchased.
        int result = new SQLiteDBHelper(adapter.context).checkMusicID(music.getMusic_id());
        if (result == -1) {
            //download music
            SharedPreferences prefs = adapter.context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                    Context.MODE_PRIVATE);
            prefs.edit();

            adapter.send_otp(music);
            // Replaces the content of the adapter's one Dialog, which is recreated on each bind,
            // so pinEntry, sendOtpButton, priceText and resendPinButton must be looked up again
            // here before SendPinClickListener reads pinEntry.
            adapter.dialog.setContentView(R.layout.confirmation_dialog);

            adapter.pinEntry = adapter.dialog.findViewById(R.id.pinEntry);
            adapter.sendOtpButton = adapter.dialog.findViewById(R.id.sendOtp);
            adapter.priceText = adapter.dialog.findViewById(R.id.birrValue);
            adapter.priceText.setText(music.getPrice());
            adapter.sendOtpButton.setOnClickListener(new SendPinClickListener(this));

            adapter.resendPinButton = adapter.dialog.findViewById(R.id.resendPin);
            adapter.resendPinButton.setOnClickListener(new ResendOtpClickListener(this));

            // transparent dialog background
            adapter.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            adapter.dialog.show();

            String userId = prefs.getString("UID", "un-Auth");
            // Keeps only the digits and dots of the price, then drops the first remaining
            // character: "x.25.00" becomes ".25.00" and then "25.00". If nothing survives the
            // filter, substring(1) throws StringIndexOutOfBoundsException. The segments between
            // the user id and the price are fixed literals.
            String download_url = Const.BASE_URL + "/store/purchase/download/Music/" + music.getMusic_id() + "/" + userId + "/Addis_Ababa/7.01/8.51/" + music.getPrice().replaceAll("[^0-9.]", "").substring(1) + "/" + music.getFile_name();
            holder.downloader = new MusicDownloader(adapter.context, holder.MusicDownloadStatus, holder.MusicDownloadProgressView, holder.AlbumArtImageView, (ImageView) v, download_url, music.getMusic_id(), music);
            // The download starts in this same click, while the dialog is open; it does not wait
            // for pay.
            holder.downloader.download();

            //downlaod album_art
            if (!music.getAlbum_art().equals("")) {
                adapter.imageSaver = new SaveImage(adapter.context, music.getMusic_id(), music.getAlbum_art());
                adapter.imageSaver.downloadImage();
            }



        }else {

            //check if file is their
            File sdCard = Environment.getExternalStorageDirectory();
            // Whether the downloaded .hmz file exists under external storage decides which of the
            // two messages is shown.
            File file = new File(sdCard + "/Pelrivo/music_data/" + music.getMusic_id() + ".hmz");
            if (file.exists()){
                Toast.makeText(adapter.context, "Music Aready  Purchased !", Toast.LENGTH_SHORT).show();
                v.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
            }else {

                Toast.makeText(adapter.context, "Music Aready Purchased, Long press to re-download", Toast.LENGTH_SHORT).show();
                v.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
                //enable retry downalod(long press)
                v.setOnLongClickListener(new RepurchaseLongClickListener(this));
            }
        }
    }
}
