/*
 * Hosts SendFeedbackFragment for a user without an auth token; FeedbackGroupsFragment picks this
 * screen when the stored token is empty.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class FeedbackSendUnauthActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackSendUnauthActivity.class);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_help);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Unlike the signed-in screen, only the category extra is read. Without it, or when the
        // activity is recreated, no fragment is added here.
        if (savedInstanceState == null && i != null && i.hasExtra("category")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, SendFeedbackFragment.newInstance((FeedbackCategory) i.getParcelableExtra("category")));
            ft.commit();
        }
    }
}
