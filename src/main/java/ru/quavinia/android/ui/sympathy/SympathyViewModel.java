/*
 * Holds the inputs and outputs of the sympathy users screen: the user list for the current search
 * parameters, plus requests for pages, refreshes and photos. Each input MutableLiveData is mapped
 * with Transformations.switchMap onto a repository call. The three request streams are merged into
 * one MediatorLiveData that wraps each result in an Event, so a single observer sees the outcome
 * of whichever request last produced a value.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

/**
 * Sympathy users view model.
 */
@SuppressWarnings("Anonymous2MethodRef")
class SympathyViewModel extends ViewModel {

    // input fields

    private final MutableLiveData<String> searchParams =
            new MutableLiveData<>();
    private final MutableLiveData<String> userIdInput =
            new MutableLiveData<>();
    private final MutableLiveData<String> photosInput =
            new MutableLiveData<>();
    private final MutableLiveData<String> pageInput =
            new MutableLiveData<>();
    private final MutableLiveData<String> refreshInput =
            new MutableLiveData<>();

    // output fields

    private final LiveData<Resource<Paging<SympathyUserAndPhotos>>> usersData;
    private final LiveData<SympathyUserAndPhotos> selectedUserData;

    /**
     * Merges the photo, page and refresh request results; each new value, including loading
     * states, is posted as a fresh Event.
     */
    private final MediatorLiveData<Event<Resource<Object>>> events;

    /**
     * Initialize view model.
     *
     * @param repo - sympathy users and search settings repository.
     */
    SympathyViewModel(SympathyRepository repo) {
        // Each new parameter string replaces the user list source with repo.getUsers for that
        // string.
        usersData = Transformations.switchMap(searchParams, (String input) -> (repo.getUsers(input)));
        selectedUserData = Transformations.switchMap(userIdInput, repo::getUser);
        events = new MediatorLiveData<>();
        LiveData<Resource<Object>> pushPhoto =
                Transformations.switchMap(photosInput, (String input) ->
                repo.requestPhotos(input, false, true));
        // Page and refresh requests call the same repo.requestData; only the boolean differs,
        // false here and true for a refresh.
        LiveData<Resource<Object>> pushParams =
                Transformations.switchMap(pageInput, (String input) ->
                repo.requestData(input, false));
        LiveData<Resource<Object>> pushRefreshParams =
                Transformations.switchMap(refreshInput, (String input) ->
                repo.requestData(input, true));
        // Each merged source forwards its value unchanged inside a new Event.
        events.addSource(pushPhoto, value -> events.setValue(new Event<>(value)));
        events.addSource(pushParams, value -> events.setValue(new Event<>(value)));
        events.addSource(pushRefreshParams, value -> events.setValue(new Event<>(value)));
    }

    /**
     * Start request new data params.
     * @param data new params
     */
    void requestRefresh(String data) {
        refreshInput.setValue(data);
    }

    /**
     * Start request page.
     * @param data request params
     */
    void requestPage(String data) {
        pageInput.setValue(data);
    }

    /**
     * Get request result event.
     * @return - request result event
     */
    MediatorLiveData<Event<Resource<Object>>> getEvents() {
        return events;
    }

    /**
     * Request user photos.
     * @param data request params
     */
    void requestPhotos(String data) {
        photosInput.setValue(data);
    }

    /**
     * Get sympathy users list.
     *
     * @return sympathy users list
     */
    public LiveData<Resource<Paging<SympathyUserAndPhotos>>> getUsers() {
        return usersData;
    }

    void setSearchParams(String json) {
        searchParams.setValue(json);
    }

    void clearSearchParams() {
        // Setting null still runs the switchMap, so repo.getUsers is called with null.
        searchParams.setValue(null);
    }
}
