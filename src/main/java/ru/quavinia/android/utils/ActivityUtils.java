/*
 * Static helpers that set system UI flags on a view and commit fragment add and replace
 * transactions.
 */
package ru.quavinia.android.utils;

import android.os.Build;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.log.LogUtils;

public class ActivityUtils {

  /**
   * Adds the immersive flag only on API 19 and later, where the constant exists; older versions
   * get the same layout and hide flags without it.
   */
  public static void setImmersiveMode(@NonNull View view) {
    if (android.os.Build.VERSION.SDK_INT >= 19) {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE);
    } else {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  /**
   * Lets content lay out behind the status bar without hiding any system bar.
   */
  public static void setStableFullscreen(@NonNull View view) {
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  }

  /**
   * Plain commit, which throws if the activity state is already saved; only replaceFragmentWithTag
   * recovers from that.
   */
  public static void replaceFragment(@NonNull FragmentManager fragmentManager, @IdRes int viewId, @NonNull Fragment fragment) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.replace(viewId, fragment);
    ft.commit();
  }

  public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager, @IdRes int viewId, @NonNull Fragment fragment) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.add(viewId, fragment);
    ft.commit();
  }

  public static void replaceFragmentWithoutTag(@NonNull FragmentManager fragmentManager, int viewId, @NonNull Fragment fragment) {
    // Passes a null tag, so the fragment cannot be found by tag later.
    replaceFragmentWithTag(fragmentManager, viewId, fragment, null);
  }

  /**
   * Fades in the replacement. If commit throws, the exception is logged and the same replace is
   * rebuilt on a new transaction that is committed with state loss allowed, so this change can be
   * lost if the activity is later restored.
   */
  public static void replaceFragmentWithTag(FragmentManager fragmentManager, int viewId, Fragment fragment, String tag) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    ft.replace(viewId, fragment, tag);
    try {
      ft.commit();
    } catch (Exception ex) {
      LogUtils.logException(ex, "error", "replace fragment " + fragment);
      FragmentTransaction retry = fragmentManager.beginTransaction();
      retry.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      retry.replace(viewId, fragment, tag);
      retry.commitAllowingStateLoss();
    }
  }
}
