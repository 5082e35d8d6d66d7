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

}
