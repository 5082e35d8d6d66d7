/*
 * Holds the paged mutual sympathy list from SympathyRepository and turns logins into mark
 * requests. Setting a login on one of two inputs makes switchMap call setSympathyMarked with false
 * or with true. The result is emitted again with the login as its data. refresh() reruns the
 * listing's refresh callback.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathyMutual;

/**
 * Модель просмотра взаимных симпатий
 */
class MutualSympathyViewModel extends ViewModel {

    /**
     * Входные данные запроса
     */
    private final MutableLiveData<String> queryInput = new MutableLiveData<>();
    /**
     * Результат запроса
     */
    private final LiveData<Resource<String>> mutualResult;
    /**
     * Листинация симпатий
     */
    private final Listing<SympathyMutual> listing;
    /**
     * Страничкие симпатии
     */
    private final LiveData<PagedList<SympathyMutual>> pagedSympathies;

    /**
     * результат
     */
    private final LiveData<Resource<String>> rejectResult;

    /**
     * Входные данные отклонения
     */
    private final MutableLiveData<String> rejectInput = new MutableLiveData<>();

    /**
     * Признак обновления
     */
    private final MutableLiveData<Boolean> refreshTrigger = new MutableLiveData<>();

    /**
     * Конструктор
     * @param repository
     */
    MutualSympathyViewModel(SympathyRepository repository) {
        listing = repository.getMutualSympathies();
        pagedSympathies = listing.getPagedList();

        // switchMap starts a request only while mutualResult is observed, and a new login drops
        // updates from the previous request. For example, loadMutualSympathy("user1") calls
        // setSympathyMarked("user1", false), and each status of that request is emitted as a
        // Resource whose data is "user1" and whose message comes from the request.
        mutualResult = Transformations.switchMap(queryInput, (query) -> {
            return Transformations.map(repository.setSympathyMarked(query, false), (request) -> {
                return Resource.of(request.status, query, request.message);
            });
        });

        // Same mapping as mutualResult, but the login is marked with true.
        rejectResult = Transformations.switchMap(rejectInput, (query) -> {
           return Transformations.map(repository.setSympathyMarked(query, true), (request) ->
                   Resource.of(request.status, query, request.message));
        });
    }

    /**
     * Отвергнуть симпатию
     * @param login
     */
    public void rejectSympathy(String login) {
        // setValue must be called on the main thread.
        rejectInput.setValue(login);
    }

    /**
     * Отправит симпатию
     * @param login
     */
    public void loadMutualSympathy(String login) {
        queryInput.setValue(login);
    }

    /**
     * Взаимный результат
     */
    public LiveData<Resource<String>> getMutualResult() {
        return mutualResult;
    }

    /**
     * Сиаичные симатии
     */
    public LiveData<Resource<PagedList<SympathyMutual>>> getPagedSympathies() {
        // Each PagedList is wrapped as a success Resource, so this source never reports LOADING or
        // ERROR; each call returns a new LiveData.
        return Transformations.map(pagedSympathies, Resource::success);
    }

    /**
     * Результат
     */
    public LiveData<Resource<String>> getRejectResult() {
        return rejectResult;
    }

    /**
     * Обновление
     */
    public void refresh() {
        // Calls the listing's refresh callback directly, without going through refreshTrigger.
        listing.getRefresh().call();
    }

    /**
     * Установить обновление
     */
    public void setRefreshPending() {
        refreshTrigger.setValue(true);
    }
}
