/*
 * Holds the search screen's settings state. Each refresh() call pushes a value into searchTrigger,
 * and searchResult is derived from that trigger: it loads the settings, wraps every Resource in an
 * Event and, once a load succeeds, records in the user info repository that the user is in search.
 * getSearchSettings reads all stored user info and reduces it to an (in_search, place) pair.
 */
package ru.quavinia.android.ui.search;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.UserInfo;

class SearchViewModel extends ViewModel {
    private final MutableLiveData<Object> searchTrigger = new MutableLiveData<>();
    private final LiveData<Event<Resource<Object>>> searchResult;
    private UserInfoRepository userInfoRepository;

    SearchViewModel(@NonNull SettingsRepository settingsRepository,
                   @NonNull UserInfoRepository userInfoRepository) {
        searchResult = Transformations.switchMap(searchTrigger,
                trigger -> Transformations.map(settingsRepository.loadSettings(), r -> {
                    // Only a SUCCESS resource marks the user as in search; resources with any
                    // other status are still wrapped in an Event and passed on unchanged.
                    if (r.status == Resource.Status.SUCCESS) {
                        userInfoRepository.saveInSearch(true);
                    }
                    return new Event<>(r);
                }));
        this.userInfoRepository = userInfoRepository;
    }

    public void refresh() {
        // signals to reload data
        searchTrigger.setValue(null);
    }

    public LiveData<Event<Resource<Object>>> getSearchResult() {
        return searchResult;
    }

    LiveData<Pair<Boolean, Integer>> getSearchSettings() {
        // Each call builds a new LiveData from the repository publisher, so every caller observes
        // its own stream.
        return LiveDataReactiveStreams.fromPublisher(userInfoRepository.getAllInfo().map(list -> {
            Boolean inSearch = null;
            Integer place = null;
            // Keys other than place and in_search are ignored, and a missing key leaves its slot
            // null; an empty place also stays null. A non-numeric place makes Integer.valueOf
            // throw NumberFormatException. in_search is true only for the text "true", ignoring
            // case.
            for (UserInfo user : list) {
                switch (user.key) {
                    case "place":
                        if (!TextUtils.isEmpty(user.value)) {
                            place = Integer.valueOf(user.value);
                        }
                        break;
                    case "in_search":
                        inSearch = Boolean.valueOf(user.value);
                        break;
                }
            }
            return Pair.create(inSearch, place);
        }));
    }
}
