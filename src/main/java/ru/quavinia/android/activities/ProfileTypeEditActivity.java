/*
 * Opens a screen for editing a profile's type. The caller passes a Profile and a User as extras,
 * and onCreate hands both to a ProfileTypeEditFragment shown in the content container.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.fragments.ProfileTypeEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class ProfileTypeEditActivity extends BaseActivity {

    /**
     * Launched for a result, so the calling fragment gets requestCode back when this screen
     * finishes. The extras use the keys profile and user, which onCreate reads back.
     */
    public static void start(Fragment fragment, Profile profile, User user, int requestCode) {
        Intent starter = new Intent(fragment.getContext(), ProfileTypeEditActivity.class);
        starter.putExtra("profile", profile);
        starter.putExtra("user", user);
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.profile_type_edit_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ProfileTypeEditFragment fragment = (ProfileTypeEditFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        // A fragment is built only when the lookup on R.id.content returns null. After re-creation
        // the existing fragment is kept, instead of a second one being added from the extras.
        if (fragment == null) {
            fragment = ProfileTypeEditFragment.newInstance(
                    (Profile)intent.getParcelableExtra("profile"),
                    (User)intent.getParcelableExtra("user"));
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
