package ru.quavinia.android.ui.common;

import android.content.Context;
import android.os.Bundle;

public abstract class NavigationFragment extends ProgressFragment {

    private NavigationListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If getActivity() is not a NavigationListener, the cast failure is swallowed and listener stays
        // null. Every callback below is then skipped.
        try {
            listener = (NavigationListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onFragmentAttached(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void selectTab(int tab) {
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so no reference to the listener is kept after onDetach().
        listener = null;
    }
}
