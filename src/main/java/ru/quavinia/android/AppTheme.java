/*
 * Supplies the title string resources and new fragments for the search and sympathy pages; the
 * shared instance is always an AppThemeImpl, so Java dispatch makes any override in that subclass
 * what callers get.
 */
package ru.quavinia.android;

import androidx.fragment.app.Fragment;

import ru.quavinia.android.ui.search.SearchFragment;
import ru.quavinia.android.ui.sympathy.SympathyFragment;
import ru.twentyfouropen.android.R;

public class AppTheme {
    private static AppTheme instance;

    public static AppTheme getInstance() {
        if (instance == null) {
            instance = new AppThemeImpl();
        }
        return instance;
    }

    public int getSearchTitle() {
        return R.string.search_title;
    }

    /**
     * Each call returns a new fragment instance, here through the fragment's factory method and
     * for sympathy through its constructor.
     */
    public Fragment createSearchFragment() {
        return SearchFragment.newInstance();
    }

    public int getSympathyTitle() {
        return R.string.page_sympathy;
    }

    public Fragment createSympathyFragment() {
        return new SympathyFragment();
    }
}
