/*
 * Opens the interest editor for a result and hosts UserInterestsEditFragment, handing it the
 * interests and login from the launch intent. start is the entry point: it puts both extras and
 * launches from the given fragment, so the result comes back to that fragment with the given
 * request code. onCreate reads the extras back and adds the fragment once.
 */
package ru.quavinia.android.ui.profile.interests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class ProfileInterestsEditActivity extends BaseActivity {

    public static void start(
            Fragment from,
            ProfileInterest[] profileInterests,
            String login,
            int requestCode
    ) {
        Context context = from.getContext();
        Intent intent = new Intent(context, ProfileInterestsEditActivity.class);
        intent.putExtra("interests", profileInterests);
        intent.putExtra("login", login);

        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_interests);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra comes back as Parcelable[], which cannot be cast to ProfileInterest[] as a
        // whole, so each element is cast into a new array. The extra must be present, and start
        // always puts it.
        Parcelable[] temp = intent.getParcelableArrayExtra("interests");
        ProfileInterest[] interests = new ProfileInterest[temp.length];
        for (int i = 0; i < temp.length; i++) {
            interests[i] = (ProfileInterest) temp[i];
        }

        // Adds a new fragment on the first onCreate; after recreation following a configuration
        // change the restored one is kept.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, UserInterestsEditFragment.newInstance(
                    interests, intent.getStringExtra("login")
            ));
            transaction.commit();
        }
    }
}
