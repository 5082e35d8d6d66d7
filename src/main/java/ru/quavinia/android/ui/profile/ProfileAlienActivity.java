/*
 * Hosts another user's profile, chosen by the "login" extra and an optional "source" extra;
 * createIntent writes both and onCreate reads them back. The launch helpers differ only in how the
 * intent is started: plain, with activity options, or for a result from a fragment.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.twentyfouropen.android.R;

public class    ProfileAlienActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, String login, String source) {
        return new Intent(context, ProfileAlienActivity.class)
                .putExtra("login", login)
                .putExtra("source", source);
    }

    public static void start(Context context, String login, String source, Bundle options) {
        ContextCompat.startActivity(context, ProfileAlienActivity.createIntent(context, login, source), options);
    }

    public static void startForResult(Fragment fragment, String login, String source, int requestCode) {
        // The intent is built from the fragment's context, and the result returns to that
        // fragment's onActivityResult with requestCode.
        fragment.startActivityForResult(ProfileAlienActivity.createIntent(fragment.getContext(), login, source), requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
            if (getProfileFragment() == null) {
                Intent intent = getIntent();

                // Without a "login" extra no fragment is added and the container stays empty.
                if (intent != null && intent.hasExtra("login")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    transaction.replace(R.id.content, getInstanceOfProfileFragment(intent));
                    transaction.commit();
                }
            }
    }

    private ProfileFragment getInstanceOfProfileFragment(Intent intent) {
        String login = intent.getStringExtra("login");

        // createIntent always puts "source", even when it is null, so this check only separates
        // intents built elsewhere. A null source from createIntent still goes to the two-argument
        // newInstance.
        if (intent.hasExtra("source")) {
            String source = intent.getStringExtra("source");

            return ProfileFragment.newInstance(login, source);
        } else {
            return ProfileFragment.newInstance(login);
        }
    }

    private ProfileFragment getProfileFragment() {
        return (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
