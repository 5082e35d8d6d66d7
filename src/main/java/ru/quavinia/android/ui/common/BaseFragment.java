package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

  /**
   * Both flags reach the toolbar insets only if they are set before the lifecycle call below runs.
   */
  private boolean showNavigationIcon = false;
  private boolean showRightInset = true;
  private SparseArray<SavedState> savedStates = new SparseArray<>();
  private int currentTab;

  @Override
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);
    // Insets are applied only when n() is a BaseActivity. Other hosts are left untouched.
    if (n() instanceof BaseActivity) {
      ((BaseActivity) n()).applyToolbarInsets(showNavigationIcon, showRightInset);
    }
  }

  @Override
  public void c(Bundle savedInstanceState) {
    super.c(savedInstanceState);
    // The keys must match those written in e() below.
    if (savedInstanceState != null) {
      savedStates = savedInstanceState.getSparseParcelableArray("saved_state_container");
      currentTab = savedInstanceState.getInt("saved_state_current_tab");
    }
  }

  @Override
  public void e(Bundle outState) {
    super.e(outState);
    outState.putSparseParcelableArray("saved_state_container", savedStates);
    outState.putInt("saved_state_current_tab", currentTab);
  }

  public void setShowNavigationIcon(boolean showNavigationIcon) {
    this.showNavigationIcon = showNavigationIcon;
  }

  public void setShowRightInset(boolean showRightInset) {
    this.showRightInset = showRightInset;
  }

}
