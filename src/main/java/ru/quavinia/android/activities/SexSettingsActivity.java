/*
 * Opens the sexual preferences editor. start copies selected Profile and User values into extras,
 * and onCreate reads them back into a ProfileAboutSexEditFragment placed in the content container.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.fragments.ProfileAboutSexEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

/** Редактирование анкеты */

public class SexSettingsActivity extends BaseActivity {

    /**
     * Both profile and user must be non-null, since their getters are called directly.
     */
    public static void start(Fragment fragment, String login, Profile profile, User user, int requestCode) {
        Intent starter = new Intent(fragment.getContext(), SexSettingsActivity.class);
        starter.putExtra("login", login);
        // The extra keys do not match the getter names. orientation comes from getSportsText,
        // sex_frequently from getDiet, hiv from hasChildren, excite from getTags and excite_edit
        // from getDescription. onCreate reads the same keys in the order newInstance takes them.
        starter.putExtra("orientation", profile.getSportsText());
        starter.putExtra("sex_frequently", profile.getDiet());
        starter.putExtra("hiv", profile.hasChildren());
        starter.putStringArrayListExtra("excite", profile.getTags());
        starter.putExtra("excite_edit", profile.getDescription());
        starter.putExtra("sex", user.getSex());
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.sexual_preferences);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A new fragment is built and committed only on the first onCreate; on re-creation the
        // manager restores the existing one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, ProfileAboutSexEditFragment.newInstance(
                    intent.getStringExtra("login"),
                    intent.getStringExtra("orientation"),
                    intent.getStringExtra("sex_frequently"),
                    intent.getBooleanExtra("hiv", false),
                    intent.getStringArrayListExtra("excite"),
                    intent.getStringExtra("excite_edit"),
                    intent.getStringExtra("sex")
            ));
            transaction.commit();
        }
    }
}
