/*
 * Hosts PurchaseFragment for a given path and lets the fragment consume back presses before the
 * activity closes.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class PurchaseActivity extends AppCompatActivity
    implements PurchaseFragment.OnBackPressedListener {

  private PurchaseFragment purchaseFragment;

  /**
   * The path travels as the "arg_path" extra and is handed to the fragment on first creation.
   */
  public static void start(Context context, String path) {
    final Intent intent = new Intent(context, PurchaseActivity.class)
        .putExtra("arg_path", path);
    context.startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // When the fragment reports that it handled the press, the activity stays open.
    if (purchaseFragment.handleBackPress()) return;
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_blank);
    // Reads any restored fragment first, so the field that onBackPressed uses points at the live
    // instance after recreation.
    purchaseFragment = (PurchaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    if (purchaseFragment == null) {
      purchaseFragment = PurchaseFragment.newInstance(getIntent().getStringExtra("arg_path"));
      ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, purchaseFragment);
    }
  }
}
