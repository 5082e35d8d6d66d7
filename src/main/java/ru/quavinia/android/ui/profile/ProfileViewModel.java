/*
 * Turns three input streams into repository calls and exposes the results as LiveData. loginInput
 * and sympathyInput each drive setSympathyFlagExtended with different flag arguments. refresh
 * reloads settings and, on success, records that the user is in search, while
 * getPlaceAndSearchStatus maps stored UserInfo rows to a place and an in-search flag. Because
 * switchMap is used, results flow only while something observes the matching getter, and a new
 * input drops the previous request's LiveData.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.UserInfo;

class ProfileViewModel extends ViewModel {
    private final MutableLiveData<String> loginInput = new MutableLiveData<>();
    private final LiveData<Resource<Object>> loginResult;

    private final MutableLiveData<String> sympathyInput = new MutableLiveData<>();
    private final LiveData<Resource<Object>> sympathyResult;

    private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
    private final LiveData<Event<Resource<Object>>> settingsResult;
    private AppPreferences preferences;
    private final LiveData<String> preferenceValue;

    public ProfileViewModel(SympathyRepository sympathyRepository,
                            SettingsRepository settingsRepository,
                            UserInfoRepository userInfoRepository,
                            AppPreferences preferences) {
        loginResult = Transformations.switchMap(loginInput, input -> {
            return sympathyRepository.setSympathyFlagExtended(input, false, false);
        });
        sympathyResult = Transformations.switchMap(sympathyInput, input -> {
            return sympathyRepository.setSympathyFlagExtended(input, true, false);
        });
        // Every refresh call starts a fresh loadSettings, and each result it emits is wrapped in
        // an Event.
        settingsResult = Transformations.switchMap(refreshTrigger, input -> {
            return Transformations.map(settingsRepository.loadSettings(), result -> {
                // saveInSearch runs inside the mapping, so it happens only when the settings
                // result is observed and reaches SUCCESS.
                if (result.status == Resource.Status.SUCCESS) {
                    userInfoRepository.saveInSearch(true);
                }
                return new Event<>(result);
            });
        });
        this.userInfoRepository = userInfoRepository;
        preferenceValue = preferences.getNameLiveData();
        this.preferences = preferences;
    }

    public void setSympathyInput(String input) {
        sympathyInput.setValue(input);
    }

    public void setLoginInput(String input) {
        loginInput.setValue(input);
    }

    public void refresh() {
        // setValue(null) still notifies the switchMap, so a null value is enough to start a
        // reload.
        refreshTrigger.setValue(null);
    }

    public void savePreference(String push) {
        preferences.setName(push);
    }

    public LiveData<Resource<Object>> getSympathyResult() {
        return sympathyResult;
    }

    public LiveData<Event<Resource<Object>>> getSettingsResult() {
        return settingsResult;
    }

    public LiveData<String> getPreferenceValue() {
        return preferenceValue;
    }

    /**
     * Each call builds a new LiveData that subscribes to the repository publisher anew. The Pair
     * holds (inSearch, place); either part stays null when its key is missing, and a later row
     * with the same key overwrites an earlier one.
     */
    LiveData<Pair<Boolean, Integer>> getPlaceAndSearchStatus() {
        return LiveDataReactiveStreams.fromPublisher(userInfoRepository.getAllInfo()
                .map((infoList) -> {
                    Integer testPlace = null;
                    Boolean inSearch = null;

                    for (UserInfo info : infoList) {
                        switch (info.key) {
                            case "place": {
                                // An empty place leaves the value null. Any other text is parsed
                                // as a decimal integer.
                                if (!TextUtils.isEmpty(info.value))
                                    testPlace = Integer.valueOf(info.value); break;
                            }
                            case "in_search": inSearch = Boolean.valueOf(info.value); break;
                        }
                    }
                   return Pair.create(inSearch, testPlace);
                }));
    }

    public LiveData<Resource<Object>> getLoginResult() {
        return loginResult;
    }
    private UserInfoRepository userInfoRepository;
}
