/*
 * Hosts the coin purchase screen. It is a blank container activity that adds BuyCoinsFragment on
 * first creation and closes on back.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class CashActivity extends CometActivity {

  /**
   * REORDER_TO_FRONT brings an existing instance to the top of the task instead of stacking a new
   * one.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, CashActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
  }

  public static void start(Context context) {
    context.startActivity(createIntent(context));
  }

  public static void start(Fragment fragment) {
    fragment.startActivity(createIntent(fragment.getContext()));
  }

  /**
   * finish runs after the default handling, so the activity closes even when the default handling
   * only pops a fragment.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_blank);
    // After recreation the fragment manager restores the fragment itself, so a new one is added
    // only on first creation.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
    if (fragment == null) {
      fragment = BuyCoinsFragment.newInstance();
      ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
    }
  }
}
