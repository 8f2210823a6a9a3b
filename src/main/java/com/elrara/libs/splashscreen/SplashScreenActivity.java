/*
 * Inflates libs_splash_screen, hands each view to its subclass hook, and starts a timer on a
 * Handler created in onCreate. The hooks run once, in layout order, after setContentView, so the
 * views they receive already exist. getNextActivity is asked only when the timer fires.
 */
package com.elrara.libs.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.libs.R;

/**
 * Template splash screen: the subclass sets up the background, the app icon, the title, the
 * copyright and the bottom icon; after the splash time getNextActivity() is opened and the splash
 * closes.
 */
public abstract class SplashScreenActivity extends Activity {

    /**
     * In milliseconds, so the splash lasts 2.5 seconds.
     */
    private static final int SPLASH_TIME = 2500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libs_splash_screen);
        setupBackground((RelativeLayout) findViewById(R.id.libs_splash_screen_container));
        setupAppIcon((ImageView) findViewById(R.id.libs_splash_screen_app_icon));
        setupTitle((TextView) findViewById(R.id.libs_splash_screen_title));
        setupCopyright((TextView) findViewById(R.id.libs_splash_screen_copyright));
        setupBottomIcon((ImageView) findViewById(R.id.libs_splash_screen_bottom_icon));

        // The runnable holds the activity until it runs, whether or not the screen is still
        // showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left by back before the time is up: the next screen is not opened.
                if (!isFinishing()) {
                    startActivity(new Intent(SplashScreenActivity.this, getNextActivity()));
                    // The splash finishes right after starting the next screen, so Back from that
                    // screen does not return to it.
                    finish();
                }
            }
        }, SPLASH_TIME);
    }

    protected abstract void setupAppIcon(ImageView imageView);

    protected abstract void setupBottomIcon(ImageView imageView);

    protected abstract void setupTitle(TextView titleText);

    protected abstract void setupCopyright(TextView copyRightText);

    protected abstract void setupBackground(RelativeLayout viewContainer);

    protected abstract Class<?> getNextActivity();
}
