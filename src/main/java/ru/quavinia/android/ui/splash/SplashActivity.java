/*
 * Starts a remote config fetch, hands the launch intent on to AppWebActivity and finishes itself,
 * so the splash leaves the back stack.
 */
package ru.quavinia.android.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.quavinia.android.firebase.RemoteConfigUtils;
import ru.quavinia.android.ui.AppWebActivity;

/**
 * Сплеш
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteConfigUtils.fetchRemoteConfig();
        // Reuses the launching intent, so its data and extras carry over; setFlags replaces all of
        // its flags with CLEAR_TOP.
        startActivity(getIntent()
                .setClass(this, AppWebActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
