/*
 * Forwards login requests to the service in two forms: an Rx Single carrying an Auth result, and a
 * LiveData response with a typed LoginError. One instance is shared through getInstance.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.Response;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.vo.Auth;
import ru.quavinia.android.vo.Login;

public class LoginRepository {

    // region Members

    private MyLoveService service;

    // endregion

    // region Singleton

    public static LoginRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new LoginRepository(service);
        }
        return instance;
    }

    /**
     * The constructor is public, so getInstance is not the only way to build one.
     */
    public LoginRepository(MyLoveService service) {
        this.service = service;
    }

    private static LoginRepository instance = null;

    // endregion

    // region Command

    public Single<CommandResponse<Auth>> login(String email, String password) {
        // The email and password are passed unchanged to loginByAuthKey.
        return service.loginByAuthKey(email, password);
    }

    public LiveData<Response<Login, LoginError>> loginLive(String email, String password) {
        // This form reports failure as a LoginError inside Response instead of as an Rx error.
        return service.login(email, password);
    }

    // endregion
}
