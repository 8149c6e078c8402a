/*
 * Loads the signed-in user's pending receipts from the store server, lists them and shows their
 * sum in total_price, then pays for all of them at once. Every server call runs on a new thread
 * with a fresh OkHttpClient and posts its result through a Handler made on the calling UI thread,
 * so views and the receipts list are changed only there. Amole payment goes in order: send_otp
 * asks for a code, the dialog collects a four-digit PIN, pay submits it, and on success
 * verifyPurchase writes the returned keys to the local database and calls loadReceipts again.
 * PayPal instead hands its confirmation to paypal_payment_detail. Both routes bill the amount
 * parsed back out of total_price together with the ids of every receipt in receipts.
 */
package com.pelrivo.pelrivo.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.PinEntryWidget;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.Receipt;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart behind YourMusic's badge: the user's pending receipts, their total, and payment of all
 * of them with Amole (OTP and PIN) or PayPal (confirmation shown by paypal_payment_detail).
 */
public class CheackoutActivity extends AppCompatActivity {

    // Read and rewritten by CheackoutAdapter when a receipt is removed: "Total - <sum> ETB".
    public static TextView total_price;

    private ListView receiptList;
    private TextView emptyCart;
    private ProgressBar progressBar;
    /**
     * The adapter is given this same list object, so it is refilled in place rather than replaced,
     * and the adapter sees each change after notifyDataSetChanged.
     */
    private ArrayList<Receipt> receipts = new ArrayList<>();
    private CheackoutAdapter adapter;

    /**
     * A new dialog is built on each Amole tap; pay's success callback dismisses whichever one this
     * field holds at that moment.
     */
    Dialog purchaseDialog;
    /**
     * Read when Send is pressed; only a trimmed entry of exactly four characters is submitted.
     */
    PinEntryWidget pinEntry;

    /**
     * All four endpoints take form-encoded POSTs; the receipts and verify calls send the stored
     * token as a Bearer header, while the OTP and pay calls send no auth header.
     */
    private String receiptsUrl = Const.BASE_URL + "/store/purchase/user_recipts";
    private String sendOtpUrl = Const.BASE_URL + "/store/purchase/send_otp_amole";
    private String payUrl = Const.BASE_URL + "/store/purchase/pay_amole";
    private String verifyUrl = Const.BASE_URL + "/store/purchase/verify_recipt_status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheackout);

        // Reassigned on every onCreate so that the static reference the adapter writes to is this
        // activity's label.
        total_price = findViewById(R.id.total_price);
        receiptList = findViewById(R.id.receiptList);
        emptyCart = findViewById(R.id.empty_cart);
        progressBar = findViewById(R.id.checkoutProgressBar);

        // Receives the receipts reference itself, which is why loadReceipts clears and refills
        // that list instead of assigning a new one.
        adapter = new CheackoutAdapter(this, R.layout.single_receipt_item, receipts);
        receiptList.setAdapter(adapter);

