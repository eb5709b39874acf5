/*
 * Shows a splash screen that starts the ad setup and then moves on to the start screen. Five ad
 * unit ids are read from string resources and passed to an ad helper whose callback does nothing.
 * Ads are switched on globally, and a delayed task on the main handler opens StartActivity and
 * closes the splash.
 */
package com.example.darkroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.example.darkroom.utils.SystemConfiguration;

import vocsy.ads.AdsHandler;
import vocsy.ads.GetSmartAdmob;

public class SplashActivity extends AppCompatActivity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemConfiguration.setTransparentStatusBar(this, SystemConfiguration.IconColor.ICON_LIGHT);
        setContentView(R.layout.activity_splash);

        // The ids are passed in a fixed order (banner, native, interstitial, app-open, video),
        // which the ad helper receives by position.
        String[] ids = {
                getString(R.string.bnr_admob),
                getString(R.string.native_admob),
                getString(R.string.int_admob),
                getString(R.string.app_open_admob),
                getString(R.string.video_admob)
        };

        GetSmartAdmob admob = new GetSmartAdmob(this, ids,
                T -> {

                });
        admob.execute();

        AdsHandler.setAdsOn(true);

        // The next screen opens after a fixed two seconds, whether or not the ad setup has
        // finished, unless the splash is destroyed first.
        handler.postDelayed(this::startNextActivity, 2000);

    }

    @Override
    protected void onDestroy() {
        // Dropping all pending posts keeps startNextActivity from running after the splash is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startNextActivity() {
        startActivity(new Intent(this, StartActivity.class));
        // Finishing the splash means Back from the start screen does not return to it.
        finish();
    }

}
