/*
 * Hosts the paid super-sympathy screen for one target user, who is identified by a login and
 * display name passed as intent extras. The static helpers build the intent and start it either
 * plainly or for a result. onCreate reads the same "login" and "name" keys and hands them to
 * PaySympathyFragment, whose success path sets RESULT_OK and finishes the activity.
 */
package ru.quavinia.android.ui.sympathy.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class PaySympathyActivity extends BillingActivity {

    public static Intent createIntent(Context context, String login, String name) {
        Intent intent = new Intent(context, PaySympathyActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("name", name);

        return intent;
    }

    public static void startForResult(Fragment fragment, String login, String name, int requestCode) {
        Intent intent = createIntent(fragment.getContext(), login, name);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String login, String name) {
        Intent intent = createIntent(context, login, name);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_super_sympathy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment in R.id.content, so a new
        // one is created and added only on first launch and no duplicate is stacked.
        PaySympathyFragment fragment = (PaySympathyFragment) getSupportFragmentManager().findFragmentById(R.id.content);

        if (fragment == null) {
            Intent intent = getIntent();
            fragment = PaySympathyFragment.newInstance(intent.getStringExtra("login"), intent.getStringExtra("name"));
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
