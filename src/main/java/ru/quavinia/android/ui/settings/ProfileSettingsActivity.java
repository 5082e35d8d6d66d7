/*
 * Hosts ProfileSettingsFragment in R.id.content under a profile-settings title, and adds the
 * fragment only when the fragment manager has not already restored one. Results for request code
 * 10001 are forwarded to that fragment. A back press goes to the first fragment that implements
 * OnBackPressedListener instead of the default handling.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class ProfileSettingsActivity extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_profile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is passed on; results for any other code stop at the base class.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A fragment that implements this takes over the back press completely, and the activity then
     * skips super.onBackPressed().
     */
    public interface OnBackPressedListener {

        void onBackPressed();

    }

    @Override
    public void onBackPressed() {
        OnBackPressedListener onBackPressed = null;
        // Fragments are checked in getFragments() order, and only the first match is used, even if
        // several fragments implement the listener.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBackPressedListener) {
                onBackPressed = (OnBackPressedListener) fragment;
                break;
            }
        }
        if (onBackPressed != null)
            onBackPressed.onBackPressed();
        else
            super.onBackPressed();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ProfileSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so this check
        // prevents a second copy from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            ProfileSettingsFragment fragment = new ProfileSettingsFragment();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
