/*
 * Fetches another user's info by id from the server and exposes it as Resource LiveData through
 * NetworkResource; nothing is cached locally.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.vo.Resource;

public class UserRepository {

    //region Singleton
    private static UserRepository instance;

    private MyLoveService service;

    /**
     * Only the service from the first call is kept; later calls return the same instance.
     */
    public static UserRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new UserRepository(service);
        }
        return instance;
    }

    public UserRepository(MyLoveService service) {
        this.service = service;
    }
    //endregion

    /**
     * получить информацию о человеке по id
     * @param userId id
     * @return информация о пользователе
     */
    public LiveData<Resource<UserInfoResponse>> getUserInfo(String userId) {
        // Each call builds a new NetworkResource, so each call makes its own request.
        return new NetworkResource<UserInfoResponse>() {
            @Override
            protected LiveData<CommandResponse<UserInfoResponse>> createCall() {
                return service.getUserInfo(userId);
            }
        }.getAsLiveData();
    }
}
