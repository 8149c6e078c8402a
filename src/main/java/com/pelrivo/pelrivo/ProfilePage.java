/*
 * Activity for editing the user's profile. It fills the username, email, phone and name fields
 * from SharedPreferences. proccessUpdate reads the fields on a new thread and PUTs them as a form
 * to updateUrl with OkHttp. On status 200 it writes the same values back to preferences. Status
 * 210, any other status and any exception each show their own toast. Every path hides the progress
 * bar through runOnUiThread, since views may only be touched on the UI thread.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProfilePage extends AppCompatActivity {

    private EditText usernameInput;
    private EditText emailInput;
    private EditText nameInput;
    private EditText phoneInput;
    private ProgressBar progressBar;
    /**
     * Built from Const.BASE_URL when the activity is constructed.
     */
    private String updateUrl = Const.BASE_URL + "/user/mobile";
    /**
     * Empty until onCreate reads "UID" from preferences; it is sent with every update.
     */
    String userId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page);
        // Lays the content out under the status bar while keeping the layout stable when system
        // bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        usernameInput = findViewById(R.id.input_username);
        emailInput = findViewById(R.id.input_email);
        phoneInput = findViewById(R.id.input_phone);
        nameInput = findViewById(R.id.input_name);
        TextInputLayout layoutUser =  findViewById(R.id.input_layout_username);
        TextInputLayout layoutEmail = findViewById(R.id.input_layout_email);
        TextInputLayout layoutName = findViewById(R.id.input_layout_name);
        TextInputLayout layoutPhone = findViewById(R.id.input_layout_phone);

        progressBar = findViewById(R.id.signupprogressbar);
        // Watchers are attached to username and email only.
        usernameInput.addTextChangedListener(new InputWatcher(usernameInput));
        emailInput.addTextChangedListener(new InputWatcher(emailInput));

        // The same preferences file is read here and written after a successful update.
        SharedPreferences prefs = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Missing keys fall back to empty strings, so the fields start blank.
        String username = prefs.getString("username", "");
        String phone = prefs.getString("phone","");
        String name = prefs.getString("name","");
        String email = prefs.getString("email","");
        userId = prefs.getString("UID","");
        usernameInput.setText(username);
        emailInput.setText(email);
        phoneInput.setText(phone);
        nameInput.setText(name);

    }

    public void proccessUpdate(View view) {
        // Shown before the thread starts; every outcome below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String username = usernameInput.getText().toString();
                final String email = emailInput.getText().toString();
                final String phone = phoneInput.getText().toString();
                final String name = nameInput.getText().toString();

                try {
                    // The name is split on single spaces. "Ana Maria Lopez" sends firstname Ana
                    // and middlename Maria, and Lopez is not sent. "Ana" sends an empty
                    // middlename. Only the phone is trimmed.
                    RequestBody formBody = new FormBody.Builder()
                            .add("username", username)
                            .add("firstname", name.split(" ")[0])
                            .add("middlename", name.split(" ").length > 1 ? name.split(" ")[1] : "")
                            .add("email", email)
                            .add("phone", phone.trim())
                            .add("userId", userId)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(updateUrl)
                            .put(formBody)
                            .build();

                    // execute blocks until the server answers. That is why this runs on its own
                    // thread, since Android forbids network calls on the main thread.
                    Response response = client.newCall(request).execute();
                    // Local preferences change only after the server returns 200. Any other answer
                    // leaves the stored profile untouched.
                    if (response.code() == 200) {

                        ProfilePage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                SharedPreferences prefs = getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                Toast.makeText(ProfilePage.this, "Successfully Updated !", Toast.LENGTH_SHORT).show();
                                editor.putString("username", username);
                                editor.putString("phone", phone.trim());
                                editor.putString("email", email);
                                editor.putString("name", name);
                                // apply writes to disk asynchronously and does not report
                                // failures.
                                editor.apply();
                            }
                        });
                    } else if (response.code() == 210) {
                        ProfilePage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ProfilePage.this, "Phone Number Already Exist!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        ProfilePage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ProfilePage.this, "Error updating Account ! try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    ProfilePage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ProfilePage.this, "Unable to update Account make sure you have internet connection and try again !", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.d("error_test", e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Keeps the EditText it was attached to. afterTextChanged reads that view's id and does
     * nothing else, and the other two callbacks are empty.
     */
    private class InputWatcher implements TextWatcher {
        private View watchedView;

        private InputWatcher(View v) {
            watchedView = v;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            watchedView.getId();
        }
    }
}
