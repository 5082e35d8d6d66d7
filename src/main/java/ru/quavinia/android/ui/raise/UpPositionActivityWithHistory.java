/*
 * Hosts UpPositionFragment in its content container on top of BaseActivity and forwards one
 * activity result to it. The fragment is created only when the container holds none yet, so a
 * fragment restored after recreation is reused.
 */
package ru.quavinia.android.ui.raise;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class UpPositionActivityWithHistory extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.up_position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Only request code 10001 is forwarded, and only when a fragment sits in the content
        // container; other results go no further than the superclass call above.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, resultIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment upFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (upFragment == null) {
            upFragment = UpPositionFragment.newInstance();

            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, upFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Writes the same error-level Crashlytics line as UpPositionActivity on each start.
        Crashlytics.log(Log.ERROR, "BillingModule", "Start Up page");
    }
}
