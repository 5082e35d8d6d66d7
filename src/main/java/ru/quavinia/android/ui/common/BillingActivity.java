/*
 * Passes activity results with request code 10001 on to the fragment in the R.id.content
 * container, after the default handling. Results with other codes, or with no fragment in that
 * container, are not forwarded.
 */
package ru.quavinia.android.ui.common;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.twentyfouropen.android.R;

public abstract class BillingActivity extends BaseActivity {

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 10001) {
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
      if (fragment != null) {
        fragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }
}
