/*
 * Screen that hosts PayGalleryFragment in the content container, titled with the submit_photos
 * string, with its billing behaviour inherited from BillingActivity. The static start method
 * launches it from a fragment.
 */
package ru.quavinia.android.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.twentyfouropen.android.R;

public class PayGalleryActivity extends BillingActivity {

    public static void start(Fragment fragment) {
        // The fragment must be attached, because getContext is what supplies the Intent's context.
        Intent intent = new Intent(fragment.getContext(), PayGalleryActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.submit_photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This records an error-priority line under the BillingModule tag in the Crashlytics log
        // kept with crash reports.
        Crashlytics.log(Log.ERROR, "BillingModule", "Start PayGallery page");
        // The fragment is added on the first create; after recreation following a configuration
        // change the restored one is kept.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Using replace instead of add means the container never ends up holding two
            // fragments.
            fragmentTransaction.replace(R.id.content, PayGalleryFragment.newInstance());
            fragmentTransaction.commit();
        }
    }

}
