/*
 * Base activity that installs a layout with a toolbar, an up button that finishes the activity, a
 * custom title view and a progress bar hidden on every onStart. setTitle writes to the custom
 * title view, so it works only after onCreate has found that view. applyToolbarInsets pads the
 * title so it clears the toolbar's buttons.
 */
package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import ru.twentyfouropen.android.R;

/**
 * Базовый класс для активити с Toolbar-ом и прогрессбарчиком
 */
public abstract class BaseActivity extends AppCompatActivity {

  private TextView titleView;

  private ProgressBar progressBar;

  /**
   * An override must still provide views with the ids toolbar, progress and toolbar_title, since
   * onCreate looks them up by those ids.
   */
  protected int getLayoutResId() {
    return R.layout.activity_with_toolbar;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    progressBar = findViewById(R.id.progress);
    titleView = findViewById(R.id.toolbar_title);
    // getTitleText is called during onCreate, so a subclass must have its data ready by then.
    setTitle(getTitleText());
  }

  @Override
  protected void onStart() {
    super.onStart();
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  protected abstract String getTitleText();

  @Override
  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  /**
   * Раздвинуть текстовый заголовок, чтобы не перекрываться с кнопками меню
   */
  public void applyToolbarInsets(boolean showDashboard, boolean showQuoteMenu) {
    // With both flags on, the title gets base_56dp start padding and base_72dp end padding. With
    // both off, it gets 0 and base_16dp.
    int dashboardWidth = showDashboard ? getResources().getDimensionPixelSize(R.dimen.base_56dp) : 0;
    int quoteWidth = getResources().getDimensionPixelSize(showQuoteMenu ? R.dimen.base_72dp : R.dimen.base_16dp);
    ViewCompat.setPaddingRelative(titleView, dashboardWidth, 0, quoteWidth, 0);
  }

}
