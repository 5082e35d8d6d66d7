/*
 * Serves payment data in two styles. Cash variants use RxJava: they come straight from the
 * service, or are observed from the database after saveVariants stamps and replaces them. Payment
 * methods use NetworkBoundResource, which always refetches, replaces the table, then reports the
 * stored rows.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.PayCashMethods;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Resource;

public class PayCashRepository {

    private static PayCashRepository instance;
    private MyLoveService service;
    private MyLoveDatabase database;
    private AppPreferences preferences;
    private AppExecutors executors;

    public PayCashRepository(MyLoveService service, MyLoveDatabase database, AppPreferences preferences, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.preferences = preferences;
        this.executors = executors;
    }

    /**
     * Created on the first call; later calls return the same instance and ignore their arguments.
     */
    public static PayCashRepository getInstance(MyLoveService service, MyLoveDatabase database, AppPreferences preferences, AppExecutors executors) {
        if (instance == null) {
            instance = new PayCashRepository(service, database, preferences, executors);
        }
        return instance;
    }

    public Single<CommandResponse<PayCash>> loadVariants() {
        return service.getPayCash();
    }

    public void saveVariants(List<PayCash.Variant> variants) {
        // The work runs on the io scheduler and the call returns at once; nothing signals
        // completion to the caller.
        Single.create((SingleOnSubscribe<Object>) emitter -> {
            // All variants share one Date set five minutes ahead: 5 * 60 * 1000 = 300000 ms after
            // the current time.
            Date currentDate = new Date(System.currentTimeMillis() + (5 * 60 * 1000));

            for (PayCash.Variant variant : variants) {
                variant.setDate(currentDate);
            }

            // Replacement happens after stamping, so the stored rows carry the new date.
            database.getPayCashVariantsDao().replaceVariants(variants);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Reads from the same DAO that saveVariants writes to.
     */
    public Flowable<List<PayCash.Variant>> observeVariants() {
        return database.getPayCashVariantsDao().getVariants();
    }

    public LiveData<Resource<List<PaymentMethod>>> loadPaymentMethods() {
        return new NetworkBoundResource<List<PaymentMethod>, PayCashMethods>(executors) {
            @Override
            protected LiveData<CommandResponse<PayCashMethods>> createCall() {
                return service.getPayCashMethods();
            }

            @Override
            protected boolean shouldFetch(List<PaymentMethod> data) {
                return true;
            }

            @Override
            protected void saveCallResult(PayCashMethods item) {
                // Delete and insert share a transaction, so the method list is replaced as a
                // whole.
                database.runInTransaction(() -> {
                    database.getPaymentMethodsDao().deleteAll();
                    database.getPaymentMethodsDao().insertAll(item.getMethods());
                });
            }

            @Override
            protected LiveData<List<PaymentMethod>> loadFromDb() {
               return database.getPaymentMethodsDao().loadAll();
            }
        }.getAsLiveData();
    }


}
