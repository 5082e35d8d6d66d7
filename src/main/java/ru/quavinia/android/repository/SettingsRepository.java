/*
 * Wraps the service's settings requests. Loading goes through NetworkResource and returns
 * LiveData, while the update, email-notify and privacy calls return RxJava Singles straight from
 * the service, so callers must handle both styles.
 */
package ru.quavinia.android.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.Privacy;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SettingsNotifyEmail;

public class SettingsRepository {

    //region Singleton
    private static SettingsRepository instance;

    private MyLoveService service;

    /**
     * The service from the first call is stored; later arguments are ignored.
     */
    public static SettingsRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new SettingsRepository(service);
        }
        return instance;
    }

    public SettingsRepository(MyLoveService service) {
        this.service = service;
    }
    //endregion

    public LiveData<Resource<Object>> loadSettings() {
        // Loading is done by the enableUserInSearch request, whose CommandResponse NetworkResource
        // turns into a Resource.
        return new NetworkResource<Object>() {
            @NonNull
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.enableUserInSearch();
            }
        }.getAsLiveData();
    }

    public Single<EmptyResponse> updateSettings(boolean allowMailsOnLike, boolean pause) {
        // Both flags go in one privacy-settings request, so each update sends the full pair rather
        // than a single changed value.
        return service.setPrivacySettings(allowMailsOnLike, pause);
    }

    public Single<CommandResponse<SettingsNotifyEmail>> getEmailNotifySettings() {
        return service.getNotifyEmailSettings();
    }

    /**
     * получить настройки приватности для данного пользователя
     * @return объект Privacy
     */
    public Single<CommandResponse<Privacy>> getPrivacySettings() {
        return service.getPrivacySettings();
    }
}
