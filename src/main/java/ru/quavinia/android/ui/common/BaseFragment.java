/*
 * Fragment base that, when hosted by a BaseActivity, pads the toolbar title according to two
 * flags. It also carries a sparse array of saved states and a current tab index through
 * instance-state saves.
 */
package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

  /**
   * The setters below take effect only if called before onActivityCreated, where the flags are
   * read. The defaults are no navigation icon and a right inset.
   */
  private boolean showNavigationIcon = false;
  private boolean showRightInset = true;
  /**
   * Replaced by the restored array in onCreate whenever saved state exists.
   */
  private SparseArray<SavedState> savedStates = new SparseArray<>();
  private int currentTab;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Insets are applied only when getActivity() is a BaseActivity. Other hosts are left untouched.
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).applyToolbarInsets(showNavigationIcon, showRightInset);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The keys must match those written in onSaveInstanceState() below.
    if (savedInstanceState != null) {
      savedStates = savedInstanceState.getSparseParcelableArray("saved_state_container");
      currentTab = savedInstanceState.getInt("saved_state_current_tab");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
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