        findViewById(R.id.btn_pay_amole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithAmole();
            }
        });
        findViewById(R.id.btn_pay_paypal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithPayPal();
            }
        });

        // The list stays empty and the progress bar stays visible until the receipts request
        // answers.
        loadReceipts();
    }

    /**
     * Recovers the number from the label by dropping every character except digits and dots, e.g.
     * "Total - 12.5 ETB" becomes "12.5"; because the adapter rewrites the label when a receipt is
     * removed, this follows the current cart rather than the last server total.
     */
    private String totalAmount() {
        return total_price.getText().toString().replaceAll("[^0-9.]", "");
    }

    /**
     * Serialises the id of each receipt, in list order, as a JSON array string, e.g. ["a1","b2"],
     * or "[]" for an empty cart; pay and the PayPal intent both send this string.
     */
    private String receiptIds() {
        JSONArray ids = new JSONArray();
        for (Receipt receipt : receipts) {
            ids.put(receipt.getReceipt_id());
        }
        return ids.toString();
    }

    // the user's pending receipts
    private void loadReceipts() {
        progressBar.setVisibility(View.VISIBLE);
        // When UID or auth_token has not been stored, the literal "un-Auth" is sent in its place.
        SharedPreferences prefs = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        final String uid = prefs.getString("UID", "un-Auth");
        final String authToken = prefs.getString("auth_token", "un-Auth");
        // Created here on the UI thread so that runnables posted from the worker thread run on it.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody body = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();
                    Request request = new Request.Builder().url(receiptsUrl).addHeader("Authorization", "Bearer " + authToken).post(body).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The body is read before the status check; for any status other than 200 it
                    // is discarded and the failure toast is shown.
                    String text = response.body().string();
                    if (response.code() == 200) {
                        // Parsed into a separate list on the worker thread so that the adapter's
                        // list is touched only inside the posted runnable.
                        final ArrayList<Receipt> list = new ArrayList<>();
                        JSONArray array = new JSONArray(text);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Receipt receipt = new Receipt();
                            // Every field is required: a missing key throws JSONException, which
                            // the catch below reports with the connection-error toast.
                            receipt.setReceipt_id(object.getString("_id"));
                            receipt.setAmount(object.getString("amount"));
                            receipt.setItem_description(object.getString("item_description"));
                            receipt.setInvoice_status(object.getString("invoice_status"));
                            receipt.setItem_id(object.getString("item_id"));
                            receipt.setPurchase_date(object.getString("purchase_date"));
                            list.add(receipt);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Sums the amounts as floats, e.g. "10" and "2.5" give 12.5, shown
                                // as "Total - 12.5 ETB", the form totalAmount later parses.
                                float total = 0;
                                receipts.clear();
                                for (Receipt receipt : list) {
                                    total += Float.valueOf(receipt.getAmount());
                                    receipts.add(receipt);
                                }
                                total_price.setText("Total - " + total + " ETB");
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                // The empty-cart view is attached only after a response has been
                                // handled, so the list takes over its visibility only from here.
                                receiptList.setEmptyView(emptyCart);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(CheackoutActivity.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, whether from an unreachable server or from malformed JSON,
                    // ends here and is shown as a connection problem.
                    Log.d("error_test", "" + e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(CheackoutActivity.this, "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Requests an OTP at once and opens the confirmation dialog with the amount while that request
     * runs; nothing is charged until a PIN is submitted from the dialog.
     */
    private void payWithAmole() {
        send_otp();
        purchaseDialog = new Dialog(this);
        purchaseDialog.setContentView(R.layout.confirmation_dialog);
        pinEntry = (PinEntryWidget) purchaseDialog.findViewById(R.id.pinEntry);
        TextView birrValue = purchaseDialog.findViewById(R.id.birrValue);
        birrValue.setText("ETB. " + totalAmount());
        Button sendOtpButton = purchaseDialog.findViewById(R.id.sendOtp);
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinEntry.getText().toString().trim();
                // Empty and short entries get different hints; only exactly four characters reach
                // pay, so "123" is rejected.
                if (pin.equals("")) {
                    Toast.makeText(CheackoutActivity.this, "Enter pin before pressing send", Toast.LENGTH_SHORT).show();
                } else if (pin.length() == 4) {
                    pay(pin);
                } else {
                    Toast.makeText(CheackoutActivity.this, "Enter the complete pin", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button resendPinButton = purchaseDialog.findViewById(R.id.resendPin);
        resendPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends another OTP to the same stored phone; this toast appears before the server
                // answers, and send_otp posts its own result toast afterwards.
                send_otp();
                Toast.makeText(CheackoutActivity.this, "Resend Otp", Toast.LENGTH_SHORT).show();
            }
        });
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog content.
        purchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        purchaseDialog.show();
    }

    // The PayPal confirmation goes to paypal_payment_detail, which registers an approved payment.
    private void payWithPayPal() {
        // Read once so that the payment and the amount extra passed on carry the same value.
        String amount = totalAmount();
        try {
            JSONObject confirmation = new PayPalPayment(new BigDecimal(amount)).pay();
            // Only an approved state resets the count shown on the cart badge; the detail screen
            // is opened whatever the state is.
            if (confirmation.getJSONObject("response").getString("state").equals("approved")) {
                YourMusic.count = 0;
            }
            Intent intent = new Intent(this, paypal_payment_detail.class);
            // The detail screen receives the raw confirmation JSON, the bare amount and the JSON
            // array of receipt ids under these three keys.
            intent.putExtra("paymentDetails", confirmation.toString());
            intent.putExtra("paymentAmmount", amount);
            intent.putExtra("reciptids", receiptIds());
            startActivity(intent);
        } catch (JSONException e) {
            // Reached when the confirmation lacks a response object or a state string; the detail
            // screen is then not opened.
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored phone, or "0" if none is stored, to the OTP endpoint and toasts the outcome
     * on the UI thread.
     */
    private void send_otp() {
        SharedPreferences prefs = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        final String phone = prefs.getString("phone", "0");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody body = new FormBody.Builder()
                            .add("phone", phone)
                            .build();
                    Request request = new Request.Builder().url(sendOtpUrl).post(body).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    final JSONObject object = new JSONObject(response.body().string());
                    // Success needs both status 200 and this exact msg text; otherwise the
                    // server's longMsg is shown, and if that key is absent the JSONException falls
                    // through to the generic toast.
                    final String text = response.code() == 200 && object.getString("msg").equals("Successfully Completed !")
                            ? "OTP Sent" : object.getString("longMsg");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CheackoutActivity.this, text, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Log.d("error_test", "" + e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CheackoutActivity.this, "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // pays every receipt in the cart at once
    private void pay(final String code) {
        SharedPreferences prefs = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        final String phone = prefs.getString("phone", "0");
        final String uid = prefs.getString("UID", "un-Auth");
        // Read on the UI thread before the worker starts, so a cart change during the request does
        // not alter what is sent.
        final String reciptIds = receiptIds();
        // Sent with its display prefix, e.g. "ETB. 12.5", not as the bare number.
        final String amount = "ETB. " + totalAmount();
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // item_id and gift_phone go out empty; the receipt ids identify what is being
                    // paid for.
                    FormBody body = new FormBody.Builder()
                            .add("code", code)
                            .add("phone", phone)
                            .add("recipt_ids", reciptIds)
                            .add("item_id", "")
                            .add("ammount", amount)
                            .add("user_id", uid)
                            .add("gift_phone", "")
                            .build();
                    Request request = new Request.Builder().url(payUrl).post(body).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    final JSONObject object = new JSONObject(response.body().string());
                    // Same success test as send_otp: status 200 plus the exact msg text.
                    if (response.code() == 200 && object.getString("msg").equals("Successfully Completed !")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only success dismisses the dialog; after a failure it stays open
                                // so the PIN can be re-entered or an OTP resent.
                                purchaseDialog.dismiss();
                                YourMusic.count = 0;
                                Toast.makeText(CheackoutActivity.this, "Successfully Completed ! You will get Confirmation SMS", Toast.LENGTH_SHORT).show();
                                // Called from the UI thread, so the Handler that verifyPurchase
                                // creates also posts back to it.
                                verifyPurchase();
                            }
                        });
                    } else {
                        final String longMsg = object.getString("longMsg");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CheackoutActivity.this, longMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("error_test", "" + e.getLocalizedMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CheackoutActivity.this, "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // stores the keys of the verified purchases (an album's key on each of its songs) and reloads the cart
    private void verifyPurchase() {
        SharedPreferences prefs = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        final String uid = prefs.getString("UID", "un-Auth");
        final String authToken = prefs.getString("auth_token", "un-Auth");
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody body = new FormBody.Builder()
                            .add("user_id", uid)
                            .build();
                    Request request = new Request.Builder().url(verifyUrl).addHeader("Authorization", "Bearer " + authToken).post(body).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // Parsed before the status check; a body that is not a JSON array throws, and
                    // the catch below only logs it without a toast.
                    final JSONArray array = new JSONArray(response.body().string());
                    final boolean verified = response.code() == 200;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!verified) {
                                Toast.makeText(CheackoutActivity.this, "Unable To Verify Purchase !", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(CheackoutActivity.this);
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    String id = object.getString("id");
                                    String purchase_type = object.getString("purchase_type");
                                    String key = object.getString("key");
                                    // The key is stored first on the entry's own id.
                                    sqLiteDBHelper.updateMusic(id, key);
                                    if (purchase_type.equals("Album")) {
                                        // For an album, the same key is also written to each song
                                        // id that the local database lists for it.
                                        for (String musicId : sqLiteDBHelper.getAlbumByID(id).getMusic_list_id()) {
                                            sqLiteDBHelper.updateMusic(musicId, key);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed entry is skipped; the remaining entries are
                                    // still stored.
                                    e.printStackTrace();
                                }
                            }
                            Toast.makeText(CheackoutActivity.this, "Your Purchase has been Verified !", Toast.LENGTH_SHORT).show();
                            // Reloads so that paid receipts drop out of the list and the total is
                            // recomputed.
                            loadReceipts();
                        }
                    });
                } catch (Exception e) {
                    Log.d("error_test", "" + e.getLocalizedMessage());
                }
            }
        }).start();
    }
}
