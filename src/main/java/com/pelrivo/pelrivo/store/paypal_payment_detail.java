/*
 * Displays the result of a PayPal payment and, when it was approved, registers and applies the
 * purchase. onCreate reads the payment JSON and amount from the launching intent and shows the
 * payment id, state and amount. For an approved state it posts the receipt ids on a background
 * thread. On a 200 reply it calls verifyPurchase, which fetches the user's purchase keys, writes
 * them into the local music database and then opens YourMusic. Both network steps run off the main
 * thread and use a Handler built on the main thread to return to the UI.
 */
package com.pelrivo.pelrivo.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class paypal_payment_detail extends AppCompatActivity {
    /**
     * These three views are filled once by showPaymentDetails and are not changed after that.
     */
    TextView paymentIdView;
    TextView statusView;
    TextView amountView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_payment_detail);


        paymentIdView = findViewById(R.id.paypal_paymentid);
        statusView = findViewById(R.id.paypal_paymentstatus);
        amountView = findViewById(R.id.paypal_paymentammount);

        // Kept final so the background thread below can still read the "reciptids" extra after
        // onCreate returns.
        final Intent intent = getIntent();
        try {
            // The extra must hold a JSON object with a "response" object that has "id" and
            // "state". If a key is missing, a JSONException goes to the catch at the end, so the
            // views stay blank and no request is sent.
            JSONObject jsonObject = new JSONObject( intent.getStringExtra("paymentDetails"));
            showPaymentDetails(jsonObject.getJSONObject("response"),intent.getStringExtra("paymentAmmount"));
            // Only the exact state "approved" leads to server registration. Any other state is
            // just displayed.
            if(jsonObject.getJSONObject("response").getString("state").equals("approved")){
                // Uses the same preferences file as AlbumDownloader. If UID or auth_token was
                // never stored, the string "un-Auth" is sent in its place.
                final SharedPreferences sharedPreferences = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
                sharedPreferences.edit();
                final String uid = sharedPreferences.getString("UID","un-Auth");
                // The Handler is created on the main thread, so every runnable posted to it runs
                // where Toast, AlertDialog and verifyPurchase may touch views.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FormBody formBody = new FormBody.Builder()
                                    .add("recipt_ids", intent.getStringExtra("reciptids"))
                                    .add("user_id",uid)
                                    .build();
                            // The request runs on a new Thread because execute() blocks until the
                            // reply arrives.
                            OkHttpClient okHttpClient = new OkHttpClient();
                            String authToken = sharedPreferences.getString("auth_token",  "un-Auth");
                            Request request2 = new Request.Builder().url(Const.BASE_URL + "/store/purchase/verify_paypal_recipt_status").addHeader("Authorization","Bearer "+authToken).post(formBody).build();
                            Response response = okHttpClient.newCall(request2).execute();
                            // Only status 200 counts as registered. Any other code shows the retry
                            // dialog. An exception, such as no network, is only logged and shows
                            // nothing to the user.
                            if(response.code() == 200){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(paypal_payment_detail.this,"Purchase Successfull !",Toast.LENGTH_SHORT).show();
                                        // verifyPurchase is started only after the server has
                                        // accepted the receipt ids, so the keys it fetches should
                                        // include this purchase.
                                        verifyPurchase();
                                    }
                                });
                            }else{
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(paypal_payment_detail.this,"unable to register Purchase !",Toast.LENGTH_SHORT).show();
                                        new AlertDialog.Builder(paypal_payment_detail.this)
                                                .setTitle("Connection Lost")
                                                .setMessage("Your internet connection has been interupted please Try Again.")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // recreate() rebuilds the activity with the same
                                                        // intent, so onCreate runs again and the receipt
                                                        // registration is sent again.
                                                        recreate();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                });
                            }
                        }catch (Exception e){
                            Log.d("error_test",e.getLocalizedMessage());
                        }
                    }
                }).start();
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * verifyPurchase posts the user id to the receipt-status endpoint and expects a JSON array of
     * {id, purchase_type, key}. On 200 it stores each key locally and moves to YourMusic.
     * Otherwise it shows a toast and stays on this screen.
     */
    private void verifyPurchase(){
        // LENGTH_INDEFINITE keeps the snackbar up until one of the two posted runnables dismisses
        // it. If an exception reaches the catch, neither runs.
        final Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(),"Validating Your Purchase Please Wait...",Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        final SharedPreferences sharedPreferences = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", 0);
        sharedPreferences.edit();
        final String authToken = sharedPreferences.getString("auth_token", "un-Auth");
        final String uid = sharedPreferences.getString("UID","un-Auth");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    FormBody formBody = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().url(Const.BASE_URL + "/store/purchase/verify_recipt_status").addHeader("Authorization","Bearer "+authToken).post(formBody).build();
                    Response response = okHttpClient.newCall(request).execute();
                    // The body is parsed as a JSON array before the status is checked. A body that
                    // is not an array therefore ends in the catch, where it is only logged.
                    final JSONArray array = new JSONArray(response.body().string());


                    if (response.code() == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();
                                for(int i = 0; i< array.length(); i++){
                                    try {
                                        // Each entry is read separately, so an entry missing a
                                        // field is skipped and the rest are still applied.
                                        JSONObject object = array.getJSONObject(i);
                                        String id = object.getString("id");
                                        String purchase_type = object.getString("purchase_type");
                                        String key= object.getString("key");
                                        Log.d("error_test", "run: "+id);
                                        SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(getApplicationContext());
                                        // The key is stored on the row with the entry's id. For an
                                        // "Album" entry it is also stored on every track id in the
                                        // locally saved album. For example, an album holding
                                        // tracks m1 and m2 updates the album id, m1 and m2.
                                        sqLiteDBHelper.updateMusic(id,key);
                                        if (purchase_type.equals("Album")) {
                                            for (String musicId : sqLiteDBHelper.getAlbumByID(id).getMusic_list_id()) {
                                                sqLiteDBHelper.updateMusic(musicId, key);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // YourMusic opens only after the whole array is applied. finish()
                                // removes this screen so Back does not return to it.
                                Intent intent = new Intent(getApplicationContext(),YourMusic.class);
                                startActivity(intent);
                                finish();
                                Log.d("error_test", "run: "+array.length());

                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                snackbar.dismiss();
                                Toast.makeText(getApplicationContext(),"Unable To Verify Purchase !",Toast.LENGTH_SHORT).show();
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
     * Fills the three views. The amount is shown with a "$ " prefix, so "9.99" shows as "$ 9.99".
     * If "id" or "state" is missing, the JSONException stops the method and the views after it
     * stay unset.
     */
    private void showPaymentDetails(JSONObject object, String ammount){
        try {
            paymentIdView.setText(object.getString("id"));
            statusView.setText(object.getString("state"));
            amountView.setText("$ "+ammount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
