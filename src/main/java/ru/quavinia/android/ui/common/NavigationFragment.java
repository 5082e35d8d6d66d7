package ru.quavinia.android.ui.common;

import android.content.Context;
import android.os.Bundle;

public abstract class NavigationFragment extends ProgressFragment {

    private NavigationListener listener;

    @Override
    public void a(Context context) {
        super.a(context);
        // If n() is not a NavigationListener, the cast failure is swallowed and listener stays
        // null. Every callback below is then skipped.
        try {
            listener = (NavigationListener) n();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void fa() {
        super.fa();
        if (listener != null) {
            listener.onFragmentAttached(this);
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        g(true);
    }

    public void selectTab(int tab) {
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    public void da() {
        super.da();
        // Cleared here so no reference to the listener is kept after da().
        listener = null;
    }
}
