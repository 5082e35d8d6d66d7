/*
 * Hosts ProfileInfoEditFragment for a Profile and a User passed as Parcelable extras, started for
 * a result by a ProfileFragment. Results with request code 10001 are forwarded to the fragment in
 * R.id.content; other codes get just the base-class handling.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.fragments.ProfileInfoEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.profile.ProfileFragment;
import ru.twentyfouropen.android.R;

public class ProfileInfoEditActivity extends BaseActivity {

    /**
     * Only a ProfileFragment can be the caller, and it receives the result under requestCode.
     */
    public static void start(ProfileFragment fragment, Profile profile, User user, int requestCode) {
        Intent i = new Intent(fragment.getContext(), ProfileInfoEditActivity.class);
        i.putExtra("profile", profile);
        i.putExtra("user", user);
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        Profile profile = intent.getParcelableExtra("profile");
        User user = intent.getParcelableExtra("user");

        // Only a fresh start adds the fragment; after recreation the restored one is kept along
        // with its state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, ProfileInfoEditFragment.newInstance(profile, user));
            fragmentTransaction.commit();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_info_dating);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
}
