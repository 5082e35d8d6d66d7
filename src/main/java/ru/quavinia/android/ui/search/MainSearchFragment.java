/*
 * Hosts two tabs in a segmented RadioGroup, each showing a child fragment built by the app theme,
 * and remembers the chosen tab in preferences. onCreate must fetch the theme and preferences
 * before onCreateView uses them. onCreateView installs the toolbar and the change listener, then
 * checks the saved tab; this fires the listener, which creates or reuses the matching child
 * fragment, swaps it into the content container and adjusts the group's padding.
 * refreshSearchResults lets the host ask a child that is a SearchFragment to reload its map.
 */
package ru.quavinia.android.ui.search;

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

import ru.quavinia.android.AppTheme;
import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

public class MainSearchFragment extends Fragment {

    private AppTheme appTheme;
    private AppPreferences preferences;

    private RadioGroup segmentGroup;
    private Fragment firstFragment;
    private Fragment secondFragment;

    /**
     * A SearchFragment child gets 16dp end padding and any other child 24dp start padding;
     * relative padding flips for right-to-left layouts.
     */
    private void updateSegmentPadding(Fragment fragment) {
        if (fragment instanceof SearchFragment) {
            ViewCompat.setPaddingRelative(segmentGroup, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);
        } else {
            ViewCompat.setPaddingRelative(segmentGroup, getResources().getDimensionPixelSize(R.dimen.base_24dp), 0, 0, 0);
        }
    }

    private void setupToolbar(View view) {
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The host must be an AppCompatActivity or the cast throws, and setSupportActionBar has to
        // run before getSupportActionBar can return this toolbar's bar.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_search, container, false);
        segmentGroup = view.findViewById(R.id.segmented);
        final CompoundButton rb1 = view.findViewById(R.id.first);
        final CompoundButton rb2 = view.findViewById(R.id.second);
        setupToolbar(view);
        rb1.setText(appTheme.getSearchTitle());
        rb2.setText(appTheme.getSympathyTitle());
        // The listener is set before the check below so that the initial selection also loads a
        // child fragment.
        segmentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            // Ignores changes while the fragment is not attached to an activity.
            if (activity == null || !isAdded()) return;
            // The selected tab is stored as 1 (first) or 2 (second)
            switch (checkedId) {
                case R.id.first:
                    // Each child is created once, and the same instance is reused on later
                    // switches between tabs.
                    if (firstFragment == null) {
                        firstFragment = appTheme.createSearchFragment();
                    }
                    ActivityUtils.replaceFragment(getChildFragmentManager(), R.id.content, firstFragment);
                    updateSegmentPadding(firstFragment);
                    preferences.setMainSearchTabSelection(1);
                    break;
                case R.id.second:
                    if (secondFragment == null) {
                        secondFragment = appTheme.createSympathyFragment();
                    }
                    ActivityUtils.replaceFragment(getChildFragmentManager(), R.id.content, secondFragment);
                    updateSegmentPadding(secondFragment);
                    preferences.setMainSearchTabSelection(2);
                    break;
            }
        });
        // Any stored value other than 1, such as 0, selects the second tab.
        if (preferences.getMainSearchTabSelection() == 1) {
            segmentGroup.check(R.id.first);
        } else {
            segmentGroup.check(R.id.second);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on options menu callbacks for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appTheme = Injection.getAppTheme();
        preferences = Injection.getAppPreferences();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every start, so coming back to this screen logs it again.
        AnalyticsUtils.logEvent("screen_view", Param.of("screen_name", "tab_search"));
    }

    public void refreshSearchResults() {
        // Only one child is reloaded: the first tab if it is a SearchFragment, otherwise the
        // second if it is one. Nothing happens before either tab has been shown.
        if (firstFragment != null && firstFragment instanceof SearchFragment) {
            ((SearchFragment) firstFragment).resetAndReloadMap();
        } else
        if (secondFragment != null && secondFragment instanceof SearchFragment) {
            ((SearchFragment) secondFragment).resetAndReloadMap();
        }
    }
}
