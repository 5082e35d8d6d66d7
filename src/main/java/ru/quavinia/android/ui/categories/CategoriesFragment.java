/*
 * Shows a toolbar with a two-segment switch that swaps a child fragment between favorite users and
 * blocked users. onCreateView sets up the toolbar, registers the segment listener and then checks
 * the favorites segment. Checking that segment fires the listener, which loads the first child
 * fragment.
 */
package ru.quavinia.android.ui.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

/**
 * Contains saved users grouped
 */
public class CategoriesFragment extends GalleryFragment {

    /**
     * Requires the host to be an AppCompatActivity, or the cast fails. Once the toolbar becomes
     * the support action bar, getSupportActionBar returns it for the two calls that follow.
     */
    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        SegmentedGroup segments = toolbar.findViewById(R.id.segmented);
        // Adds end padding of the base_72dp dimension to the segment group; start, top and bottom
        // padding are zero.
        ViewCompat.setPaddingRelative(
                segments,
                0,
                0,
                rootView.getResources().getDimensionPixelSize(R.dimen.base_72dp),
                0
        );
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_categories, container, false);
        setupToolbar(rootView);
        initViews(rootView);

        RadioGroup segmented = rootView.findViewById(R.id.segmented);
        // Each selection creates a new child fragment and replaces whatever is in page_content;
        // any other id returns without replacing.
        segmented.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentManager fm;
            NavigationFragment fragment;

            switch (checkedId) {
                case R.id.blocked:
                    fm = getChildFragmentManager();
                    fragment = new UserBlockedFragment();
                    break;
                case R.id.favorites:
                    fm = getChildFragmentManager();
                    fragment = new UserFavoritesFragment();
                    break;
                default:
                    return;
            }
            ActivityUtils.replaceFragmentWithoutTag(fm, R.id.page_content, fragment);
        });
        // Must come after the listener is registered: checking fires it, which puts
        // UserFavoritesFragment in place on first display.
        segmented.check(R.id.favorites);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }
}
