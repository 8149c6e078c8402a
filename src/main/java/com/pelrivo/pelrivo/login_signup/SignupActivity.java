/*
 * Collects a new user's full name, phone, password, confirmation, gender and terms acceptance,
 * checks them on the main thread, then posts them as a form to the create-user endpoint on a
 * background thread. A 200 reply chains straight into proccessLogin with the entered phone and
 * password. proccessLogin posts to the login endpoint and, on 200, saves the returned token, UID
 * and phone in private SharedPreferences before opening landingPageActivity. Each network outcome
 * is reported back through runOnUiThread, because views may only be changed on the main thread.
 * The two password fields are also revalidated on every edit through FieldTextWatcher.
 */
package com.pelrivo.pelrivo.login_signup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.pelrivo.pelrivo.Const;
import com.pelrivo.pelrivo.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * goToLogin and proccessSignup take a single View parameter, the signature that android:onClick
 * handlers declared in a layout require.
 */
public class SignupActivity extends AppCompatActivity {


    /**
     * Called by validatePassword after its emptiness check, so with this body only an empty
     * trimmed password is rejected.
     */
    private static boolean isValidPassword(String password) {
        //every password is currently accepted
        return true;
    }


    /**
     * Compares exactly with String.equals, so case and surrounding spaces count: "abc" and "abc "
     * do not match. Both arguments come from getText().toString(), so neither is null here.
     */
    private static boolean passwordsMatch(String pass, String confpass){
        return (pass.equals(confpass));
    }

