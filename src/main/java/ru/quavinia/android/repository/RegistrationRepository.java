package ru.quavinia.android.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.Response;
import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.Registration;
import ru.quavinia.android.vo.Resource;

/**
 * Singleton around registration calls. The service passed on the first getInstance call is the one
 * used for the whole process.
 */
public class RegistrationRepository {

    //region Singleton
    private static RegistrationRepository instance;

    private MyLoveService service;

    /**
     * Later calls return the existing instance and ignore the service passed in.
     */
    public static RegistrationRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new RegistrationRepository(service);
        }
        return instance;
    }

    private RegistrationRepository(MyLoveService service) {
        this.service = service;
    }
    //endregion

    /**
     * получить анкету для заполнения после регистрации
     * @return анкета
     */
    public LiveData<Resource<RegConfirmation>> getRegConfirmation() {
        return new NetworkResource<RegConfirmation>() {
            @NonNull
            @Override
            protected LiveData<CommandResponse<RegConfirmation>> createCall() {
                return service.getRegConfirmationForm();
            }
        }.getAsLiveData();
    }

    /**
     * Зарегистрироваться по логину/паролю
     * @param login логин
     * @param userToken токен пользователя
     * @param password пароль
     * @return в случае ошибки - объект RegistrationError
     */
    public LiveData<Response<Registration, RegistrationError>> register(String login, String userToken, String password) {
        // The service takes the token before the login, so the argument order here differs from
        // this method's signature. Keep both in step when editing.
        return service.registerQuick(userToken, login, password);
    }

    /**
     * Зарегистрироваться через OAuth
     * @param userId id пользователя
     * @param userToken токен пользователя
     * @param email почта
     * @param fbAuthToken токен фейсбука
     * @param vkAuthToken токен ВКонтакте
     */
    public LiveData<Response<Object, Object>> registerWithOAuth(String userId, String userToken, String email, String fbAuthToken, String vkAuthToken) {
        // The service expects (userId, email, userToken, vk, fb), which is not the order of this
        // method's parameters. Swapping the two OAuth tokens would send each token under the other
        // provider's slot.
        return service.registerOauth(userId, email, userToken, vkAuthToken, fbAuthToken);
    }

    /**
     * заполнить анкету после регистрации
     * @param login логин
     * @param birthday дата рождения
     * @param userToken токен пользователя
     * @return сообщение об успехе или ошибке
     */
    public LiveData<Resource<Object>> sendRegConfirmation(String login, CalendarDate birthday, long userToken) {
        return new NetworkResource<Object>() {
            @NonNull
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                // The last form argument is always null here, so this method never fills it.
                return service.setRegistrationConfirmationForm(
                        login,
                        birthday,
                        userToken,
                        null
                );
            }
        }.getAsLiveData();
    }
}
