/*
 * Shows the splash layout full-screen, starts MainActivity after 500 ms and finishes itself after
 * 900 ms. Both callbacks are posted on the same view from onCreate, so they run on the main thread
 * in that order, timed from when onCreate ran. The splash therefore stays in the back stack for
 * about 400 ms after MainActivity is launched.
 */
package com.draberel.klondike.solitaire.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.draberel.klondike.solitaire.R;

public class SplashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so the window is configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View windowView = findViewById(R.id.view);
        windowView.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchMainActivity();
            }
        }, 500L);
        // Finishing at 900 ms comes after the launch at 500 ms, so MainActivity is already started
        // when the splash is removed.
        windowView.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeSplash();
            }
        }, 900L);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);

    }

    public void closeSplash() {
        this.finish();
    }


}
