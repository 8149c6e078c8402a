/*
 * Binds store albums into grid cells and runs the purchase flow behind them. Each bind sets text,
 * album art and click handlers for direct download, buy, re-download, an info popup and download
 * cancel, choosing the icons by the local database check for that album. Buying goes send_otp,
 * then pay with the PIN from the dialog, then verifyPurchase a second after success, which writes
 * the returned keys to SQLite and broadcasts refresh requests. Each network call runs on its own
 * thread with OkHttp and reports back through a Handler made on the calling thread, so these
 * methods must be called from the main thread. The dialog and its view fields are shared by all
 * cells.
 */
package com.pelrivo.pelrivo.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;
import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.PinEntryWidget;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.AlbumDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreAlbumGridAdapter extends RecyclerView.Adapter<StoreAlbumGridAdapter.SimpleViewHolder> {
    private int layoutResId;
    /**
     * Replaced by reference in setGridData; getItemCount and onBindViewHolder read the current
     * list.
     */
    private ArrayList<Album> albums = new ArrayList<>();
    public String REMOVE_WISHLIST_URL = Const.BASE_URL + "/wishlist/";
    public String ADD_WISHLIST_URL = Const.BASE_URL + "/wishlist/";
    /**
     * Reassigned on every info tap; only the latest popup is kept.
     */
    private PopupWindow popupWindow;
    Context context;
    /**
     * Holds the last SaveImage started from any cell.
     */
    public SaveImage imageSaver;
    private String verifyReceiptUrl = Const.BASE_URL + "/store/purchase/verify_recipt_status";
    private String sendOtpUrl = Const.BASE_URL + "/store/purchase/send_otp_amole";
    private String payUrl = Const.BASE_URL + "/store/purchase/pay_amole";
    /**
     * Action used for both refresh broadcasts sent after a verified purchase.
     */
    private String purchaseBroadcastAction = "com.sheklla.refreshSongs#211232";

    /**
     * Set by DownloadClickListener when the buy dialog is filled; null until the first buy tap.
     */
    PinEntryWidget pinEntry;
    TextView priceText;
    TextView giftPhoneView;
    Button sendOtpButton;
    Button resendPinButton;
    /**
     * Recreated in every onBindViewHolder, so it is the dialog of whichever row was bound last.
     */
    Dialog dialog;

    public StoreAlbumGridAdapter(Context context, int layoutResId, ArrayList<Album> albums) {
        this.layoutResId = layoutResId;
        this.context = context;
        this.albums = albums;

    }

    /**
     * Looks up each child view once per inflated cell so later binds can reuse them.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final TextView Title;
        public final TextView MusicDownloadStatus;
        public final ProgressView MusicDownloadProgressView;
        public final TextView Artist;
        public final TextView FileSize;
        public final TextView Price;
        public final ImageView AlbumArtImageView;
        public final ImageView DownloadMusic;
        public final ImageView MoreInfo;
        public final ImageView fav;
        public final ImageView DownloadMusicNow;

        public Boolean fav_status = false;
        /**
         * Latest download started from this cell, used by the art long press to cancel; null until
         * a download starts and not reset when the holder is rebound.
         */
        public AlbumDownloader downloader;

        public SimpleViewHolder(View view) {
            super(view);
            Title = view.findViewById(R.id.Title);
            MusicDownloadStatus = view.findViewById(R.id.MusicDownloadStatus);
            MusicDownloadProgressView = view.findViewById(R.id.MusicDownloadProgressView);
            Artist = view.findViewById(R.id.Artist);
            FileSize = view.findViewById(R.id.FileSize);
            Price = view.findViewById(R.id.Price);
            AlbumArtImageView = view.findViewById(R.id.AlbumArtImageView);
            DownloadMusic = view.findViewById(R.id.DownloadMusic);
            MoreInfo = view.findViewById(R.id.MoreInfo);
            fav = view.findViewById(R.id.fav);
            DownloadMusicNow = view.findViewById(R.id.DownloadMusicNow);
        }
    }

    @Override
    public int getItemCount() {
        // Follows whichever list setGridData last set.
        return albums.size();
    }

    /**
     * Reads the stored phone ("0" when absent) and posts it to sendOtpUrl on a new thread. Success
     * needs both HTTP 200 and a msg exactly equal to the expected text. Otherwise the server's
     * longMsg is shown, and any exception, including a body that is not JSON, shows the connection
     * message.
     */
    public void send_otp(Album album) {
        SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        prefs.edit();
        String phone = prefs.getString("phone", "0");

        // Bound to the calling thread's Looper, so every toast below runs there instead of on the
        // worker thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody body = new FormBody.Builder()
                            .add("phone", phone)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(sendOtpUrl).post(body).build();
                    Response response = client.newCall(request).execute();
                    // The body is parsed before the status is checked, so an error page that is
                    // not JSON goes to the catch block.
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    // The msg must match this exact text, including the space before the
                    // exclamation mark.
                    if (response.code() == 200 && jsonObject.getString("msg").equals("Successfully Completed !")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "OTP Sent", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Log.d("error_test", "run: " + jsonObject);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If longMsg is missing, the JSONException is printed and no
                                    // toast appears.
                                    Toast.makeText(context, jsonObject.getString("longMsg"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("error_test", e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        }).start();

    }

    /**
     * Submits the four-digit code to payUrl on a new thread, together with the stored phone and
     * user id, an empty receipt list, the album id, the price text and the gift phone. On success
     * it dismisses the shared dialog, shows a toast and schedules verifyPurchase. On failure it
     * shows longMsg or the connection message, as send_otp does.
     */
    public void pay(final String code, final Album album) {
        SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        prefs.edit();
        String phone = prefs.getString("phone", "0");
        String uid = prefs.getString("UID", "un-Auth");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The amount is the displayed price text, unlike the download URL, which
                    // strips it to digits. giftPhoneView is read on this worker thread, so it must
                    // already be set; if it is null, the NullPointerException is caught and the
                    // connection message shows.
                    FormBody body = new FormBody.Builder()
                            .add("code", code)
                            .add("phone", phone)
                            .add("recipt_ids", "[]")
                            .add("item_id", album.getAlbum_id())
                            .add("ammount", album.getAlbum_price().toString())
                            .add("user_id", uid)
                            .add("gift_phone", giftPhoneView.getText().toString())
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(payUrl).post(body).build();
                    Response response = client.newCall(request).execute();
                    final JSONObject jsonObject = new JSONObject(response.body().string());

                    if (response.code() == 200 && jsonObject.getString("msg").equals("Successfully Completed !")) {
                        dialog.dismiss();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Successfully Completed ! You will get Confirmation SMS", Toast.LENGTH_SHORT).show();
                                // verifyPurchase runs 1000 ms after the toast, on the same handler
                                // thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyPurchase();
                                    }
                                }, 1000);

                            }
                        });

                    } else {
                        Log.d("error_test", "run: " + response);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(context, jsonObject.getString("longMsg"), Toast.LENGTH_SHORT).show();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    Log.d("error_test", e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    public void setGridData(ArrayList<Album> albums) {
        this.albums = albums;
        // Redraws every row, since no finer change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, int position) {
        final Album album = albums.get(position);
        Typeface titleTF = ResourcesCompat.getFont(context, R.font.sanssb__);
        Typeface subTitleTF = ResourcesCompat.getFont(context, R.font.alegreyasans_medium);
        viewHolder.Title.setTypeface(titleTF);
        viewHolder.Artist.setTypeface(subTitleTF);

        // Html.fromHtml renders markup and entities in the album fields instead of showing them
        // literally.
        viewHolder.Title.setText(Html.fromHtml(album.getAlbum_name()));
        viewHolder.Artist.setText(Html.fromHtml(album.getArtist()));
        viewHolder.FileSize.setText(Html.fromHtml(album.getFile_size()));
        viewHolder.Price.setText(Html.fromHtml(album.getAlbum_price()));

        // Hidden on each bind so a reused holder does not keep the previous row's status.
        viewHolder.MusicDownloadStatus.setVisibility(View.GONE);

        // A new dialog per bind replaces the shared field; the buy listener reads it when tapped,
        // not when bound.
        dialog = new Dialog(context);
        // Direct download with no OTP or payment step. When the check returns -1 it starts the
        // download, calls updateCart and saves the art; on any other value only the status and
        // icon change.
        viewHolder.DownloadMusic.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                viewHolder.MusicDownloadStatus.setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.drawable.ic_cloud_download_blue_24dp);
                int status_id = new SQLiteDBHelper(context).checkID(album.getAlbum_id());

                if (status_id == -1) {
                    SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    prefs.edit();
                    String uid = prefs.getString("UID", "un-Auth");

                    String download_url = Const.BASE_URL + "/store/purchase/download/Album/" + album.getAlbum_id() + "/" + uid + "/Addis_Ababa/7.01/8.51/" + album.getAlbum_price().replaceAll("[^0-9.]", "").substring(1) + "/" + album.getAlbum_name();
                    viewHolder.downloader = new AlbumDownloader(context, viewHolder.MusicDownloadStatus, viewHolder.MusicDownloadProgressView, viewHolder.AlbumArtImageView, (ImageView) v, download_url, album.getAlbum_id(), album);
                    viewHolder.downloader.download();
                    new YourMusic().updateCart(1, "+", context);
                    if (!album.getAlbum_art().equals("")) {
                        imageSaver = new SaveImage(context, album.getAlbum_id(), album.getAlbum_art());
                        imageSaver.downloadImage();
                    }

                }
            }
        });
        // Replaced below with an already-purchased toast when the check returns 1.
        viewHolder.DownloadMusicNow.setOnClickListener(new DownloadClickListener(this, viewHolder, album));
        int status_id = new SQLiteDBHelper(context).checkID(album.getAlbum_id());
        Log.d("error_test", "onBindViewHolder: " + status_id);

        // Only 1 selects the purchased icons and re-download; -1 and every other value take the
        // else branch.
        if (status_id == 1) {
            viewHolder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_settings_backup_restore_black_24dp);
            viewHolder.DownloadMusic.setBackgroundResource(R.drawable.ic_settings_backup_restore_black_24dp);
            viewHolder.DownloadMusic.setVisibility(View.INVISIBLE);
            // Long press re-downloads through the repurchase path, which differs from the buy URL
            // only in that segment.
            viewHolder.DownloadMusicNow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                    SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    prefs.edit();
                    String uid = prefs.getString("UID", "un-Auth");

                    String download_url = Const.BASE_URL + "/store/purchase/repurchase/Album/" + album.getAlbum_id() + "/" + uid + "/Addis_Ababa/7.01/8.51/" + album.getAlbum_price().replaceAll("[^0-9.]", "").substring(1) + "/" + album.getAlbum_name();
                    viewHolder.downloader = new AlbumDownloader(context, viewHolder.MusicDownloadStatus, viewHolder.MusicDownloadProgressView, viewHolder.AlbumArtImageView, (ImageView) v, download_url, album.getAlbum_id(), album);
                    viewHolder.downloader.download();
                    if (!album.getAlbum_art().equals("")) {
                        imageSaver = new SaveImage(context, album.getAlbum_id(), album.getAlbum_art());
                        imageSaver.downloadImage();
                    }
                    // Returning false leaves the long press unconsumed, so on release the click
                    // listener can still run and show its toast.
                    return false;
                }
            });
            viewHolder.DownloadMusicNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Album Aready Purchased, Long press to re-download", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // Resets what a recycled purchased row may have set: icons, visibility and the
            // long-press listener. The click listener set above stays.
            viewHolder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_add_black_40dp);
            viewHolder.DownloadMusic.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
            viewHolder.DownloadMusic.setVisibility(View.VISIBLE);
            viewHolder.DownloadMusicNow.setOnLongClickListener(null);
        }

        viewHolder.MoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be built with an Activity context; any other
                // context throws ClassCastException. The track count shown is the size of the
                // album's music list.
                View view = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.store_music_more_info, null, false);
                ((TextView) view.findViewById(R.id.infoTitle)).setText(album.getAlbum_name());
                ((TextView) view.findViewById(R.id.tracknoinfo)).setText(String.valueOf(album.getMusic_list().size()));
                ((TextView) view.findViewById(R.id.releseyearinfo)).setText(album.getRelease_year());
                ((TextView) view.findViewById(R.id.genreinfo)).setText(album.getArtist());
                ((TextView) view.findViewById(R.id.priceinfo)).setText(album.getAlbum_price());

                popupWindow = new PopupWindow(
                        view,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true
                );
                popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                // Shown below the info button with no offset.
                popupWindow.showAsDropDown(viewHolder.MoreInfo, 0, 0);
            }
        });


        viewHolder.AlbumArtImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Long press to Cancel download !", Toast.LENGTH_SHORT).show();

            }
        });
        viewHolder.AlbumArtImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Null when no download has started from this cell yet.
                if (viewHolder.downloader != null)
                    viewHolder.downloader.canceldownload();

                // Returning true consumes the long press, so the tap toast above does not also
                // appear.
                return true;
            }
        });

        // Empty art becomes null because Picasso rejects an empty path string; a null load makes
        // no request.
        Picasso.with(context).load(album.getAlbum_art().isEmpty() ? null : album.getAlbum_art()).into(viewHolder.AlbumArtImageView);
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Posts the user id to verifyReceiptUrl on a new thread, with the stored auth token as a
     * bearer header. A 200 response must be a JSON array of rows with id, purchase_type and key.
     * Each key is written to that id in SQLite and, for Album rows, to each of the album's track
     * ids. It then toasts and sends two refresh broadcasts. A non-200 response shows a failure
     * toast; exceptions are only logged.
     */
    private void verifyPurchase() {
        final SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        prefs.edit();
        final String uid = prefs.getString("UID", "un-Auth");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody body = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();


                    OkHttpClient client = new OkHttpClient();
                    final String token = prefs.getString("auth_token", "un-Auth");
                    Request request = new Request.Builder()
                            .url(verifyReceiptUrl)
                            .addHeader("Authorization", "Bearer " + token)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    // Parsed before the status check, so a non-array body goes to the catch block
                    // and the user sees nothing.
                    final JSONArray jsonArray = new JSONArray(response.body().string());

                    if (response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The database writes run on the handler's thread, not the worker.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A row missing any field throws here and is skipped; later
                                    // rows are still processed.
                                    try {
                                        JSONObject row = jsonArray.getJSONObject(i);
                                        String id = row.getString("id");
                                        String purchase_type = row.getString("purchase_type");
                                        String key = row.getString("key");
                                        SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                                        sqLiteDBHelper.updateMusic(id, key);
                                        if (purchase_type.equals("Album")) {
                                            // For an Album row, the same key also goes to every
                                            // track id of that album in the local database.
                                            for (String musicId : sqLiteDBHelper.getAlbumByID(id).getMusic_list_id()) {
                                                sqLiteDBHelper.updateMusic(musicId, key);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                // Shown even if some rows failed to parse.
                                Toast.makeText(context, "Your Purchase has been Verified !", Toast.LENGTH_SHORT).show();
                                // Both broadcasts share the action and differ only in the
                                // swipeRequest extra, loadAudio then loadAlbums.
                                Intent intent = new Intent(purchaseBroadcastAction);
                                intent.putExtra("swipeRequest", "loadAudio");
                                context.sendBroadcast(intent);
                                Intent intent2 = new Intent(purchaseBroadcastAction);
                                intent2.putExtra("swipeRequest", "loadAlbums");
                                context.sendBroadcast(intent2);
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Unable To Verify Purchase !", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                } catch (Exception e) {
                    // Unlike send_otp and pay, a failure here shows no toast.
                    Log.d("error_test", e.getLocalizedMessage());
                }
            }
        }).start();


    }
}
