/*
 * Hosts SendFeedbackFragment for a signed-in user, building it from either a category id or a full
 * category object passed in the intent.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.twentyfouropen.android.R;

public class FeedbackSendActivity extends BaseActivity {


    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackSendActivity.class);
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
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and replacing it again would drop its state. A category_id
        // extra takes priority over a category extra. With neither extra, no fragment is added and
        // the content area stays empty.
        if (i != null && savedInstanceState == null) {
            FragmentTransaction ft;
            SendFeedbackFragment fragment;
            if (i.hasExtra("category_id")) {
                ft = getSupportFragmentManager().beginTransaction();
                fragment = SendFeedbackFragment.newInstanceForId(i.getStringExtra("category_id"));
            } else if (i.hasExtra("category")) {
                ft = getSupportFragmentManager().beginTransaction();
                fragment = SendFeedbackFragment.newInstance((FeedbackCategory) i.getParcelableExtra(
                        "category"));
            } else {
                return;
            }
            ft.replace(R.id.content, fragment);
            ft.commit();
        }

    }
}
