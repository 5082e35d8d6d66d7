/*
 * Hosts the signed-in user's own profile. It inflates a blank container and places in it a
 * ProfileFragment built from the login stored in AppPreferences.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

public class ProfileActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(ProfileActivity.createIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
// After a configuration change the fragment manager restores the earlier fragment into the
// container. Adding a new fragment only when none is found keeps two profile fragments from
// stacking.
if (getProfileFragment() == null) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, getInstanceOfProfileFragment());
    transaction.commit();
}
    }

    private ProfileFragment getProfileFragment() {
        return (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private ProfileFragment getInstanceOfProfileFragment() {
        return ProfileFragment.newInstance(AppPreferences.getInstance().getLogin());
    }
}
