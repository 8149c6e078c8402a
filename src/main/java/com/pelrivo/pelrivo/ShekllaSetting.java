/*
 * Settings screen that switches the app language between Amharic and English. The stored choice is
 * read from shared preferences under the "lang" key, with "en" as the default, and preselected.
 * Choosing a language saves it through LocaleHelper, finishes the activity and starts it again
 * with the same intent, so the screen is rebuilt. Back leads to YourMusic.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrivo.pelrivo.Localization.LocaleHelper;

public class ShekllaSetting extends AppCompatActivity {


    public void goToProfile(View view) {
        Intent intent=new Intent(this, ProfilePage.class);
        startActivity(intent);
    }



    @Override
    public void onBackPressed() {
        // The default back handling runs first, then YourMusic is opened in this screen's place.
        super.onBackPressed();
        Intent intent=new Intent(this, YourMusic.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheklla_setting);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.text_settings);
        getSupportActionBar().setSubtitle(R.string.text_pelrivo_settings);
        RadioGroup langGroup = findViewById(R.id.rg_lang);
        RadioButton rb_am = findViewById(R.id.radio_amharic);
        RadioButton rb_en = findViewById(R.id.radio_english);
        String storedLang = this.getApplicationContext().getSharedPreferences("com.sheklla.audioplayer.SToRAGE", Context.MODE_PRIVATE).getString("lang", "en");
        // The check uses contains, not equals, so any stored value with "am" in it selects
        // Amharic. Every other value, including the "en" default, selects English.
        if(storedLang.contains("am")){
            langGroup.check(rb_am.getId());
        }
        else {
            langGroup.check(rb_en.getId());
        }

        // The listeners are attached only after the initial check, so preselecting the stored
        // language does not save it again or restart the screen.
        rb_am.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking Amharic (English chosen) is left to English's own listener.
                if (!isChecked) {
                    return;
                }
                LocaleHelper.setLang(ShekllaSetting.this,"am");
                finish();
                Intent intent=getIntent();
                startActivity(intent);
            }
        });
        // English reacts to a click, not to a change of checked state. Tapping it while it is
        // already selected still saves "en" and restarts the screen.
        rb_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLang(ShekllaSetting.this,"en");
                finish();
                Intent intent=getIntent();
                startActivity(intent);
            }
        });
    }
}
