/*
 * Hosts NotificationSettingFragment. start launches the activity from any Context. onCreate puts a
 * new fragment into R.id.content of activity_blank only if findFragmentById reports none present there,
 * leaving an existing fragment in place rather than stacking a second.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class NotificationSettingsActivity extends AppCompatActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);


        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = NotificationSettingFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }

    }
}
