/*
 * Hosts two child pages, guests and history, in one container and switches between them with a
 * segmented control in the toolbar. A page is created on its first selection and added under a
 * fixed tag. Later it is found by that tag, so switching back reuses the existing instance and its
 * state. Showing one page hides the other by tag. On a fresh start, onViewCreated checks the
 * guests button, which runs the change listener and so creates the guests page.
 */
package ru.quavinia.android.ui.visitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import info.hoang8f.android.segmented.SegmentedGroup;

import ru.quavinia.android.ui.common.GalleryFragment;
import ru.twentyfouropen.android.R;

public class VisitorsFragment extends GalleryFragment {

    private RadioGroup segmentedGroup;
    private CompoundButton guestsButton;

    /**
     * tag names the page to hide, not the one to show. fragment is shown whether or not that other
     * page exists yet.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment hidden = getChildFragmentManager().findFragmentByTag(tag);
        if (hidden != null) {
            transaction.hide(hidden);
        }
        transaction.show(fragment);
        transaction.commit();
    }

    private Fragment findOrCreateFragment(String tag, Class<? extends Fragment> clazz) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor. The add is committed in its
                // own transaction, before showFragment commits the show.
                fragment = clazz.newInstance();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.page_content, fragment, tag);
                transaction.commit();
            } catch (IllegalAccessException | java.lang.InstantiationException i) {
                // the fragment could not be created; null is returned
            }
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_visitors, container, false);

        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        SegmentedGroup segmentedButton = toolbar.findViewById(R.id.segmented);
        // Only the start padding is set, relative to layout direction, so in right-to-left layouts
        // it lands on the right.
        ViewCompat.setPaddingRelative(segmentedButton,
                contentView.getResources().getDimensionPixelSize(R.dimen.base_16dp),
                0, 0, 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        initViews(contentView);

        segmentedGroup = contentView.findViewById(R.id.segmented);
        segmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Ignores toggle changes that arrive while isAdded() does not hold.
            if (!isAdded()) {
                return;
            }

            Fragment current;
            switch (checkedId) {
                case R.id.guests:
                    current = findOrCreateFragment("GuestsFragment", GuestsFragment.class);
                    showFragment(current, "HistoryFragment");
                    break;
                case R.id.history:
                    current = findOrCreateFragment("HistoryFragment", HistoryFragment.class);
                    showFragment(current, "GuestsFragment");
                    break;
            }
        });
        guestsButton = contentView.findViewById(R.id.guests);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With saved state this method checks no button, so no page is created here on restore.
        if (savedInstanceState == null) {
            guestsButton.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
