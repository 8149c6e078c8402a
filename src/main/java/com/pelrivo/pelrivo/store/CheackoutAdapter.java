/*
 * Lists the user's purchase receipts in rows and lets each row delete its receipt on the server. A
 * delete click shows the row's progress bar, sends an authorized DELETE from a background thread,
 * and posts the outcome back to the main thread through a Handler made during the click. On a 200
 * reply it removes the item from the local database, subtracts the amount from the checkout total
 * label, drops the receipt from the list and refreshes; any other reply or an exception only hides
 * the progress bar and shows a toast.
 */
package com.pelrivo.pelrivo.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.Receipt;
import com.pelrivo.pelrivo.YourMusic;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CheackoutAdapter extends ArrayAdapter<Receipt> {
    private int layoutResource;
    private Context context;
    /**
     * Assigned the same list that is passed to ArrayAdapter, so removing a receipt here also
     * removes it from the adapter's own data; getCount reads this field.
     */
    private ArrayList<Receipt> receipts = new ArrayList<>();
    private String removeReceiptUrl = Const.BASE_URL + "/store/purchase/remove_recipt";
    /**
     * The adapter itself, notified from inside the posted runnable after a receipt is removed.
     */
    private CheackoutAdapter adapter;

    public CheackoutAdapter(Context context, int resource, ArrayList<Receipt> receipts) {
        super(context, resource, receipts);
        layoutResource = resource;
        this.context = context;
        this.receipts = receipts;
        adapter = this;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null)
        {
            // The context must be an Activity, since its layout inflater is used; a plain Context
            // fails the cast.
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResource, parent, false);
            holder = new ViewHolder();

            holder.amountView = convertView.findViewById(R.id.amount);
            holder.descriptionView = convertView.findViewById(R.id.desc);
            holder.statusView = convertView.findViewById(R.id.status);
            holder.dateView = convertView.findViewById(R.id.purchase_date);
            holder.deleteButton = convertView.findViewById(R.id.delete_rec);
            holder.deleteProgress = convertView.findViewById(R.id.deleteprogressBar);

            // The holder rides on the view as its tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        }
        else {holder = (ViewHolder)convertView.getTag();}

        final Receipt receipt = receipts.get(position);


        holder.receiptId = receipt.getReceipt_id();
        holder.amountView.setText(receipt.getAmount()+" ETB");
        holder.descriptionView.setText(receipt.getItem_description());
        // Shows the server status as it comes, except that Waiting_local reads as Pending.
        holder.statusView.setText(receipt.getInvoice_status().replace("Waiting_local","Pending"));
        // Keeps the first ten characters of the purchase date; substring throws if the date string
        // is shorter.
        holder.dateView.setText(receipt.getPurchase_date().substring(0,10));

        final ViewHolder capturedHolder = holder;
        // Set again on every bind, so a recycled row's button deletes the receipt now shown in it
        // rather than the one it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturedHolder.deleteProgress.setVisibility(View.VISIBLE);
                // Created on the main thread, where onClick runs, so runnables posted to it later
                // touch the views there.
                final Handler handler = new Handler(); // getting main thread

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // getting storage data
                        SharedPreferences sp =context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Both the token and the user id fall back to un-Auth when nothing is
                        // stored under their keys.
                        final String auth_token = sp.getString("auth_token","un-Auth");
                        String uid = sp.getString("UID","un-Auth");



                        OkHttpClient client = new OkHttpClient();
                        RequestBody body = null;
                        try {
                            body = new FormBody.Builder()
                                    .add("userid", uid)
                                    .add("reciptid", receipt.getReceipt_id())
                                    .build();
                            final Request request = new Request.Builder()
                                    .url(removeReceiptUrl)
                                    .addHeader("Authorization", "Bearer " + auth_token)
                                    .delete(body)
                                    .build();
                            // execute blocks until the reply arrives, which is why the whole
                            // request runs on the separate thread.
                            Response response = client.newCall(request).execute();
                            // Only 200 counts as success; any other code is reported the same way
                            // as an exception.
                            if (response.code()==200)
                            {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SQLiteDBHelper sqLiteDBHelper = new SQLiteDBHelper(CheackoutAdapter.this.context);
                                        sqLiteDBHelper.deleteMusic(receipt.getItem_id());
                                        capturedHolder.deleteProgress.setVisibility(View.GONE);
                                        // Strips everything but digits and dots from the label, so
                                        // Total - 120.5 ETB becomes 120.5; a receipt of 20 then
                                        // leaves Total - 100.5 ETB.
                                        Float total = Float.valueOf(CheackoutActivity.total_price.getText().toString().replaceAll("[^0-9.]", ""));
                                        total -= Float.valueOf(receipt.getAmount());
                                        CheackoutActivity.total_price.setText("Total - "+total + " ETB");
                                        Toast.makeText(CheackoutAdapter.this.context,"Deleted !",Toast.LENGTH_SHORT).show();
                                        receipts.remove(receipt);
                                        adapter.notifyDataSetChanged();
                                        // Passes 1 and "-" to updateCart on a new YourMusic
                                        // instance, with this adapter's context.
                                        new YourMusic().updateCart(1, "-", CheackoutAdapter.this.context);


                                    }
                                });

                            }else
                            {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        capturedHolder.deleteProgress.setVisibility(View.GONE);
                                        Toast.makeText(CheackoutAdapter.this.context,"Unable To Perform Action !",Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                        catch (Exception e){

                            Log.d("error_test",""+e.getLocalizedMessage());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    capturedHolder.deleteProgress.setVisibility(View.GONE);
                                    Toast.makeText(CheackoutAdapter.this.context,"Unable To Perform Action !",Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }
                });
                thread.start();

            }
        });

        return convertView;
    }



    public void setListData(ArrayList<Receipt> recipts) {
        this.receipts = recipts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return receipts.size();
    }

    /**
     * Caches one row's views so that getView only looks them up when a row is first inflated.
     */
    static class ViewHolder{
        String receiptId;
        TextView amountView;
        TextView descriptionView;
        TextView statusView;
        TextView dateView;
        ImageView deleteButton ;
        ProgressBar deleteProgress ;
    }


}
