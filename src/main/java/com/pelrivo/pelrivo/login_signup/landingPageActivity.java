/*
 * Shows a menu screen laid out behind the status bar, with a background picture, a circular centre
 * logo and four circular number images loaded through Glide. Four click handlers each show the
 * progress bar, start their destination activity and finish this one, so back navigation from a
 * destination does not return here. artist and music both open YourMusic, events opens
 * EventsActivity and news opens NewsActivity.
 */
package com.pelrivo.pelrivo.login_signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivo.pelrivo.EventsActivity;
import com.pelrivo.pelrivo.NewsActivity;
import com.pelrivo.pelrivo.R;
import com.pelrivo.pelrivo.YourMusic;

public class landingPageActivity extends AppCompatActivity {

    ImageView backgroundImage;
    ImageView centerLogo,numberCircle1,numberCircle2,numberCircle3,numberCircle4;

    /**
     * Uses the single-View signature of layout click handlers, and looks up the progress bar on
     * each call instead of keeping it in a field.
     */
    public void artist(View v){
        ProgressBar progressBar=findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Intent intent= new Intent(this,YourMusic.class);
        startActivity(intent);
        finish();
    }

    public void events(View v){
        ProgressBar progressBar=findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Intent intent= new Intent(this,EventsActivity.class);
        startActivity(intent);
        finish();
    }

    public void music(View v){
        ProgressBar progressBar=findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Intent intent= new Intent(this,YourMusic.class);
        startActivity(intent);
        finish();
    }

    public void news(View v){
        ProgressBar progressBar=findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Intent intent= new Intent(this,NewsActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.landing_page);

        //make the activity fullscreen
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content extend under the status bar, while
        // the system bars stay visible because SYSTEM_UI_FLAG_FULLSCREEN is not set.
        getWindow().getDecorView().setSystemUiVisibility(flags);
        //set background image
        backgroundImage = findViewById(R.id.landingPageBackground);
        // The application context ties this load to the app's lifecycle rather than this
        // activity's.
        Glide.with(getApplicationContext()).load(R.drawable.landinghome).transition(DrawableTransitionOptions.withCrossFade()). into(backgroundImage);

        //set center logo image
        centerLogo = findViewById(R.id.imageView5);
        // circleCropTransform crops the drawable to a centred circle, and the drawable cross-fades
        // in once loaded.
        Glide.with(getApplicationContext()).load(R.drawable.center_pelrivo_icon).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()). into(centerLogo);

        //set number circle image
        numberCircle1 = findViewById(R.id.imageView6);
        // The four number images share one drawable and repeat the centre logo's request chain;
        // only the target view differs.
        Glide.with(getApplicationContext()).load(R.drawable.number_circle).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()). into(numberCircle1);

        //set number circle image
        numberCircle2 = findViewById(R.id.imageView8);
        Glide.with(getApplicationContext()).load(R.drawable.number_circle).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()). into(numberCircle2);

        //set number circle image
        numberCircle3 = findViewById(R.id.imageView7);
        Glide.with(getApplicationContext()).load(R.drawable.number_circle).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()). into(numberCircle3);

        //set number circle image
        numberCircle4 = findViewById(R.id.imageView9);
        Glide.with(getApplicationContext()).load(R.drawable.number_circle).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(Glide.with(getApplicationContext()).load(Uri.parse(""))).apply(RequestOptions.circleCropTransform()). into(numberCircle4);

    }


}
