/*
 * Holds the menu's LiveData. A settings reload runs each time refresh() is called and is delivered
 * wrapped in an Event. A stories source is keyed on its own trigger. A search status is derived
 * from stored user info. Neither trigger carries data; only setting a value restarts its
 * switchMap. getSearchStatus turns the repository's key/value rows into a pair of in-search flag
 * and place.
 */
package ru.quavinia.android.ui.menu;

import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;
import ru.quavinia.android.vo.UserInfo;

class MenuViewModel extends ViewModel {

    private LiveData<Event<Resource<Object>>> settingsEvents;
    private LiveData<Resource<List<Story>>> stories;

    /**
     * Its value is always null; switchMap still reacts to each setValue.
     */
    private MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
    private MutableLiveData<Object> storiesTrigger = new MutableLiveData<>();

    private UserInfoRepository userInfoRepository;
    private FirebaseRemoteConfig remoteConfig;

    MenuViewModel(SettingsRepository settingsRepository, UserInfoRepository userInfoRepository,
                  StoryRepository storyRepository, FirebaseRemoteConfig remoteConfig) {
        settingsEvents = Transformations.switchMap(refreshTrigger, (ignore) -> {
            return Transformations.map(settingsRepository.loadSettings(), (resource) -> {
                if (resource.status == Resource.Status.SUCCESS) {
                    userInfoRepository.saveInSearch(true);
                }
                return new Event(resource);
            });
        });

        this.userInfoRepository = userInfoRepository;
        settingsEvents = Transformations.switchMap(refreshTrigger, (ignore) -> {
            return Transformations.map(settingsRepository.loadSettings(), Event::new);
        });

        stories = Transformations.switchMap(storiesTrigger, ignore ->
                storyRepository.getStories(false));
        this.remoteConfig = remoteConfig;
    }

    public void refresh() {
        // setValue must be called on the main thread. Each call reloads settings while getEvents
        // has an active observer.
        refreshTrigger.setValue((Object) null);
    }

    public LiveData<Event<Resource<Object>>> getEvents() {
        return settingsEvents;
    }

    LiveData<Pair<Boolean, Integer>> getSearchStatus() {
        // Each call wraps the repository stream in a new LiveData, which subscribes while observed
        // and cancels when inactive.
        return LiveDataReactiveStreams.fromPublisher(userInfoRepository.getAllInfo()
                .map(data -> {
                    Boolean inSearch = null;
                    Integer place = null;
                    // If a key appears twice, the later row wins, and keys other than place and
                    // in_search are ignored. Example: rows place "12" and in_search "true" give
                    // Pair(true, 12); an empty place leaves null.
                    for (UserInfo info : data) {
                        switch (info.key) {
                            case "place":
                                if (!TextUtils.isEmpty(info.value)) {
                                    place = Integer.valueOf(info.value);
                                }
                                break;
                            case "in_search":
                                // Boolean.valueOf yields true only for "true" in any letter case;
                                // any other text, null included, gives false.
                                inSearch = Boolean.valueOf(info.value);
                                break;
                            default:
                        }
                    }

                    return Pair.create(inSearch, place);
                }));
    }
}
