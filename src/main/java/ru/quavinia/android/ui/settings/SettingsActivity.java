package ru.quavinia.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

/**
 * Host activity. It adds the settings fragment only when the container is empty, so a fragment
 * restored after recreation is not duplicated.
 */
public class SettingsActivity extends BaseActivity {

    public static void start(Fragment activity) {
        activity.startActivity(new Intent(activity.getContext(), SettingsActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if the fragment is already added or not
        // If not then we add it using fragment manager
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {

            // Create the fragment to show
            SettingsFragment contentFragment = new SettingsFragment();

            // Now add the fragment to view (dynamically)
            ActivityUtils.replaceFragmentWithoutTag(getSupportFragmentManager(), R.id.content,
                    contentFragment);
        }
    }
}
