/*
 * Room DAO for pay-cash variants, which callers read as an RxJava Flowable and replace wholesale
 * through replaceVariants.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.PayCash;

public abstract class PayCashVariantsDao {
    public abstract void deleteAll();

    public abstract Flowable<List<PayCash.Variant>> getVariants();

    abstract void insert(List<PayCash.Variant> list);

    /**
     * Deleting first means variants missing from the new list do not remain.
     */
    public void replaceVariants(List<PayCash.Variant> variants) {
        deleteAll();
        insert(variants);
    }
}
