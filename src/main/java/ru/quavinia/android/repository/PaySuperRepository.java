/*
 * Exposes the server's pay-super data as an RxJava Single, handing each request straight to the
 * service held by one lazily created shared instance.
 */
package ru.quavinia.android.repository;

import io.reactivex.Single;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.PaySuper;

public class PaySuperRepository {

    //region Singleton
    private static PaySuperRepository instance;

    private MyLoveService service;

    /**
     * Only the service from the first call is stored; later calls return that same instance and
     * ignore their argument.
     */
    public static PaySuperRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new PaySuperRepository(service);
        }
        return instance;
    }

    public PaySuperRepository(MyLoveService service) {
        this.service = service;
    }
    //endregion

    public Single<CommandResponse<PaySuper>> getPaySuper() {
        return service.getPaySuper();
    }
}
