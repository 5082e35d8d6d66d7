/*
 * Hosts SearchSettingsFragment inside the activity_blank layout. launchForResult starts this
 * activity from a fragment under a request code, and createIntent builds an intent that carries a
 * long interest id under "interest_id". onCreate creates and inserts a fragment into R.id.content
 * only when g().a finds none there, so a fragment already in that container is kept rather than
 * replaced.
 */
package ru.quavinia.android.ui.search.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class SearchSettingsActivity extends AppCompatActivity {
    public static void launchForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), SearchSettingsActivity.class), requestCode);
    }

    public static Intent createIntent(Context context, long interestId) {
        Intent intent = new Intent(context, SearchSettingsActivity.class);
        intent.putExtra(EXTRA_INTEREST, interestId);
        return intent;
    }

    private static final String EXTRA_INTEREST = "interest_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);
        Intent intent = getIntent();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            // hasExtra separates a missing id from a real 0. Only intents built by createIntent
            // reach the id-taking newInstance; every other launch gets the no-argument one.
            if (intent.hasExtra(EXTRA_INTEREST)) {
                fragment = SearchSettingsFragment.newInstance(intent.getLongExtra(EXTRA_INTEREST, 0));
            } else {
                fragment = SearchSettingsFragment.newInstance();
            }
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
