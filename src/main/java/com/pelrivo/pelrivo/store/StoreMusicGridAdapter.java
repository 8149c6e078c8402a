/*
 * Binds a list of Music items to grid cells and wires each cell's buttons to store actions: a
 * plain download, a paid purchase, a long-press re-download, cancelling a download, and an info
 * popup. The paid flow runs in this order: the buy tap calls send_otp and opens a dialog where a
 * four-digit pin is entered, pay posts that pin with the item and user data, and on success
 * verifyPurchase stores verified receipt keys in the local database and broadcasts list refreshes.
 * Each network call runs a blocking OkHttp request on its own thread and reports back through a
 * Handler, which posts toasts. The purchase dialog and its views live in adapter fields shared by
 * all cells, so pay reads whichever dialog was filled last. The user id, phone and auth token all
 * come from one shared preferences file.
 */
package com.pelrivo.pelrivo.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.ProgressView;
import com.pelrivo.pelrivo.Music;
import com.pelrivo.pelrivo.PinEntryWidget;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.MusicDownloader;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;
import com.pelrivo.pelrivo.utills.SaveImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMusicGridAdapter extends RecyclerView.Adapter<StoreMusicGridAdapter.SimpleViewHolder> {

    /**
     * Layout resource inflated for every cell in onCreateViewHolder.
     */
    private int layoutResId;
    /**
     * The constructor and setGridData replace this reference with the caller's list, so positions
     * in onBindViewHolder index into that list.
     */
    private ArrayList< Music > musicList = new ArrayList<>();
    Context context;
    /**
     * Replaced by each download action that has album art; it keeps only the most recent saver.
     */
    public SaveImage imageSaver;
    /**
     * A new popup is assigned on every MoreInfo tap.
     */
    private PopupWindow moreInfoPopup;

    public String REMOVE_WISHLIST_URL = Const.BASE_URL + "/wishlist/";
    public String ADD_WISHLIST_URL = Const.BASE_URL + "/wishlist/";


    /**
     * Endpoints used in order by the purchase flow: send_otp, pay, then verifyPurchase.
     */
    private String verifyUrl = Const.BASE_URL + "/store/purchase/verify_recipt_status";
    private String sendOtpUrl = Const.BASE_URL + "/store/purchase/send_otp_amole";
    private String payUrl = Const.BASE_URL + "/store/purchase/pay_amole";


    /**
     * Recreated on every bind, so it holds the dialog made for the most recently bound cell; the
     * buy listener fills and shows that instance.
     */
    Dialog purchaseDialog;
    Button sendOtpButton ;
    Button resendPinButton ;
    /**
     * These dialog views are assigned when a buy dialog is set up, and pay reads giftPhoneView
     * from a background thread.
     */
    PinEntryWidget pinEntry;
    TextView priceText ;
    TextView giftPhoneView ;



    /**
     * Action for the refresh broadcasts sent after verification; receivers must register for this
     * same string to reload their lists.
     */
    private String refreshAction = "com.sheklla.refreshSongs#211232";



    /**
     * Stores the list reference as given, without copying it.
     */
    public StoreMusicGridAdapter(Context context, int layoutResId, ArrayList<Music> musicList ){
        this.layoutResId = layoutResId;
        this.context = context;
        this.musicList = musicList;
    }

    //View Holder
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public Boolean fav_status = false;
        /**
         * Set by whichever download path runs in this holder and read by the album-art long press
         * to cancel; null until a download starts.
         */
        public MusicDownloader downloader;

        public final TextView Title;
        public final TextView MusicDownloadStatus;
        public final ProgressView MusicDownloadProgressView;
        public final TextView Artist;
        public final TextView FileSize;
        public final TextView Price;
        public final ImageView MoreInfo;
        public final ImageView fav;
        public final ImageView DownloadMusic;
        public final ImageView DownloadMusicNow;
        public final ImageView AlbumArtImageView;

        /**
         * Looks up each child view once per inflated cell so binding does not search the tree
         * again.
         */
        public SimpleViewHolder(View view) {
            super(view);

            Title = view.findViewById(R.id.Title);
            MusicDownloadStatus = view.findViewById(R.id.MusicDownloadStatus);
            MusicDownloadProgressView = view.findViewById(R.id.MusicDownloadProgressView);
            Artist = view.findViewById(R.id.Artist);
            FileSize = view.findViewById(R.id.FileSize);
            Price= view.findViewById(R.id.Price);
            AlbumArtImageView = view.findViewById(R.id.AlbumArtImageView);
            DownloadMusic = view.findViewById(R.id.DownloadMusic);
            MoreInfo = view.findViewById(R.id.MoreInfo);
            fav = view.findViewById(R.id.fav);
            DownloadMusicNow = view.findViewById(R.id.DownloadMusicNow);

        }

    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Posts the entered pin, phone, item id, price, user id and gift phone to the pay endpoint on
     * a worker thread. Success requires both HTTP 200 and a msg field equal to the exact success
     * text. In that case the dialog is dismissed, a toast is shown and verifyPurchase runs one
     * second later. Otherwise the server's longMsg is toasted, and any exception shows a generic
     * connectivity toast.
     */
    public void pay(String code,Music music ){

        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        sharedPreferences.edit();
        // If nothing is stored, the phone falls back to "0" and the user id to "un-Auth", and the
        // request is still sent.
        String phone = sharedPreferences.getString("phone", "0");
        String uid = sharedPreferences.getString("UID", "un-Auth");



        // A Handler created with no looper binds to the calling thread's looper, so this method
        // must be called from a thread that has one; the main thread is needed for the toasts.
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // recipt_ids is always sent as an empty JSON array, and ammount is the price
                    // text as displayed. gift_phone is empty unless the gift switch was turned on
                    // and a number was typed in.
                    RequestBody formBody = new FormBody.Builder()
                            .add("code", code)
                            .add("phone", phone)



                            .add("recipt_ids","[]" )

                            .add("item_id", music.getMusic_id())
                            .add("ammount", music.getPrice().toString())
                            .add("user_id", uid)
                            .add("gift_phone", giftPhoneView.getText().toString())
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    Call call = null;
                    Request request =  new Request.Builder()
                            .url(payUrl)
                            .post(formBody)
                            .build();

                    call = client.newCall(request);

                    Response response = null;
                    response = call.execute();

                    final JSONObject object;
                    // The body is parsed before the status is checked, so a non-JSON error
                    // response throws and ends in the generic toast instead of the server message.
                    object = new JSONObject(response.body().string());

                    if(response.code() == 200 && object.getString("msg").equals("Successfully Completed !")){
                        purchaseDialog.dismiss();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(context,"Successfully Completed ! You will get Confirmation SMS",Toast.LENGTH_SHORT).show();

                                // Verification is scheduled on the same handler one second after
                                // the success toast.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyPurchase();
                                    }
                                }, 1000);

                            }
                        });


                    } else {

                        Log.d("error_test", "run: "+response);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the error body has no longMsg, the JSONException is
                                    // printed and no toast appears.
                                    Toast.makeText(context,object.getString("longMsg"),Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (final Exception e){
                    Log.d("error_test",e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"Unable To Process Request Make sure you are connected to internet and try again",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
        thread.start();
    }

    /**
     * Asks the server to send a one-time pin to the stored phone number; only the phone is posted.
     * It uses the same success test and error handling as pay, but on success it only shows "OTP
     * Sent".
     */
    public void send_otp( Music music ){

        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        sharedPreferences.edit();
        String phone = sharedPreferences.getString("phone", "0");
        // Bound to the calling thread's looper like the handler in pay, so call this from the main
        // thread.
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestBody formBody = new FormBody.Builder()
                            .add("phone", phone)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    Call call = null;
                    Request request =  new Request.Builder()
                            .url(sendOtpUrl)
                            .post(formBody)
                            .build();

                    call = client.newCall(request);

                    Response response = null;
                    response = call.execute();

                    final JSONObject object;
                    // Parsing comes before the status check here too, so a non-JSON body falls
                    // into the generic failure toast.
                    object = new JSONObject(response.body().string());

                    if(response.code() == 200 && object.getString("msg").equals("Successfully Completed !")){

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"OTP Sent",Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {

                        Log.d("error_test", "run: "+object);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(context,object.getString("longMsg"),Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (final Exception e){
                    Log.d("error_test",e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"Unable To Process Request Make sure you are connected to internet and try again",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
        thread.start();
    }


    /**
     * Swaps in the new list reference and redraws every visible cell.
     */
    public void setGridData(ArrayList<Music> musicList){
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, int position) {

        // Text fields go through Html.fromHtml, so markup or entities in titles and artists are
        // rendered rather than shown raw.
        final Music music = musicList.get(position);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.sanssb__);
        Typeface AlegreyaSans = ResourcesCompat.getFont(context, R.font.alegreyasans_medium);

        viewHolder.Title.setTypeface(typeface);
        viewHolder.Artist.setTypeface(AlegreyaSans);


        viewHolder.Title.setText(Html.fromHtml(music.getTitle()));
        viewHolder.Artist.setText(Html.fromHtml(music.getArtist()));
        viewHolder.FileSize.setText(Html.fromHtml(music.getFile_size()));
        viewHolder.Price.setText(Html.fromHtml(music.getPrice()));
        // The status line stays hidden until a download is started from this cell.
        viewHolder.MusicDownloadStatus.setVisibility(View.GONE);

        // The shared dialog field is replaced on every bind, including binds of cells that are
        // never tapped.
        purchaseDialog = new Dialog(context);
        // Plain download. It runs only when checkMusicID returns -1, which the code treats as not
        // yet stored locally. It builds the download URL, starts a MusicDownloader that reports
        // into this cell's status, progress and art views, bumps the cart count and saves the
        // album art.
        viewHolder.DownloadMusic.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.MusicDownloadStatus.setVisibility(View.VISIBLE);

                // Switches the tapped icon right away, before the download reports anything.
                view.setBackgroundResource(R.drawable.ic_cloud_download_blue_24dp);


                SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                if (sqLiteDBHelper.checkMusicID(music.getMusic_id()) == -1){

                    SharedPreferences sharedPreferences;
                    sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    sharedPreferences.edit();

                    String uid = sharedPreferences.getString("UID", "un-Auth");

                    // The price segment keeps only digits and dots, then drops the first remaining
                    // character. For example, "Br.10" becomes ".10" and then "10". A price with no
                    // digit or dot leaves an empty string, and substring(1) then throws.
                    String downloadLink = Const.BASE_URL + "/store/purchase/download/Music/" +
                            music.getMusic_id() + "/" +
                            uid + "/" +
                            "Addis_Ababa" + "/" +
                            "7.01" + "/" +
                            "8.51" + "/" +
                            music.getPrice().replaceAll("[^0-9.]", "").substring(1) + "/" +
                            music.getFile_name();

                    viewHolder.downloader = new MusicDownloader(context,viewHolder.MusicDownloadStatus,viewHolder.MusicDownloadProgressView,viewHolder.AlbumArtImageView,(ImageView) view, downloadLink,music.getMusic_id(),music);
                    viewHolder.downloader.download();

                    // The cart count is updated only on this plain download path, not on the buy
                    // path or the re-download path.
                    new YourMusic().updateCart(1,"+",context);

                    //fetch album art image
                    if (!music.getAlbum_art().equals("")){
                        imageSaver = new SaveImage(context,music.getMusic_id(), music.getAlbum_art());
                        imageSaver.downloadImage();
                    }

                }

            }
        });
        // Buy path. For an item not stored locally it requests a pin, fills and shows the shared
        // dialog, and then starts the download in the same tap without waiting for pay to finish.
        // Items already stored only get a hint toast and the re-download icon.
        viewHolder.DownloadMusicNow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.MusicDownloadStatus.setVisibility(View.VISIBLE);
                SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(context);
                if (sqLiteDBHelper.checkMusicID(music.getMusic_id()) == -1){

                    SharedPreferences sharedPreferences;
                    sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    sharedPreferences.edit();

                    // The pin request is sent before the dialog is built, so the server can
                    // already be texting while the user reads the price.
                    send_otp(music);
                    purchaseDialog.setContentView(R.layout.confirmation_dialog_2);
                    pinEntry = purchaseDialog.findViewById(R.id.pinEntry);
                    sendOtpButton = purchaseDialog.findViewById(R.id.sendOtp);
                    priceText = purchaseDialog.findViewById(R.id.birrValue);
                    giftPhoneView = purchaseDialog.findViewById(R.id.gift_phone);
                    priceText.setText(music.getPrice());

                    sendOtpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The pin is trimmed and must be exactly four characters. An empty pin
                            // and a short or long pin get different toasts, and neither one
                            // reaches pay.
                            String pin = pinEntry.getText().toString().trim();
                            if (pin.equals("")){
                                Toast.makeText(context,"Enter pin before pressing send",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (pin.length() != 4){
                                Toast.makeText(context,"Enter the complete pin",Toast.LENGTH_SHORT).show();
                                return;
                            }

                            pay(pin,music);







                        }
                    });
                    //resend otp listener
                    resendPinButton = purchaseDialog.findViewById(R.id.resendPin);
                    // The "Resend Otp" toast appears at once, before the server replies; send_otp
                    // shows its own toast later.
                    resendPinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            send_otp(music);
                            Toast.makeText(context,"Resend Otp",Toast.LENGTH_SHORT).show();
                        }
                    });
                    Switch gift = purchaseDialog.findViewById(R.id.gift);
                    // This looks up the same gift_phone view as giftPhoneView. Switching the gift
                    // off hides it and clears the text, so pay then sends an empty gift phone.
                    EditText giftPhone = purchaseDialog.findViewById(R.id.gift_phone);
                    gift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            if (checked == true){
                                giftPhone.setVisibility(View.VISIBLE);
                            }else{
                                giftPhone.setVisibility(View.GONE);
                                giftPhoneView.setText("");
                            }
                        }
                    });

                    // A transparent window background lets the dialog layout's own shape show
                    // instead of the default frame.
                    purchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    purchaseDialog.show();



                    String uid = sharedPreferences.getString("UID", "un-Auth");

                    String downloadLink = Const.BASE_URL + "/store/purchase/download/Music/" +
                            music.getMusic_id() + "/" +
                            uid + "/" +
                            "Addis_Ababa" + "/" +
                            "7.01" + "/" +
                            "8.51" + "/" +
                            music.getPrice().replaceAll("[^0-9.]", "").substring(1) + "/" +
                            music.getFile_name();

                    viewHolder.downloader = new MusicDownloader(context,viewHolder.MusicDownloadStatus,viewHolder.MusicDownloadProgressView,viewHolder.AlbumArtImageView,(ImageView) view, downloadLink,music.getMusic_id(),music);
                    viewHolder.downloader.download();

                    //fetch album art image
                    if (!music.getAlbum_art().equals("")){
                        imageSaver = new SaveImage(context,music.getMusic_id(), music.getAlbum_art());
                        imageSaver.downloadImage();
                    }

                } else {
                    Toast.makeText(context,"Music Aready Purchased, Long press to re-download",Toast.LENGTH_SHORT).show();
                    view.setBackgroundResource(R.drawable.ic_settings_backup_restore_black_24dp);
                }

            }
        });

        // if music already purchased switch the buttons to the re-download icon
        if(new SQLiteDBHelper(context).checkMusicID(music.getMusic_id()) == 1){
            viewHolder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_settings_backup_restore_black_24dp);
            viewHolder.DownloadMusic.setBackgroundResource(R.drawable.ic_settings_backup_restore_black_24dp);
            // In the purchased state only DownloadMusicNow stays visible; it is the target for the
            // long-press re-download.
            viewHolder.DownloadMusic.setVisibility(View.INVISIBLE);

            // Long press fetches through the repurchase path instead of the download path, built
            // with the same segments and the same price trimming. It vibrates for 200 ms as
            // feedback.
            viewHolder.DownloadMusicNow.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 200 milliseconds
                    v.vibrate(200);

                    SharedPreferences sharedPreferences;
                    sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                    sharedPreferences.edit();

                    String uid = sharedPreferences.getString("UID", "un-Auth");

                    String downloadLink = Const.BASE_URL + "/store/purchase/repurchase/Music/" +
                            music.getMusic_id() + "/" +
                            uid + "/" +
                            "Addis_Ababa" + "/" +
                            "7.01" + "/" +
                            "8.51" + "/" +
                            music.getPrice().replaceAll("[^0-9.]", "").substring(1) + "/" +
                            music.getFile_name();
                    //download start
                    viewHolder.downloader = new MusicDownloader(context,viewHolder.MusicDownloadStatus,viewHolder.MusicDownloadProgressView,viewHolder.AlbumArtImageView,(ImageView) view, downloadLink,music.getMusic_id(),music);
                    viewHolder.downloader.download();

                    //fetch album art image
                    if (!music.getAlbum_art().equals("")){
                        imageSaver = new SaveImage(context,music.getMusic_id(), music.getAlbum_art());
                        imageSaver.downloadImage();
                    }

                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling may still follow it.
                    return false;
                }
            });

            // Replaces the buy listener set above so purchased rows cannot reopen the purchase
            // dialog.
            viewHolder.DownloadMusicNow.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(context,"Music Aready Purchased, Long press to re-download",Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // Holders are recycled, so a cell that showed a purchased row must have its icons,
            // visibility and long-press listener reset here.
            viewHolder.DownloadMusicNow.setBackgroundResource(R.drawable.ic_add_black_40dp);
            viewHolder.DownloadMusic.setBackgroundResource(R.drawable.ic_cloud_download_black_24dp);
            viewHolder.DownloadMusic.setVisibility(View.VISIBLE);
            viewHolder.DownloadMusicNow.setOnLongClickListener(null);
        }

        // Builds a fresh popup with the title, track number, release year, genre and price, and
        // drops it down under the info icon. The cast needs the adapter's context to be an
        // Activity.
        viewHolder.MoreInfo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final View more_info_popup_view = ((Activity)context).getLayoutInflater().inflate(R.layout.store_music_more_info, null, false);

                TextView title = more_info_popup_view.findViewById(R.id.infoTitle);
                TextView tracknoinfo = more_info_popup_view.findViewById(R.id.tracknoinfo);
                TextView releseyearinfo = more_info_popup_view.findViewById(R.id.releseyearinfo);
                TextView genreinfo = more_info_popup_view.findViewById(R.id.genreinfo);
                TextView priceinfo = more_info_popup_view.findViewById(R.id.priceinfo);

                title.setText(music.getTitle());
                tracknoinfo.setText(music.getTrack_no());
                releseyearinfo.setText(music.getRelease_year());
                genreinfo.setText(music.getGenre());
                priceinfo.setText(music.getPrice());

                // The last argument makes the popup focusable.
                moreInfoPopup = new PopupWindow(
                        more_info_popup_view,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true
                );
                moreInfoPopup.setAnimationStyle(android.R.style.Animation_Toast);
                moreInfoPopup.showAsDropDown(viewHolder.MoreInfo,0,0);

            }
        });



        // A short tap only explains the long-press gesture.
        viewHolder.AlbumArtImageView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Toast.makeText(context,"Long press to Cancel download !",Toast.LENGTH_SHORT).show();
            }
        });

        // Cancels this holder's active downloader if one was started; it does nothing when none
        // exists. Returning true consumes the long press.
        viewHolder.AlbumArtImageView.setOnLongClickListener( new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                if (viewHolder.downloader != null)
                    viewHolder.downloader.canceldownload();
                return true;
            }
        });

        // An empty art URL is turned into null, which Picasso accepts without loading any image.
        Picasso.with(context)
                .load(music.getAlbum_art().isEmpty() ? null : music.getAlbum_art())
                .into(viewHolder.AlbumArtImageView);

    }

    /**
     * The cell is inflated against the parent for layout params but not attached, as RecyclerView
     * requires.
     */
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(context)
                .inflate(layoutResId, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id changes whenever the list order or contents change.
        return position;
    }

    // asks the server for verified purchases, stores their keys and refreshes the lists
    private void verifyPurchase(){

        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        sharedPreferences.edit();

        // Uses the same "un-Auth" fallback as pay when no user id is stored.
        String uid = sharedPreferences.getString("UID", "un-Auth");

        // Created on the calling thread, like the other handlers; pay reaches this from a handler
        // callback on the main thread.
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestBody formBody = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    Call call = null;

                    // The bearer token is read inside the worker thread and falls back to
                    // "un-Auth" when it is absent.
                    String authToken = sharedPreferences.getString("auth_token", "un-Auth");

                    Request request =  new Request.Builder()
                            .url(verifyUrl)
                            .addHeader("Authorization","Bearer "+authToken)
                            .post(formBody)
                            .build();

                    call = client.newCall(request);

                    Response response = null;
                    response = call.execute();
                    // The body must be a JSON array even on error. A non-array body throws before
                    // the status check and is only logged, with no toast.
                    final JSONArray array = new JSONArray(response.body().string());

                    if(response.code() == 200){

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Each element's id and key are passed to updateMusic. A malformed
                                // element is skipped and the rest are still processed, and the
                                // success toast still appears when the array is empty.
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        // Get current json object
                                        JSONObject object = array.getJSONObject(i);

                                        //update db with verified class and recipt_ids
                                        String recipt_id = object.getString("id");
                                        String purchase_type = object.getString("purchase_type");
                                        String verifired_status_key = object.getString("key");

                                        new SQLiteDBHelper(context).updateMusic(recipt_id,verifired_status_key);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Toast.makeText(context,"Your Purchase has been Verified !",Toast.LENGTH_SHORT).show();

                                //re draw lists with verified SOngs

                                Intent refresh_audiolist_albumlist = new Intent(refreshAction);
                                refresh_audiolist_albumlist.putExtra("swipeRequest","loadAudio");
                                context.sendBroadcast(refresh_audiolist_albumlist);

                                Intent refresh_audiolist_albumlist2 = new Intent(refreshAction);
                                refresh_audiolist_albumlist2.putExtra("swipeRequest","loadAlbums");
                                context.sendBroadcast(refresh_audiolist_albumlist2);


                            }
                        });

                    } else  {
                        // A non-200 response with a valid array body still stores nothing and only
                        // shows the failure toast.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"Unable To Verify Purchase !",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (final Exception e){
                    // Failures here are only logged; the user sees no message.
                    Log.d("error_test",e.getLocalizedMessage());

                }
            }
        });
        thread.start();
    }
}
