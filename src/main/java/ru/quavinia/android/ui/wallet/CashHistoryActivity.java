/*
 * Hosts the coin history list, adding CoinsHistoryFragment to a blank container the first time the
 * activity is created.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class CashHistoryActivity extends AppCompatActivity {

  /**
   * NEW_TASK lets this start from a context that is not an activity.
   */
  public static void start(Context context) {
    context.startActivity(
        new Intent(context, CashHistoryActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_blank);
    // Adding is skipped when a restored fragment is already present, which avoids a second copy
    // after rotation.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
    if (fragment == null) {
      fragment = CoinsHistoryFragment.newInstance();
      ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
    }
  }
}
