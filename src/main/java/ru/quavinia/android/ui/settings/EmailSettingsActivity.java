/*
 * Hosts SettingsEmailFragment in the activity_blank layout. start launches the activity from any
 * Context. onCreate adds a new fragment to R.id.content only when findFragmentById finds none there, so an
 * existing fragment is kept instead of a second being stacked.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class EmailSettingsActivity extends AppCompatActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, EmailSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new SettingsEmailFragment();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
