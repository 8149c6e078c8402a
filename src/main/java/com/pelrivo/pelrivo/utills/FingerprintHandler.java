/*
 * Runs a fingerprint scan and reacts to its result on the current login screen. startAuth asks
 * FingerprintManager to authenticate with this object as the callback. Each of the four callbacks
 * passes a message and a success flag to update. update shows a fingerprint icon for one second.
 * On success it fills the email and password fields with the stored credentials and clicks the
 * login button.
 */
package com.pelrivo.pelrivo.utills;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelrivo.pelrivo.R;

/**
 * FingerprintManager exists from API 23, which this annotation marks as the level this class is
 * written for.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    /**
     * These credentials are placed into the login fields only when a scan succeeds.
     */
    String username = "";
    String password = "";

    // Constructor
    public FingerprintHandler(Context context,String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    /**
     * Returns without scanning when USE_FINGERPRINT is not granted, so no callback ever fires in
     * that case.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        CancellationSignal cancellationSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing this as the callback routes the result to the four overrides below. The flags
        // argument is 0.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);

    }

    /**
     * Error, help and failed results all pass false, so they only flash the red icon. Only
     * onAuthenticationSucceeded passes true.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        this.update("Fingerprint Authentication error\n" + errString, false);

    }


    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        this.update("Fingerprint Authentication help\n" + helpString, false);

    }


    @Override
    public void onAuthenticationFailed() {

        this.update("Fingerprint Authentication failed.", false);

    }


    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {

        this.update("Fingerprint Authentication succeeded.", true);

    }


    /**
     * The context must be the Activity holding the fingerprint icon, input_email, input_password
     * and btn_login, because it is cast and searched for each view.
     */
    public void update(String message, Boolean success) {
        final ImageView imageView = ((Activity)context).findViewById(R.id.fingerprint);
        imageView.setVisibility(View.VISIBLE);
        // The red icon is set first and is replaced by the black one only when success is true.
        imageView.setImageResource(R.drawable.ic_fingerprint_red_24dp);
        if(success){
            imageView.setImageResource(R.drawable.ic_fingerprint_black_24dp);

            EditText usernameInput = ((Activity)context).findViewById(R.id.input_email);
            EditText passwordInput = ((Activity)context).findViewById(R.id.input_password);
            Button loginButton = ((Activity)context).findViewById(R.id.btn_login);
            usernameInput.setText(username);
            passwordInput.setText(password);
            // performClick runs the login button's listener as if the user had tapped it, using
            // the credentials just entered.
            loginButton.performClick();

        }
        // The icon is hidden 1000 ms later whatever the outcome.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.GONE);
            }
        },1000);


    }
}
