/*
 * Holds the navigation screen's state: a user-info stream that reloads on demand and a one-shot
 * review request. Each refresh pushes a value into the trigger, and switchMap then swaps in a
 * fresh repository query for the login read at that moment. Nothing is queried before the first
 * refresh.
 */
package ru.quavinia.android.ui.navigation;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Resource;

public class NavigationViewModel extends ViewModel {

    private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
    private final MutableLiveData<Event<Object>> reviewRequest = new MutableLiveData<>();
    private final LiveData<Resource<UserInfoResponse>> userInfo;

    public NavigationViewModel(@NonNull UserRepository userRepository, AppPreferences appPreferences) {
        userInfo = Transformations.switchMap(refreshTrigger, input -> userRepository.getUserInfo(appPreferences.getLogin()));
    }

    public void requestReview() {
        reviewRequest.setValue(new Event<>(new Object()));
    }

    public MutableLiveData<Event<Object>> getReviewRequest() {
        return reviewRequest;
    }

    public LiveData<Resource<UserInfoResponse>> getUserInfo() {
        return userInfo;
    }

    /**
     * Setting null still counts as a change, so each call restarts the query. setValue must be
     * called on the main thread.
     */
    public void refresh() {
        refreshTrigger.setValue(null);
    }
}
