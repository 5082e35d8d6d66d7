package ru.quavinia.android.ui.common;

/**
 * Receives NavigationFragment callbacks, but only when that fragment's getActivity() implements
 * this interface.
 */
public interface NavigationListener {

    void onFragmentAttached(NavigationFragment fragment);

    void onTabSelected(int tab);
}
