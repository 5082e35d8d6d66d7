/*
 * Opens a competition page either inside the app or in an outside viewer, and hosts the fragment
 * that shows it. createIntent parses the URL and, when isInternalUrl accepts it, targets this
 * activity with the title and URL as extras; otherwise it builds a plain ACTION_VIEW intent. On
 * first creation onCreate hides the app bar, locks portrait and builds a CompetitionFragment from
 * the extras, turning each missing extra into an empty string. Back presses go to the first
 * attached fragment that implements OnBackPressedListener, and to the default handling only when
 * none does.
 */
package ru.quavinia.android.ui.contest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.LinkUtils;
import ru.twentyfouropen.android.R;

public class CompetitionActivity extends BaseActivity {

    /**
     * Set in onCreate to the fragment the manager restored or to the one just created.
     */
    private CompetitionFragment contestFragment;

    public static Intent createIntent(Context context, String competitionTitle, String sourceUrl) {
        Intent intent;
        Uri sourceUri = Uri.parse(sourceUrl);

        // Example: "/somecontest" has no host, so it counts as internal and stays in the app; a
        // URL whose host LinkUtils.isAppLink rejects goes out through ACTION_VIEW instead.
        if (isInternalUrl(sourceUri)) {
            // SINGLE_TOP makes a launch while this activity is already on top reuse it instead of
            // stacking a second copy.
            intent = new Intent(context, CompetitionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("competition_title", competitionTitle)
                    .putExtra("source_url", sourceUrl);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, sourceUri);
        }
        return intent;
    }

    public static void start(Activity context, String competitionTitle, String sourceUrl) {
        Intent intent = createIntent(context, competitionTitle, sourceUrl);
        context.startActivity(intent);
    }

    // URLs without a host or on the site's own host are opened inside the app
    public static boolean isInternalUrl(Uri uri) {
        return uri.getHost() == null || LinkUtils.isAppLink(uri);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.competition_activity_title);
    }

    @Override
    public void onBackPressed() {
        OnBackPressedListener listener = null;
        // Only the first matching fragment gets the event; the loop stops at it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBackPressedListener) {
                listener = (OnBackPressedListener) fragment;
                break;
            }
        }
        if (listener != null) {
            listener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // After a configuration change or process restore the manager already holds the fragment
        // in R.id.content, so a new one is built only when none is found, which keeps duplicates
        // from stacking.
        contestFragment = (CompetitionFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (null == contestFragment) {
            Intent data = getIntent();
            String competitionTitle = data.getStringExtra("competition_title");
            // Null extras become "" so the fragment's arguments are never null.
            competitionTitle = competitionTitle == null ? "" : competitionTitle;
            String sourceUrl = data.getStringExtra("source_url");
            sourceUrl = sourceUrl == null ? "" : sourceUrl;
            // createIntent never puts user_login, so an intent built there always yields an empty
            // login here.
            String userLogin = data.getStringExtra("user_login");
            userLogin = userLogin == null ? "" : userLogin;

            contestFragment = CompetitionFragment.newInstance(competitionTitle, sourceUrl, userLogin);

            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, contestFragment);
        }
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
