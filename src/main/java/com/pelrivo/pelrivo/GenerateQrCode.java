/*
 * Dialog that shows a QR code sized to three quarters of the screen's smaller dimension. The
 * two-argument constructor encodes only the given text. The seed constructor also generates a code
 * with `TOTP` from the seed, shows it spaced out, and encodes "qrCode|code" into the QR. It
 * repeats this every 2 seconds while a circular progress view tracks the position in the current
 * 30-second window. The repeating task runs on `handler` and is cancelled in `onStop`.
 */
package com.pelrivo.pelrivo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;
import com.pelrivo.pelrivo.utills.TOTP;
import com.white.progressview.CircleProgressView;

import java.util.Date;

public class GenerateQrCode extends Dialog implements View.OnClickListener {


    QRGEncoder qrEncoder;
    Bitmap qrBitmap;
    ImageView qrImageView;

    TextView seedView;
    CircleProgressView progressView;

    String qrCode;
    /**
     * Created with the dialog, so posted tasks run on that thread's looper, the UI thread here.
     */
    final Handler handler = new Handler();

    public GenerateQrCode(@NonNull Context context, String qrCode){
        super(context);

        setContentView(R.layout.qr_disp);


        // In this form `seedView` and `progressView` are never looked up and stay null, so only
        // the seed constructor may start the refresh loop.
        qrImageView=findViewById(R.id.iv_qr_code);
        this.qrCode = qrCode;
        showQrCode(this.qrCode, null);

    }

    private void startCodeRefresh(Context context, String seed){
        final Runnable runnable = new Runnable() {
            public void run() {
                String code= TOTP.gen(context, seed);
                // Replacing the empty string puts a space before every character and after the
                // last: "123" becomes " 1 2 3 ".
                code = code.replace("", " ");
                seedView.setText(code);
                showQrCode(GenerateQrCode.this.qrCode, code);
                // progress through the current 30 second window
                int currentProgress=(int)Math.floor((Math.floor(new Date().getTime()/1000)%30)*3.33);
                progressView.setProgress(currentProgress);
                // Reposts itself, so the loop continues until `onStop` removes the callbacks.
                handler.postDelayed(this, 2000);
            }
        };

        // The first run happens right away on the calling thread; later runs come through the
        // handler.
        runnable.run();
    }

    private void showQrCode(String qrCode, String code){
        Log.d(Const.TAG, "setQRCode: ");
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point=new Point();
        display.getSize(point);

        int width=point.x;
        int height=point.y;

        // Example: a 1080x1920 screen gives 1080, then 1080*3/4 = 810 pixels for the QR bitmap.
        int smallerDimension=width<height?width:height;
        smallerDimension=smallerDimension*3/4;


        String data;
        if(code != null){
            // The code is joined to the QR text with "|"; without a code only the plain text is
            // encoded.
            data = qrCode+"|"+code;
        }else{
            data = qrCode;
        }

        qrEncoder=new QRGEncoder(
                data,
                null,
                "TEXT_TYPE",
                smallerDimension
        );

        try {
            qrBitmap=qrEncoder.encodeAsBitmap();
            qrImageView.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            // On a `WriterException` the image view keeps whatever it showed before.
            Log.v("CustomFontTextView", e.toString());
        }

    }
    public GenerateQrCode(@NonNull Context context, String qrCode, String seed) {
        super(context);

        setContentView(R.layout.qr_disp);

        qrImageView=findViewById(R.id.iv_qr_code);
        progressView = findViewById(R.id.circle_progress_normal);
        seedView = findViewById(R.id.seed);
        this.qrCode = qrCode;
        // This first render has the seed after the "|". The synchronous first run in
        // `startCodeRefresh` replaces it at once with the generated code.
        showQrCode(this.qrCode, seed);
        String code= TOTP.gen(context, seed);
        // Same spacing as in the refresh task.
        code = code.replace("", " ");
        seedView.setText(code);
        startCodeRefresh(context, seed);

    }



    @Override
    protected void onStop() {
        super.onStop();
        // Without this the task would keep reposting itself every 2 seconds after the dialog
        // stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {

    }
}
