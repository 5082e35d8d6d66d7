package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.PaymentMethod;

/**
 * Data access for the payment_methods table, keyed by page url.
 */
public interface PaymentMethodsDao {

    void insertAll(List<PaymentMethod> methods);

    LiveData<List<PaymentMethod>> loadAll();

    void deleteAll();

    /**
     * Same as deleteAll.
     */
    default void clear() {
        deleteAll();
    }
}
