/*
 * Keeps one shared instance holding a service reference. The first getInstance call fixes the
 * service; any later call returns that same instance and ignores its argument.
 */
package ru.quavinia.android.repository;

import ru.quavinia.android.api.MyLoveService;

public class CometRepository {

    // region Members

    private MyLoveService service;

    // endregion

    // region Singleton

    public static CometRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new CometRepository(service);
        }
        return instance;
    }

    private CometRepository(MyLoveService service) {
        this.service = service;
    }

    private static CometRepository instance = null;

    // endregion
}
