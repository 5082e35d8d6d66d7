package ru.quavinia.android.database;

import com.android.billingclient.api.Purchase;

import java.util.List;

import ru.quavinia.android.vo.CachedPurchase;

/**
 * Play purchases kept locally (purchases table) until they are handled.
 */
public interface PurchaseDao {

    List<CachedPurchase> getAll();

    void insert(CachedPurchase purchase);

    /**
     * Each purchase is stored under its first SKU.
     */
    default void insertPurchases(Purchase... purchases) {
        for (Purchase purchase : purchases) {
            insert(new CachedPurchase(purchase.getSkus().get(0), purchase));
        }
    }

    void removePurchase(Purchase purchase);
}
