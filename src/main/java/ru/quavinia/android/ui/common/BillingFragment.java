package ru.quavinia.android.ui.common;

import com.android.billingclient.api.Purchase;

import ru.quavinia.android.firebase.AnalyticsUtils;

public abstract class BillingFragment extends ProgressFragment {

  /**
   * Single place where subclasses report a purchase to analytics.
   */
  protected void logPurchase(Purchase purchase) {
    AnalyticsUtils.trackPurchase(purchase);
  }

  /**
   * A purchase that BillingRepository reports as SUCCESS was approved by the server and consumed
   * in the store already; here it is only reported. Subclasses that finish on it override this.
   */
  public void handlePurchase(Purchase purchase) {
    logPurchase(purchase);
  }

  /**
   * The store consumption itself is done by BillingRepository once the server approved the
   * purchase, so the same product can be bought again; this reports it.
   */
  protected void consumePurchase(Purchase purchase) {
    logPurchase(purchase);
  }

  protected void showProgressDialog() {
    showProgress();
  }

  protected void hideProgressDialog() {
    dismissProgress();
  }

  protected void hideProgress() {
    dismissProgress();
  }

}
