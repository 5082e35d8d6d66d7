/*
 * Hosts ProfileContactsEditFragment, started for a result with a login and a ProfileContacts
 * object. Extras are read on every create but used only on a fresh start, since after recreation
 * the fragment manager restores the fragment already in R.id.content.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.fragments.ProfileContactsEditFragment;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class ProfileContactsEditActivity extends BaseActivity {

    public static void start(Fragment fragment, String login, ProfileContacts contacts, int requestCode) {
        Intent i = new Intent(fragment.getContext(), ProfileContactsEditActivity.class);
        i.putExtra("login", login);
        // Read back with getParcelableExtra in onCreate, so contacts travels as a Parcelable.
        i.putExtra("contacts", contacts);
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String login = intent.getStringExtra("login");
        ProfileContacts contacts = intent.getParcelableExtra("contacts");

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, ProfileContactsEditFragment.newInstance(login, contacts));
            fragmentTransaction.commit();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.profile_contacts_edit_title);
    }

}
