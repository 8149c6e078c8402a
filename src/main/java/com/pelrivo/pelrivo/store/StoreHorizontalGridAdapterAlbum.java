/*
 * Binds store albums into horizontal rows and wires each row's buttons to the store listener
 * classes, which share package-private fields with this adapter: the context, the confirmation
 * dialog and its pin entry, buttons and price text, and the latest SaveImage. Each network step
 * runs a blocking OkHttp request on a new Thread and posts UI work back through a Handler made on
 * the calling thread. Payment runs in order: send_otp, the user types a pin, pay, and after a
 * successful pay, verifyPurchase 1000 ms later, which broadcasts refresh requests.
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
import android.view.WindowManager;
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

public class StoreHorizontalGridAdapterAlbum extends RecyclerView.Adapter<StoreHorizontalGridAdapterAlbum.SimpleViewHolder> {
    /**
     * Holds the list reference passed in, not a copy; the constructor and setGridData replace it.
     */
    private ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * Used for preferences, fonts, dialogs and toasts; the MoreInfo button casts it to Activity,
     * so it must be one.
     */
    Context context;
    /**
     * priceText, sendOtpButton, resendPinButton and pinEntry stay null until
     * HorizontalAlbumDownloadNowClickListener fills the dialog, and are overwritten on each such
     * click.
     */
    TextView priceText;
    /**
     * Both wishlist URLs are the same path; removal sends DELETE and adding sends POST.
     */
    public String REMOVE_WISHLIST_URL = Const.BASE_URL + "/wishlist/";
    public String ADD_WISHLIST_URL = Const.BASE_URL + "/wishlist/";
    /**
     * Replaced by every listener that fetches album art, so it holds only the most recent
     * SaveImage.
     */
    public SaveImage imageSaver;
    /**
     * Recreated on every bind, so it is the Dialog from the latest onBindViewHolder call and is
     * shared by all rows.
     */
    Dialog dialog;
    Button sendOtpButton;
    Button resendPinButton;
    PinEntryWidget pinEntry;
    private String verifyPurchaseUrl = Const.BASE_URL + "/store/purchase/verify_recipt_status";
    private String sendOtpUrl = Const.BASE_URL + "/store/purchase/send_otp_amole";
    private String payUrl = Const.BASE_URL + "/store/purchase/pay_amole";
    /**
     * Keeps only the latest MoreInfo popup.
     */
    private PopupWindow popupWindow;
    /**
     * Action of the refresh broadcasts sent after a verified purchase.
     */
    private String refreshAction = "com.sheklla.refreshSongs#211232";


    public StoreHorizontalGridAdapterAlbum(Context context, int layoutResource, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    /**
     * Returns the position itself, so an id follows the slot, not the album in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }




    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Swaps in the new list and redraws every row, since no finer change is reported.
     */
    public void setGridData(ArrayList<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /**
     * Looks its views up once per inflated row; RecyclerView reuses holders, so onBindViewHolder
     * must reset every icon and listener.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ProgressView MusicDownloadProgressView;
        public final TextView MusicDownloadStatus;
        public final TextView Title;
        public final TextView Artist;
        public final TextView FileSize;
        public final TextView Price;
        public final ImageView fav;
        public final ImageView AlbumArtImageView;
        public final ImageView DownloadMusic, MoreInfo;
        public final ImageView DownloadMusicNow;
        /**
         * Local wishlist toggle, reset to false at each bind rather than loaded from the server.
         */
        public Boolean fav_status = false;
        /**
         * Last downloader started for this row by any download listener, kept so the art long
         * press can cancel it; onBindViewHolder does not reset it.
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
    public StoreHorizontalGridAdapterAlbum.SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = inflater.inflate(R.layout.store_new_single_item, parent, false);
        return new StoreHorizontalGridAdapterAlbum.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoreHorizontalGridAdapterAlbum.SimpleViewHolder holder, int position) {

        // Every listener created below captures this album and holder, so a recycled row gets
        // fresh ones.
        final Album album = albums.get(position);
        Typeface sanssb = ResourcesCompat.getFont(context, R.font.sanssb__);
        Typeface alegreya = ResourcesCompat.getFont(context, R.font.alegreyasans_medium);
        holder.Title.setTypeface(sanssb);
        holder.Artist.setTypeface(alegreya);
        holder.Title.setText(Html.fromHtml(album.getAlbum_name()));
        holder.Artist.setText(Html.fromHtml(album.getArtist()));
        holder.FileSize.setText(Html.fromHtml(album.getFile_size()));
        holder.Price.setText(Html.fromHtml(album.getAlbum_price()));
        holder.MusicDownloadStatus.setVisibility(View.GONE);
        // Replaces the shared dialog field; HorizontalAlbumDownloadNowClickListener fills and
        // shows it.
        dialog = new Dialog(context);
        int checkID = new SQLiteDBHelper(context).checkID(album.getAlbum_id());
        Log.d("error_test", "onBindViewHolder: " + checkID);
        // Only a result of exactly 1 gets the done icons; any other value, -1 included, gets the
        // add and download icons.
        if (checkID==1) {
            holder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
            holder.DownloadMusic.setBackgroundResource(R.drawable.ic_cloud_done_blue_24dp);
        } else {
            holder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_add_black_40dp);
            holder.DownloadMusic.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
        }
        // Drops long-press handlers left from an album previously bound to this holder; the click
        // listeners add them back only when they find the album stored.
        holder.DownloadMusic.setOnLongClickListener(null);
        holder.DownloadMusicNow.setOnLongClickListener(null);

        holder.DownloadMusic.setOnClickListener(new HorizontalAlbumDownloadClickListener(this,holder,album));

        holder.DownloadMusicNow.setOnClickListener(new HorizontalAlbumDownloadNowClickListener(this,holder,album));

        holder.MoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException if the adapter was built with a non-Activity context.
                Activity activity=(Activity)context;
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View popupView = layoutInflater.inflate(R.layout.store_music_more_info, null, false);
                // The popup wraps its content, is focusable, and hangs just below the MoreInfo
                // button with no offset.
                popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                popupWindow.showAsDropDown(holder.MoreInfo, 0, 0);
            }
        });
        // Each bind starts the star unselected, matching the reset fav_status.
        holder.fav_status = false;
        holder.fav.setBackgroundResource(R.drawable.ic_star_black_24dp);
        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                pref.edit();
                String uid = pref.getString("UID", "un-Auth");
                // fav_status flips as soon as the request starts, while the star icon changes only
                // when the server answers 200, so a failed call still flips the toggle.
                if (!holder.fav_status) {
                    addToWishlist("Album", album.getAlbum_id(), uid, view);
                    holder.fav_status = true;
                } else {

                    removeFromWishlist("", album.getAlbum_id(), uid, view);
                    holder.fav_status = false;
                }
            }
        });
        holder.AlbumArtImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Long press to Cancel download !", Toast.LENGTH_SHORT).show();
            }
        });
        // Returns true to consume the press, so the short-tap hint above does not also appear;
        // nothing happens if no download has started on this row.
        holder.AlbumArtImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (holder.downloader != null) {
                    holder.downloader.canceldownload();
                }
                return true;
            }
        });
        // Picasso loads the art asynchronously into the row's image view.
        Picasso.with(context).load(album.getAlbum_art()).into(holder.AlbumArtImageView);
    }


    /**
     * Posts the pin with the saved phone (default "0"), user id and album to payUrl on a new
     * thread. Success needs both HTTP 200 and a msg of exactly "Successfully Completed !"; it then
     * dismisses the dialog, shows a toast and calls verifyPurchase 1000 ms later. Other replies
     * show the server's longMsg, and any exception, such as a network failure or a non-JSON body,
     * shows a generic connection toast.
     */
    public void pay(final String code, final Album album) {
        SharedPreferences pref = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
        pref.edit();
        String phone = pref.getString("phone", "0");
        String uid = pref.getString("UID", "un-Auth");
        // Bound to the calling thread's Looper, so the posts below run on the UI thread when pay
        // is called from a click; calling from a thread without a Looper throws.
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    // recipt_ids is always the literal "[]", and ammount is the raw display price,
                    // not the stripped figure used in download URLs.
                    FormBody requestBody = new FormBody.Builder()
                            .add("code", code)
                            .add("phone", phone)
                            .add("recipt_ids", "[]")
                            .add("item_id", album.getAlbum_id())
                            .add("ammount", album.getAlbum_price().toString())
                            .add("user_id", uid)
                            .build();

                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(payUrl)
                            .post(requestBody)
                            .build();

                    // execute blocks until the reply arrives, which is why this runs off the UI
                    // thread.
                    final Response response = client.newCall(request).execute();
                    JSONObject responseJson = null;
                    // Parsed before the status check, so every reply, error ones too, must be a
                    // JSON object or the catch branch runs.
                    responseJson = new JSONObject(response.body().string());
                    if (response.code() == 200 && responseJson.getString("msg").equals("Successfully Completed !")) {
                        dialog.dismiss();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Successfully Completed ! You will get Confirmation SMS", Toast.LENGTH_SHORT).show();
                                // Nested so the 1000 ms delay counts from when the success toast
                                // runs on the UI thread.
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
                        final JSONObject finalResult = responseJson;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A reply without longMsg only prints the JSONException; no
                                    // toast appears.
                                    Toast.makeText(context, finalResult.getString("longMsg"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }


                } catch (Exception e1) {
                    Log.d("error_test", e1.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

        thread.start();

    }

    /**
     * Posts only the saved phone (default "0") to sendOtpUrl on a new thread; success uses the
     * same 200 and msg test as pay and shows "OTP Sent". Other replies show longMsg, and
     * exceptions show the generic connection toast. HorizontalAlbumDownloadNowClickListener calls
     * this before showing the dialog, and the resend button calls it again.
     */
    public void send_otp(final Album album) {
        SharedPreferences pref = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
        pref.edit();
        String phone = pref.getString("phone", "0");
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    FormBody requestBody = new FormBody.Builder()
                            .add("phone", phone)
                            .build();

                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(sendOtpUrl)
                            .post(requestBody)
                            .build();

                    final Response response = client.newCall(request).execute();
                    JSONObject responseJson = null;
                    responseJson = new JSONObject(response.body().string());
                    if (response.code() == 200 && responseJson.getString("msg").equals("Successfully Completed !")) {


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "OTP Sent", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Log.d("error_test", "run: " + responseJson);
                        final JSONObject finalResult = responseJson;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(context, finalResult.getString("longMsg"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }


                } catch (Exception e1) {
                    Log.d("error_test", e1.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

        thread.start();

    }

    /**
     * Sends a DELETE whose form body holds the album id, user id and wishlist id. On 200 the star
     * view is reset to black on the UI thread, and other statuses show a toast. The reply must
     * parse as a JSON array; otherwise the exception is only logged, with no toast and no icon
     * change.
     */
    private void removeFromWishlist(String wishlistId, final String albumId, final String userId, final View view) {
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    FormBody requestBody = new FormBody.Builder()
                            .add("musicId", albumId)
                            .add("userId", userId)
                            .add("wishlistId", wishlistId)
                            .build();

                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(REMOVE_WISHLIST_URL)
                            .delete(requestBody)
                            .build();

                    final Response response = client.newCall(request).execute();
                    // Parsed only to check that the body is a JSON array; the result is discarded.
                    new JSONArray(response.body().string());
                    if (response.code() == 200) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundResource(R.drawable.ic_star_black_24dp);
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Unable To Add Wishlist !", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }


                } catch (Exception e1) {
                    Log.d("error_test", e1.getLocalizedMessage());
                }

            }
        });

        thread.start();

    }

    /**
     * Posts the user id with the saved auth_token as a Bearer header. A 200 reply holding a JSON
     * array leads to a success toast and two refresh broadcasts, and other statuses lead to a
     * failure toast. Exceptions, a non-array body included, are only logged.
     */
    private void verifyPurchase() {
        SharedPreferences pref = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
        pref.edit();
        String uid = pref.getString("UID", "un-Auth");
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    FormBody requestBody = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    // With no saved token the header reads "Bearer un-Auth".
                    String token = pref.getString("auth_token", "un-Auth");

                    Request request = new Request.Builder()
                            .url(verifyPurchaseUrl)
                            .addHeader("Authorization", "Bearer " + token)
                            .post(requestBody)
                            .build();

                    final Response response = client.newCall(request).execute();
                    JSONArray responseJson = null;
                    responseJson = new JSONArray(response.body().string());
                    if (response.code() == 200) {

                        final JSONArray responce = responseJson;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject result;
                                for (int i = 0; i < responce.length(); i++) {
                                    try {
                                        result = responce.getJSONObject(i);
                                        result.getString("id");
                                        result.getString("purchase_type");
                                        result.getString("key");
                                        new SQLiteDBHelper(context);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }
                                Toast.makeText(context, "Your Purchase has been Verified !", Toast.LENGTH_SHORT).show();

                                // Two broadcasts on the same action carry the swipeRequest values
                                // "loadAudio" and "loadAlbums", so receivers get each refresh
                                // request separately.
                                Intent refresh = new Intent(refreshAction);
                                refresh.putExtra("swipeRequest", "loadAudio");
                                context.sendBroadcast(refresh);
                                Intent refresh2 = new Intent(refreshAction);
                                refresh2.putExtra("swipeRequest", "loadAlbums");
                                context.sendBroadcast(refresh2);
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


                } catch (Exception e1) {
                    Log.d("error_test", e1.getLocalizedMessage());
                }

            }
        });

        thread.start();

    }

    /**
     * Posts the user id, item id and type to ADD_WISHLIST_URL. On 200 the star turns golden on the
     * UI thread, other statuses show a toast, and a body that is not a JSON array is only logged.
     */
    private void addToWishlist(final String type, final String id, final String user_id, final View view) {
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    FormBody requestBody = new FormBody.Builder()
                            .add("userId", user_id)
                            .add("item", id)
                            .add("type", type)
                            .build();

                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(ADD_WISHLIST_URL)
                            .post(requestBody)
                            .build();

                    final Response response = client.newCall(request).execute();
                    new JSONArray(response.body().string());
                    if (response.code() == 200) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundResource(R.drawable.ic_star_golden_24dp);
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Unable To Add Wishlist !", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }


                } catch (Exception e1) {
                    Log.d("error_test", e1.getLocalizedMessage());
                }

            }
        });

        thread.start();

    }


}
