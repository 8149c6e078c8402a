/*
 * Shows the intro and moves on only once write access to external storage is granted. Continue
 * calls done() straight away when the permission is already granted; otherwise it asks for write
 * and read access together. The result callback calls done() only if the first answer, the write
 * permission, was granted, so a refusal leaves the user here to press Continue again. done()
 * clears the fresh-install flag, opens login and finishes this activity, so Back does not return
 * to the intro.
 */
package com.pelrivo.pelrivo.app_intro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.StorageUtil;
import com.pelrivo.pelrivo.login_signup.LoginActivity;

/**
 * The first-run intro: Continue asks for the storage permission; once it is granted the install is
 * no longer fresh and the login screen opens.
 */
public class AppIntroActivity extends AppCompatActivity {

    /**
     * Lets onRequestPermissionsResult pick out the answer to this request.
     */
    private static final int STORAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        findViewById(R.id.btn_intro_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(AppIntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    done();
                } else {
                    ActivityCompat.requestPermissions(AppIntroActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request returns an empty results array, hence the length check before
        // reading index 0.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            done();
        }
    }

    private void done() {
        new StorageUtil(getApplicationContext()).set_fresh_install(false);
        startActivity(new Intent(this, LoginActivity.class));
        // Removes the intro from the back stack.
        finish();
    }
}
