/*
 * Posts the typed phone, as the "username" form field, and the password with OkHttp on a new
 * background thread, since execute() blocks. A 200 reply must carry token, UID and phone. These,
 * the typed password, and the is_auth and enable_fingerprint flags go into private preferences,
 * and the landing page then replaces this screen. Any other status shows a wrong-credentials
 * toast. Any exception, including a body that is not JSON or lacks a key, shows the connection
 * toast. At start, if a past login set the flag and the device has a sensor with enrolled
 * fingerprints, FingerprintHandler gets the stored phone and password.
 */
package com.pelrivo.pelrivo.login_signup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.utills.FingerprintHandler;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The login screen: phone and password posted to /user/login, the same call and the same stored
 * preferences as SignupActivity.proccessLogin, then the landing page. Once a login has enabled it,
 * a fingerprint fills in the stored phone and password and presses login (FingerprintHandler).
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The preferences file read at start for the fingerprint values and written after a successful
     * login.
     */
    private static final String STORAGE = "com.sheklla.audioplayer.SToRAGE";
    private String loginUrl = Const.BASE_URL + "/user/login";
    private EditText phoneInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed of surrounding spaces; the password is sent exactly as
                // typed.
                proccessLogin(phoneInput.getText().toString().trim(), passwordInput.getText().toString());
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(STORAGE, MODE_PRIVATE);
        // The stored flag is checked first; the SDK check is needed because FingerprintManager
        // only exists from API 23.
        if (sharedPreferences.getBoolean("enable_fingerprint", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            // All three checks must pass; a device without the service, without the sensor or
            // without an enrolled finger simply shows the normal form.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                new FingerprintHandler(this, sharedPreferences.getString("phone", ""),
                        sharedPreferences.getString("password", "")).startAuth(fingerprintManager, null);
            }
        }
    }

    private void proccessLogin(final String username, final String password) {
        // The call runs off the UI thread because execute() blocks, and Android refuses network
        // access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody formBody = new FormBody.Builder()
                            .add("username", username)
                            .add("password", password)
                            .build();
                    Request request = new Request.Builder()
                            .url(loginUrl)
                            .header("User-Agent", Build.MANUFACTURER + " - " + Build.DEVICE +
                                    " - " + Build.MODEL + " - " + Build.VERSION.RELEASE)
                            .post(formBody)
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The body is parsed before the status is checked, so a non-JSON body on any
                    // status lands in the catch and shows the connection message, not the
                    // wrong-credentials one.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (response.code() == 200) {
                        SharedPreferences.Editor prefEditor = getSharedPreferences(STORAGE, MODE_PRIVATE).edit();
                        prefEditor.putString("auth_token", jsonObject.getString("token"));
                        prefEditor.putString("UID", jsonObject.getString("UID"));
                        prefEditor.putString("phone", jsonObject.getString("phone"));
                        prefEditor.putString("password", password);
                        prefEditor.putBoolean("is_auth", true);
                        prefEditor.putBoolean("enable_fingerprint", true);
                        // apply() writes the preferences in the background, so the screen switch
                        // does not wait on the disk.
                        prefEditor.apply();
                        // Screen changes go back to the UI thread; finish() keeps login off the
                        // back stack.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(LoginActivity.this, landingPageActivity.class));
                                finish();
                            }
                        });
                    } else {
                        // Every status other than 200 is treated as wrong credentials, whatever
                        // the body says.
                        toast("Wrong phone number or password !");
                    }
                } catch (Exception e) {
                    toast("Unable to log in make sure you have internet connection and try again !");
                }
            }
        }).start();
    }

    /**
     * Callable from any thread, since it posts the toast to the UI thread.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
