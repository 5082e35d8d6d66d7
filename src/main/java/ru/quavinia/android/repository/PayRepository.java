/*
 * Gives pay screens a remote-config flag and the sympathy payment data. The flag is read on each
 * call, and loadSympathy issues a new server request each time, with no local cache.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.Resource;

public class PayRepository {

    private static PayRepository instance;
    private MyLoveService service;
    private FirebaseRemoteConfig remoteConfig;

    private PayRepository(MyLoveService service, FirebaseRemoteConfig remoteConfig) {
        this.service = service;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Created once; later calls ignore their arguments.
     */
    public static PayRepository getInstance(MyLoveService service, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new PayRepository(service, remoteConfig);
        }
        return instance;
    }

    public boolean isShortPriceTest() {
        return remoteConfig.getBoolean("ab_test_short_price");
    }

    /**
     * Returns the same flag as isShortPriceTest, read again on each call.
     */
    public boolean shouldTrimPrice() {
        return isShortPriceTest();
    }

    public LiveData<Resource<PaySympathy>> loadSympathy() {
        return new NetworkResource<PaySympathy>() {

            @Override
            protected LiveData<CommandResponse<PaySympathy>> createCall() {
                return service.getPaySympathy();
            }

        }.getAsLiveData();
    }

}
