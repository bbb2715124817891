/*
 * Splash screen that shows two logo images, the app name in a custom font and a powered-by image,
 * then hands off to MainActivity. onCreate builds the views and loads three animations, and
 * onPostCreate starts them. When the text animation ends, startMainActivity launches MainActivity
 * with a shared-element transition on the first logo and the title container, falling back to a
 * plain start if that throws. The activity finishes itself in onStop, so it is gone once the main
 * screen covers it.
 */
package cg.stevendende.noorfilm.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.MainActivity;
import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.data.MovieDbHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SplashActivity extends AppCompatActivity {

    ImageView logoImage;
    ImageView logoImage2;
    TextView appNameView;
    ImageView poweredByImage;
    LinearLayout titleContainer;

    private Animation textAnimation;
    private Animation logoAnimation;
    private Animation logoTwoAnimation;

    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // The strings "logo" and "title" are the shared-element names, so matching views in
        // MainActivity need the same transition names to be paired.
        Pair<View, String> logoPair = Pair.create(logoImage, "logo");
        Pair<View, String> titlePair = Pair.create(titleContainer, "title");

        try {
            ActivityCompat.startActivity(SplashActivity.this, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(SplashActivity.this, logoPair, titlePair).toBundle());
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MovieDbHelper movieDbHelper = new MovieDbHelper(getApplicationContext());
        // Content transitions must be requested before setContentView, and the feature is
        // requested only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setContentView(R.layout.activity_splash);

        appNameView = (TextView) findViewById(R.id.app_name);
        logoImage = (ImageView) findViewById(R.id.logoImg);
        logoImage2 = (ImageView) findViewById(R.id.logoImg2);
        poweredByImage = (ImageView) findViewById(R.id.imageView);
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);

        // The font is read from assets on every launch; createFromAsset throws if the file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Fibon_Sans_Regular.otf");
        appNameView.setTypeface(typeface);

        // Disk caching is switched off for this local drawable, and no fade is applied when it
        // appears.
        Glide.with(SplashActivity.this)
                .load(R.drawable.powered_by_rectangle_green)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter().dontAnimate()
                .into(poweredByImage);
        textAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_splash_text);
        logoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_splash_img);
        logoTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_splash_img_two);
        // Only the text animation's end drives navigation. The two logo animations have no
        // listener, so their length does not delay the hand-off.
        textAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's load for the image and drops the reference; any exception here is
        // swallowed.
        try {
            if (poweredByImage != null) {
                Glide.clear(poweredByImage);
                poweredByImage = null;
            }
        } catch (Exception ex) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starting the text animation is what eventually calls startMainActivity through the
        // listener set in onCreate.
        titleContainer.startAnimation(textAnimation);
        logoImage.startAnimation(logoAnimation);
        logoImage2.startAnimation(logoTwoAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop removes the splash once MainActivity covers it, so Back does not
        // return here. It also ends the splash if the user leaves the app while it is showing.
        finish();
    }
}
