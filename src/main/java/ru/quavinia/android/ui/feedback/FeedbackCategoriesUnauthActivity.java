/*
 * Shows the feedback groups screen for signed-out users with its own action bar: an up arrow and a
 * custom view titled with the help string, in place of the default title. onCreate always replaces
 * the content with a new FeedbackGroupsFragment and then sets up the bar.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

/**
 * Activity со списком категорий вопросов для неавторизованных пользователей
 */
public class FeedbackCategoriesUnauthActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackCategoriesUnauthActivity.class);
    }

    /**
     * The standard title is turned off so only the custom view's text, taken from getTitleText,
     * shows.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_simple, null);
        ((TextView) actionBarView.findViewById(R.id.action_bar_title)).setText(getTitleText());
        getSupportActionBar().setCustomView(actionBarView);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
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
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike FeedbackCategoriesActivity it does not look for a restored fragment, so each
        // onCreate puts in a fresh one.
        ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, new FeedbackGroupsFragment());

        setupActionBar();
    }

}
