/*
 * Hosts the photo verification screen. It places PhotoConfirmationFragment in the content area and
 * pairs it with a presenter that receives the category id, the feedback repository and the app
 * schedulers.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class PhotoConfirmationActivity extends BaseActivity {

    /**
     * Started through the fragment, so the result goes to that fragment's onActivityResult. Title
     * and text feed the fragment, while category_id goes to the presenter.
     */
    public static void start(Fragment fragment, String title, String text, String categoryId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PhotoConfirmationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("category_id", categoryId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * After recreation, the fragment already in R.id.content is reused so its saved state
     * survives. Otherwise a new one is built from the title and text extras.
     */
    private PhotoConfirmationFragment getPhotoFragment() {
        final PhotoConfirmationFragment fragment = (PhotoConfirmationFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            return fragment;
        }
        return PhotoConfirmationFragment.newInstance(getIntent().getStringExtra("title"),
                getIntent().getStringExtra("text"));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.scrollable_content_activity;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyToolbarInsets(false, true);
        PhotoConfirmationFragment customerCallFragment = getPhotoFragment();
        ActivityUtils.replaceFragmentWithoutTag(getSupportFragmentManager(), R.id.content, customerCallFragment);
        // A new presenter is created on every onCreate, including after recreation, with the
        // fragment as its view. The activity keeps no reference to it.
        new PhotoConfirmationPresenter(customerCallFragment,
                getIntent().getStringExtra("category_id"),
                Injection.getFeedbackRepository(), Injection.getAppSchedulers());
    }

}
