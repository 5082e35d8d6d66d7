/*
 * Shows the sympathy settings screen, titled from the sympathy_settings string, and holds a
 * SympathySettingsFragment that is created only when the lookup for R.id.content returns none, so
 * recreation reuses the existing fragment. startForResult launches it from a fragment, so the
 * result comes back to that fragment's onActivityResult with the given request code.
 */
package ru.quavinia.android.ui.sympathy;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class SympathySettingsActivity extends BaseActivity {

    public static void startForResult(Fragment startFragment, int requestCode) {
        Intent intent = new Intent(startFragment.getContext(), SympathySettingsActivity.class);
        startFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.sympathy_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyToolbarInsets(false, false);

        FragmentManager fragmentManager = getSupportFragmentManager();

        SympathySettingsFragment listFragment = (SympathySettingsFragment) fragmentManager.findFragmentById(R.id.content);
        if (listFragment == null) {
            listFragment = SympathySettingsFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, listFragment);
        }
    }
}
