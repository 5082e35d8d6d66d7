package ru.quavinia.android.vo;

import com.android.billingclient.api.Purchase;

/**
 * Play purchase kept in the purchases table until the server has approved it.
 */
public class CachedPurchase {
    private final String sku;
    private final Purchase data;

    public CachedPurchase(String sku, Purchase data) {
        this.sku = sku;
        this.data = data;
    }

    public String getSku() {
        return sku;
    }

    public Purchase getData() {
        return data;
    }
}
