/*
 * Binds a horizontal list of store tracks and runs everything a row can trigger. Each bind checks
 * the local database to pick the button icons, then installs fresh listeners for download,
 * buy-now, the info popup, the wishlist star and album-art cancel. Buying goes send_otp, then the
 * confirmation dialog, then pay with the typed code; a successful pay schedules verifyPurchases,
 * which stores the returned keys and broadcasts refresh requests. Every network call runs on a new
 * thread and posts its UI work back through a Handler made on the calling thread.
 */
package com.pelrivo.pelrivo.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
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
import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.PinEntryWidget;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.utills.MusicDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreHorizontalGridAdapter extends RecyclerView.Adapter<StoreHorizontalGridAdapter.SimpleViewHolder> {

    /**
     * The constructor and setGridData replace this with the caller's list. The adapter keeps that
     * reference, not a copy, so the caller's changes show up at the next bind or notify.
     */
    private ArrayList<Music> musics = new ArrayList<>();
    Context context;
    private PopupWindow popupWindow;
    public SaveImage imageSaver;
    /**
     * One Dialog for the whole adapter, recreated on every bind. DownloadNowClickListener fills
     * and shows it and pay dismisses it, so each of them uses whichever instance the last bind
     * created.
     */
    Dialog dialog ;
    /**
     * Looked up from the dialog content by DownloadNowClickListener each time it opens; they stay
     * null until the first buy-now tap.
     */
    Button sendOtpButton,resendPinButton;
    PinEntryWidget pinEntry;
    TextView priceText;
    /**
     * Adding and removing use the same address: addWishlist POSTs to it and removeWishlist sends
     * DELETE with a form body.
     */
    public String REMOVE_WISHLIST_URL = Const.BASE_URL + "/wishlist/";
    public String ADD_WISHLIST_URL = Const.BASE_URL + "/wishlist/";
    private String verifyReceiptUrl = Const.BASE_URL + "/store/purchase/verify_recipt_status";
    private String sendOtpUrl = Const.BASE_URL + "/store/purchase/send_otp_amole";
    private String payUrl = Const.BASE_URL + "/store/purchase/pay_amole";
    /**
     * Action of the two intents verifyPurchases broadcasts after storing verified keys.
     */
    private String refreshAction = "com.sheklla.refreshSongs#211232";
    /**
     * Caches the row's views, looked up by id in store_new_single_item, and per-row state that
     * survives recycling until the next bind resets it.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final TextView Title,MusicDownloadStatus,Artist,FileSize,Price;
        public final ImageView AlbumArtImageView,DownloadMusic,DownloadMusicNow,MoreInfo,fav;
        public final ProgressView MusicDownloadProgressView;
        /**
         * Local wishlist flag. Every bind resets it to false, and a star tap flips it before the
         * request completes.
         */
        public Boolean fav_status = false ;
        /**
         * Set by the download and re-download listeners to the last MusicDownloader started from
         * this row, and cancelled by the album-art long press. It is not cleared on rebind, so it
         * can still point at a download started for the row's earlier track.
         */
        public MusicDownloader downloader;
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

    /**
     * context must be an Activity, because the info popup casts it to get a LayoutInflater.
     */
    public StoreHorizontalGridAdapter(Context context, int layoutResource, ArrayList<Music> music) {
        this.context = context;
        musics = music;

    }

    @Override
    public int getItemCount() {
      return musics.size();
    }

    /**
     * Posts the typed code, stored phone and user id, track id and price to the pay endpoint off
     * the main thread. Success needs both HTTP 200 and the exact message string; then the dialog
     * closes, a toast shows and verifyPurchases runs a second later. Any other JSON reply shows
     * the server's longMsg. A network error, a non-JSON body or a missing msg key lands in the
     * catch and shows the generic connection toast.
     */
    public void pay(final String verification, final Music music){
        SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                Context.MODE_PRIVATE);
        prefs.edit();
        final String phone = prefs.getString("phone", "0");
        final String userId = prefs.getString("UID", "un-Auth");
        // new Handler() binds to the calling thread's Looper; called from the pin button's click
        // on the main thread, the posted runnables run there.
        final android.os.Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Unlike the download URL, the amount is the price text as displayed, with no
                    // filtering; recipt_ids is always the literal text [].
                    RequestBody formBody = new FormBody.Builder()
                            .add("code", verification)
                            .add("phone", phone)
                            .add("recipt_ids", "[]")
                            .add("item_id", music.getMusic_id())
                            .add("ammount", music.getPrice().toString())
                            .add("user_id", userId)
                            .build();
                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(payUrl)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    // The body is parsed before the status is checked, so a reply that is not JSON
                    // throws and goes to the catch.
                    final JSONObject jsonData = new JSONObject(response.body().string());
                    // A 200 reply with any other msg, or a 4xx reply with the right msg, both take
                    // the else branch.
                    if (response.code() == 200 && jsonData.getString("msg").equals("Successfully Completed !")) {
                        dialog.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Successfully Completed ! You will get Confirmation SMS", Toast.LENGTH_SHORT).show();
                                // The one-second delay is nested inside the toast runnable, so
                                // verification starts about a second after the success toast is
                                // posted.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyPurchases();
                                    }
                                },1000);
                            }
                        });
                    } else {
                        Log.d("error_test", "run: "+ response);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // longMsg is read on the main thread; if the key is missing,
                                    // the JSONException is only printed and no toast appears.
                                    Toast.makeText(context, jsonData.getString("longMsg"), Toast.LENGTH_SHORT).show();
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
     * Asks the server to send a one-time code to the stored phone; the form holds the phone alone.
     * Results are reported as in pay: 200 with the exact success msg toasts OTP Sent, another JSON
     * reply toasts longMsg, and any exception toasts the connection message.
     */
    public void send_otp(final Music music){
        SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                Context.MODE_PRIVATE);
        prefs.edit();
        // Falls back to "0" when no phone is stored, and that value is posted as is.
        final String phone = prefs.getString("phone", "0");
        final android.os.Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    RequestBody formBody = new FormBody.Builder()
                            .add("phone", phone)
                            .build();
                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(sendOtpUrl)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    final JSONObject jsonData = new JSONObject(response.body().string());
                    if (response.code() == 200 && jsonData.getString("msg").equals("Successfully Completed !")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "OTP Sent", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Log.d("error_test", "run: "+ jsonData);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(context, jsonData.getString("longMsg"), Toast.LENGTH_SHORT).show();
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
     * Swaps in a new list and redraws every row; rebinding visible rows also recreates the shared
     * dialog.
     */
    public void setGridData(ArrayList<Music> musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final Music music = musics.get(position);

        Typeface typeface = ResourcesCompat.getFont(context, R.font.sanssb__);
        Typeface typeface1 = ResourcesCompat.getFont(context, R.font.alegreyasans_medium);
        holder.Title.setTypeface(typeface);
        holder.Artist.setTypeface(typeface1);
        // Text fields go through Html.fromHtml, so markup or entities in the track data are
        // rendered rather than shown raw.
        holder.Title.setText(Html.fromHtml(music.getTitle()));
        holder.Artist.setText(Html.fromHtml(music.getArtist()));
        holder.FileSize.setText(Html.fromHtml(music.getFile_size()));
        holder.Price.setText(Html.fromHtml(music.getPrice()));
        holder.MusicDownloadStatus.setVisibility(View.GONE);
        // A fresh Dialog per bind replaces the adapter-wide field; the buy-now listener reads it
        // at click time, so it gets whichever was created last.
        dialog = new Dialog(context);

        // Only a result of 1 gets the done icons here, while the click listeners treat anything
        // but -1 as purchased.
        int result = new SQLiteDBHelper(context).checkMusicID(music.getMusic_id());
        //if music is purchased set download icon to blue
        if (result == 1) {
            holder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
            holder.DownloadMusic.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
        } else {
            holder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_add_black_40dp);
            holder.DownloadMusic.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
        }
        // A recycled holder may still carry a re-download long-press listener from an earlier
        // track; clearing it keeps a long press from re-downloading that track.
        holder.DownloadMusic.setOnLongClickListener(null);
        holder.DownloadMusicNow.setOnLongClickListener(null);
        holder.DownloadMusic.setOnClickListener(new HorizontalDownloadClickListener(this, holder, music));

        holder.DownloadMusicNow.setOnClickListener(new DownloadNowClickListener(this, holder, music));

        holder.MoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting context to Activity means an adapter built with a non-Activity context
                // throws ClassCastException when info is tapped.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                View popupView = inflater.inflate(R.layout.store_music_more_info, null, false);
                TextView title = popupView.findViewById(R.id.infoTitle);
                TextView track_no = popupView.findViewById(R.id.tracknoinfo);
                TextView release_year = popupView.findViewById(R.id.releseyearinfo);
                TextView genre = popupView.findViewById(R.id.genreinfo);
                TextView price = popupView.findViewById(R.id.priceinfo);
                title.setText(music.getTitle());
                track_no.setText(music.getTrack_no());
                release_year.setText(music.getRelease_year());
                genre.setText(music.getGenre());
                price.setText(music.getPrice());
                // Created focusable (last argument true) and anchored below the info button; each
                // tap builds a new popup and overwrites popupWindow.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                popupWindow.showAsDropDown(holder.MoreInfo, 0, 0);

            }
        });

        // The star always starts unstarred on bind and no wishlist state is loaded, so a recycled
        // row never shows the earlier track's star.
        holder.fav_status = false;
        holder.fav.setBackgroundResource(R.drawable.ic_star_black_24dp);
        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                        Context.MODE_PRIVATE);
                prefs.edit();
                String userId = prefs.getString("UID", "un-Auth");
                String item_id = music.getMusic_id();
                String wishlistId = "";
                String type = "Music";
                // Toggles on the local flag: the first tap adds and the next removes. The flag
                // flips at once, whatever the request later returns.
                if (!holder.fav_status) {
                    addWishlist(type, item_id, userId, v);
                    holder.fav_status = true;
                } else {
                    removeWishlist(wishlistId, item_id, userId, v);
                    holder.fav_status = false;
                }

            }
        });
        holder.AlbumArtImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Long press to Cancel download !", Toast.LENGTH_SHORT).show();
            }
        });
        //album art click(onLongClick)
        holder.AlbumArtImageView.setOnLongClickListener(new View.OnLongClickListener() {
            // Cancels whatever download this holder last started. Returning true consumes the long
            // press, so the tap toast above does not also fire.
            public boolean onLongClick(View v) {
                if (holder.downloader!=null) {
                    holder.downloader.canceldownload();
                }
                return true;
            }
        });

        // Picasso loads the art asynchronously; a new load into the same ImageView on rebind
        // replaces the pending one.
        Picasso.with(context).load(music.getAlbum_art()).into(holder.AlbumArtImageView);

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates store_new_single_item; viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.store_new_single_item, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Sends a DELETE with form fields; a 200 reply turns the star black and any other status
     * toasts. Exceptions are only logged and leave the star unchanged.
     */
    private void removeWishlist(final String wishlistId, final String musicId, final String userId, final View view){
        final android.os.Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    RequestBody formBody = new FormBody.Builder()
                            .add("musicId", musicId)
                            .add("userId", userId)
                            .add("wishlistId", wishlistId)
                            .build();
                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(REMOVE_WISHLIST_URL)
                            .delete(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    
                    // Parsed before the status check; a body that is not a JSON array throws,
                    // skipping both the icon change and the toast.
                    final JSONArray jsonData = new JSONArray(response.body().string());
                    if (response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundResource(R.drawable.ic_star_black_24dp);
                            }
                        });


                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Unable To Add Wishlist !", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }catch (Exception e){

                    Log.d("error_test",e.getLocalizedMessage());
                }

            }
        }).start();
    }

    /**
     * Posts the user id with the stored auth token as a Bearer header and expects a JSON array of
     * purchases. On 200, each element's id and key go to updateMusic on the main thread, followed
     * by one toast and two broadcasts. A non-200 reply shows the failure toast, while exceptions
     * are only logged.
     */
    private void verifyPurchases(){
        final SharedPreferences prefs = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE",
                Context.MODE_PRIVATE);
        prefs.edit();
        final String userId = prefs.getString("UID", "un-Auth");
        final android.os.Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    RequestBody formBody = new FormBody.Builder()
                            .add("user_id", userId)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    // Read on the worker thread from the prefs captured above; "un-Auth" is sent
                    // when no token is stored.
                    String auth_token = prefs.getString("auth_token", "un-Auth");
                    Request request = new Request.Builder()
                            .url(verifyReceiptUrl)
                            .addHeader("Authorization","Bearer "+auth_token)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    final JSONArray jsonData = new JSONArray(response.body().string());
                    if (response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A malformed element is skipped, with its stack trace printed,
                                // and the loop goes on: of three entries where the second lacks
                                // key, the first and third are stored.
                                for (int a = 0;a<jsonData.length();a++){
                                    try {
                                        JSONObject data = jsonData.getJSONObject(a);
                                        String item_id = data.getString("id");
                                        String purchase_type = data.getString("purchase_type");
                                        String purchase_key = data.getString("key");
                                        // A new SQLiteDBHelper is opened per element; with an
                                        // empty array nothing is stored, but the verified toast
                                        // still shows.
                                        new SQLiteDBHelper(context).updateMusic(item_id,purchase_key);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Toast.makeText(context, "Your Purchase has been Verified !", Toast.LENGTH_SHORT).show();

                                //broadcast intent to refresh music it helps to auto load the verified music
                                Intent i = new Intent(refreshAction);
                                // The two intents share the action and differ only in the
                                // swipeRequest extra, loadAudio first and then loadAlbums.
                                i.putExtra("swipeRequest", "loadAudio");
                                context.sendBroadcast(i);
                                //again broadcast to reload albums with new verified Album
                                i = new Intent(refreshAction);
                                i.putExtra("swipeRequest", "loadAlbums");
                                context.sendBroadcast(i);

                            }
                        });


                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Unable To Verify Purchase !", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }catch (Exception e){

                    Log.d("error_test",e.getLocalizedMessage());
                }

            }
        }).start();
    }

    /**
     * POSTs the user id, item id and type to the wishlist address. A 200 reply with a JSON-array
     * body turns the star golden and any other status toasts; exceptions, including a non-array
     * body, are only logged.
     */
    private void addWishlist(final String type, final String item, final String userId, final View view){
        final android.os.Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    RequestBody formBody = new FormBody.Builder()
                            .add("userId", userId)
                            .add("item", item)
                            .add("type", type)
                            .build();
                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(ADD_WISHLIST_URL)
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    
                    final JSONArray jsonData = new JSONArray(response.body().string());
                    if (response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundResource(R.drawable.ic_star_golden_24dp);
                            }
                        });


                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Unable To Add Wishlist !", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }catch (Exception e){

                    Log.d("error_test",e.getLocalizedMessage());
                }

            }
        }).start();
    }

    /**
     * Returns the position as the id, so an id follows the slot, not the track.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