    private ImageView logoImage,phoneLogo,nameLogo,passwordLogo,confirmPasswordLogo;
    private TextInputLayout phoneLayout,nameLayout,passwordLayout,confirmPasswordLayout;
    private EditText phoneInput,nameInput,passwordInput,confirmPasswordInput;
    private ProgressBar progressBar;
    /**
     * Both endpoints are built once per activity instance by appending a path to Const.BASE_URL.
     */
    private String createUserUrl = Const.BASE_URL + "/user/create_user";
    private String loginUrl = Const.BASE_URL + "/user/login";
    /**
     * Must be ticked before proccessSignup sends anything.
     */
    private CheckBox termsCheckBox;
    /**
     * Checked means Female and unchecked means Male; its click listener and the signup thread both
     * read it.
     */
    private Switch genderSwitch;
    private ImageView genderIcon;
    private TextView genderLabel;
    /**
     * Only finishes this activity, so whichever screen lies below it in the back stack shows
     * again.
     */
    public void goToLogin(View v){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fills the view fields that every other method here reads, and attaches the gender and
        // password listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        //background image
        logoImage = findViewById(R.id.imageView);
        // Glide with the application context ties these loads to the app's lifecycle rather than
        // this activity's; each drawable fades in with a cross-fade.
        Glide.with(getApplicationContext()).load(R.drawable.pelrivo_logo2).transition(DrawableTransitionOptions.withCrossFade()). into(logoImage);


        //add icons for username and phonenumber input area
        phoneLogo= findViewById(R.id.phone_logo);
        Glide.with(getApplicationContext())
                .load(R.drawable.phone_icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(phoneLogo);


        //add icons for username and phonenumber input area
        nameLogo= findViewById(R.id.name_logo);
        Glide.with(getApplicationContext())
                .load(R.drawable.username_icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(nameLogo);

        //attach icon for password edittext
        passwordLogo= findViewById(R.id.password_logo);
        Glide.with(getApplicationContext())
                .load(R.drawable.password_icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(passwordLogo);

        //attach icon for confirm password edittext
        confirmPasswordLogo= findViewById(R.id.password_conf_logo);
        Glide.with(getApplicationContext())
                .load(R.drawable.password_icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(confirmPasswordLogo);

        //Setup the two pwd elements
        passwordInput = findViewById(R.id.input_password);
        confirmPasswordInput = findViewById(R.id.input_conf_password);

        //link EditTexts to their layouts
        phoneInput=findViewById(R.id.input_phone);
        nameInput=findViewById(R.id.input_name);
        TextInputLayout emailLayout = findViewById(R.id.input_layout_email);
        passwordLayout=findViewById(R.id.input_layout_password);
        confirmPasswordLayout=findViewById(R.id.input_layout_conf_password);
        nameLayout=findViewById(R.id.input_layout_name);
        phoneLayout=findViewById(R.id.input_layout_phone);

        termsCheckBox= findViewById(R.id.checkedTextView);

        //switch for gender
        genderSwitch =findViewById(R.id.gender);
        genderIcon =findViewById(R.id.imageView4);

        genderLabel=findViewById(R.id.textView19);
        // Reacts to clicks, not to checked-state changes; the icon, label text and label colour
        // follow the switch, while the gender sent to the server is read from isChecked() again at
        // signup time.
        genderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(genderSwitch.isChecked()){
                    genderIcon.setImageResource(R.drawable.ic_face_black_24dp);
                    genderLabel.setText("Female");

                    genderLabel.setTextColor(Color.parseColor("#E91E63"));
                }else{
                    genderIcon.setImageResource(R.drawable.ic_face_black2_24dp);
                    genderLabel.setText("Male");
                    genderLabel.setTextColor(Color.parseColor("#2196F3"));
                }
            }
        });


        progressBar=findViewById(R.id.signupprogressbar);

        //add TextChangeListeners to edittexts
        passwordInput.addTextChangedListener(new FieldTextWatcher(passwordInput));
        confirmPasswordInput.addTextChangedListener(new FieldTextWatcher(confirmPasswordInput));
    }

    /**
     * Runs on the main thread, because it touches the progress bar and shows a toast before
     * starting its worker thread. At signup, username is the phone number the user entered.
     */
    public void proccessLogin(String username, String password){
        progressBar.setVisibility(View.VISIBLE);
        Toast.makeText(SignupActivity.this, "Signing in",  Toast.LENGTH_SHORT).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody formBody = new FormBody.Builder()
                            .add("username", username)
                            .add("password", password)
                            .build();

                    // The User-Agent header joins the manufacturer, device, model and Android
                    // release with " - ".
                    Request request = new Request.Builder()
                            .url(loginUrl)
                            .header("User-Agent", Build.MANUFACTURER+" - "+Build.DEVICE +
                                    " - " + Build.MODEL + " - " + Build.VERSION.RELEASE)
                            .post(formBody)
                            .build();

                    // A new client is created for each call; execute() blocks, which is why this
                    // runs off the main thread.
                    OkHttpClient okhttp=new OkHttpClient();
                    Response response = okhttp.newCall(request).execute();
                    try {
                        // The body is parsed as JSON before the status is checked, so a reply that
                        // is not JSON ends in the JSONException branch whatever its code.
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        // Only 200 counts as success. If token, UID or phone is missing, getString
                        // throws before apply() runs, so nothing is saved and the JSONException
                        // branch takes over.
                        if (response.code()==200){
                            //Log user in and go to landing page
                            //setting preferences for future logins
                            String STORAGE = "com.sheklla.audioplayer.SToRAGE";
                            SharedPreferences sharedPreferences= getSharedPreferences(STORAGE, MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor=sharedPreferences.edit();
                            prefEditor.putString("auth_token", jsonObject.getString("token"));
                            prefEditor.putString("UID", jsonObject.getString("UID"));
                            prefEditor.putString("phone", jsonObject.getString("phone"));
                            prefEditor.putString("password", password);
                            prefEditor.putBoolean("is_auth", true);
                            prefEditor.putBoolean("enable_fingerprint", true);
                            // apply() writes to disk asynchronously, so the landing page may open
                            // before the write completes.
                            prefEditor.apply();

                            SignupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    //go to landing page
                                    Intent intent= new Intent(SignupActivity.this,landingPageActivity.class);
                                    startActivity(intent);
                                    // Finishing here keeps back navigation from the landing page
                                    // from returning to the signup form.
                                    finish();
                                }
                            });

                        }else{
                            //login failed
                            SignupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SignupActivity.this, "Connection lost try loging in again!",  Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                    Intent intent= new Intent(SignupActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SignupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SignupActivity.this, "Connection lost try loging in again!",  Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                Intent intent= new Intent(SignupActivity.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        SignupActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SignupActivity.this, "Connection lost try loging in again!",  Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                Intent intent= new Intent(SignupActivity.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("error_test",e.getLocalizedMessage());
                    SignupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SignupActivity.this, "Connection lost try loging in again!",  Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            Intent intent= new Intent(SignupActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs the four validators in order and stops at the first failure, so only one field at a
     * time shows an error and takes focus. The terms box is checked only after all four pass.
     */
    public void proccessSignup(View v){
        // Validate inputs entered by the user
        if (!validateName()) {
            return;
        }

        if (!validatePhone()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        if (!validateConfirmPassword()) {
            return;
        }
        if (termsCheckBox.isChecked()) {
            progressBar.setVisibility(View.VISIBLE);

            // The blocking HTTP call runs on a new thread, and every outcome hides the progress
            // bar again on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String password = passwordInput.getText().toString();
                    String phone = phoneInput.getText().toString();
                    String fullName =nameInput.getText().toString();

                    String gender;
                    // This is the same switch state the click listener mirrors in the gender
                    // label.
                    if (genderSwitch.isChecked()){
                         gender="Female";
                    }else{
                         gender="Male";
                    }
                    try {
                        // The name is split on single spaces: "John Paul" gives firstname "John"
                        // and middlename "Paul", and any third word is not sent. Phone and
                        // password are trimmed here.
                        FormBody formBody = new FormBody.Builder()
                                 .add("username", "username")
                                .add("firstname", fullName.split(" ")[0])
                                .add("middlename", fullName.split(" ")[1])
                                .add("email", "email.trim()")
                                .add("phone", phone.trim())
                                .add("password", password.trim())
                                .add("gender", gender)
                                .build();
                        Log.d("error_test", "run: "+ gender);
                        Request request = new Request.Builder()
                                .url(createUserUrl)
                                .post(formBody)
                                .build();

                        OkHttpClient okhttp=new OkHttpClient();
                        Response response = okhttp.newCall(request).execute();

                        // 200 means the account was created. Login then starts at once with the
                        // same phone and password, so the user needs no second step.
                        if (response.code()==200) {
                            SignupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(SignupActivity.this, "Successfully Created !",  Toast.LENGTH_SHORT).show();
                                    //login
                                    proccessLogin(phone,password);
                                }
                            });
                        }
                        else if (response.code()==210) {

                            //phone number is already registered
                            SignupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(SignupActivity.this, "Phone Number Already Exist!",  Toast.LENGTH_SHORT).show();

                                }
                            });

                        } else {

                            //there is server/network problem
                            // Ask user to retry
                            SignupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(SignupActivity.this, "Error Creating Account ! try again.",  Toast.LENGTH_SHORT).show();

                                }
                            });

                        }

                    } catch (Exception e) {
                        //there is server/network problem
                        // Ask user to retry
                        SignupActivity.this.runOnUiThread(new Runnable() {
                            // Reached when the request cannot be built or sent; only a toast is
                            // shown, so the user can retry from the same screen.
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(SignupActivity.this, "Unable to create Account make sure you have internet connection and try again !",  Toast.LENGTH_SHORT).show();

                            }
                        });
                        Log.d("error_test",e.getLocalizedMessage());

                    }
                }
            }).start();


        } else {
            // Display error message if terms of conditions checkbox is unchecked
            Toast.makeText(SignupActivity.this,
                    "You must agree To terms and conditions",  Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fails when the confirmation is empty or differs from the password field. Neither value is
     * trimmed here, so a trailing space in only one of them counts as a mismatch. On failure it
     * shows the string-resource error and moves focus to the confirmation field.
     */
    private boolean validateConfirmPassword() {
        //Validate confirm password and if it matches the above password
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (confirmPassword.isEmpty() || !passwordsMatch(confirmPassword,password)) {
            confirmPasswordLayout.setError(getString(R.string.err_msg_confPassword));
            confirmPasswordInput.requestFocus();
            return false;
        } else {
            // setErrorEnabled(false) clears the message together with the space reserved for it
            // under the field.
            confirmPasswordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Trims the name first, so "John" or " John " fails for lacking an inner space, while "John
     * Paul" passes.
     */
    private boolean validateName() {
        //Validate full name (first and middle name separated by a space)
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty() || !name.contains(" ")) {
            nameLayout.setError("Enter Full Name separated by space");
            nameInput.requestFocus();
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Trims before checking, so a password made only of spaces counts as empty.
     */
    private boolean validatePassword() {
        //Validate password
        String password = passwordInput.getText().toString().trim();
        if (password.isEmpty() || !isValidPassword(password)) {
            passwordLayout.setError(getString(R.string.err_msg_password));
            passwordInput.requestFocus();
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Accepts only trimmed lengths of 9, 10 or 12 characters, and the characters themselves are
     * not checked. For example, a 10-character entry passes and an 11-character one fails.
     */
    private boolean validatePhone() {
        //Validate phone number
        String phoneNumber = phoneInput.getText().toString().trim();
        if (phoneNumber.trim().isEmpty() || !(phoneNumber.length()==9 || phoneNumber.length()==10 || phoneNumber.length()==12 )) {
            phoneLayout.setError( "valid Phone is required !");
            phoneInput.requestFocus();
            return false;
        } else {
            phoneLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Remembers which EditText it was attached to, so one class can serve both password fields.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Runs after every edit. A change to the password field rechecks only that field, so the
         * confirmation error updates only when the confirmation itself changes.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_password:
                    validatePassword();
                    break;

                case R.id.input_conf_password:
                    validateConfirmPassword();
                    break;
            }
        }
    }




}
