/*
 * Hosts the feedback groups screen under the help title. createIntent and start open it, and
 * onCreate adds a FeedbackGroupsFragment to R.id.content only when none is there yet, so a
 * recreated activity keeps the fragment the manager restored.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

/**
 * Activity для отображения списка категорий вопросов
 */
public class FeedbackCategoriesActivity extends BaseActivity {

    /**
     * No extras; the screen needs no input.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackCategoriesActivity.class);
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_help);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = FeedbackGroupsFragment.newInstance();

            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }

}
