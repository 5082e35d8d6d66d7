/*
 * Holds the received-sympathies page stream and four action pipelines: accept, undo accept, reject
 * and undo reject. Each action method stores a user id in its own trigger. The matching result
 * stream is built from that trigger with a function that calls the repository for the id and
 * re-wraps the answer with the id as data. The list and all pipelines come from the one repository
 * passed to the constructor.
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
import ru.quavinia.android.vo.SympathyReceive;

class ReceivedSympathyViewModel extends ViewModel {

    /**
     * Fetched once in the constructor. Both pagedSympathies and refresh use it, so a refresh goes
     * through the same listing the fragment observes.
     */
    private final Listing<SympathyReceive> listing;
    private final LiveData<PagedList<SympathyReceive>> pagedSympathies;

    private final MutableLiveData<String> acceptTrigger = new MutableLiveData<>();
    private final LiveData<Resource<String>> acceptResult;

    private final MutableLiveData<String> undoAcceptTrigger = new MutableLiveData<>();
    private final LiveData<Resource<String>> undoAcceptResult;

    private final MutableLiveData<String> rejectTrigger = new MutableLiveData<>();
    private final LiveData<Resource<String>> rejectResult;

    private final MutableLiveData<String> undoRejectTrigger = new MutableLiveData<>();
    private final LiveData<Resource<String>> undoRejectResult;

    public ReceivedSympathyViewModel(SympathyRepository repository) {
        listing = repository.getReceivedSympathies();
        pagedSympathies = listing.getPagedList();

        // Accept calls setSympathyFlag with false, and undo accept calls it with true. Status and
        // message come from the repository while the data becomes the user id. For example, a
        // SUCCESS for "42" yields a Resource with status SUCCESS and data "42".
        acceptResult = Transformations.switchMap(acceptTrigger,
                userId -> Transformations.map(
                        repository.setSympathyFlag(userId, false),
                        input -> Resource.of(input.status, userId, input.message)
                ));

        undoAcceptResult = Transformations.switchMap(undoAcceptTrigger,
                userId -> Transformations.map(
                        repository.setSympathyFlag(userId, true),
                        input -> Resource.of(input.status, userId, input.message)
                ));

        // Reject and undo reject follow the same pattern through setSympathyMarked, with false and
        // true respectively.
        rejectResult = Transformations.switchMap(rejectTrigger,
                userId -> Transformations.map(
                        repository.setSympathyMarked(userId, false),
                        input -> Resource.of(input.status, userId, input.message)
                ));

        undoRejectResult = Transformations.switchMap(undoRejectTrigger,
                userId -> Transformations.map(
                        repository.setSympathyMarked(userId, true),
                        input -> Resource.of(input.status, userId, input.message)
                ));
    }

    public void accept(String userId) {
        acceptTrigger.setValue(userId);
    }

    public void undoAccept(String userId) {
        undoAcceptTrigger.setValue(userId);
    }

    public LiveData<Resource<String>> getAcceptResult() {
        return acceptResult;
    }

    public void reject(String userId) {
        rejectTrigger.setValue(userId);
    }

    public void undoReject(String userId) {
        undoRejectTrigger.setValue(userId);
    }

    public LiveData<Resource<String>> getRejectResult() {
        return rejectResult;
    }

    public LiveData<Resource<String>> getUndoAcceptResult() {
        return undoAcceptResult;
    }

    public LiveData<Resource<String>> getUndoRejectResult() {
        return undoRejectResult;
    }

    /**
     * Each PagedList from the listing is wrapped through Resource::success into the Resource type
     * that the fragment's showSympathies takes.
     */
    public LiveData<Resource<PagedList<SympathyReceive>>> getSympathies() {
        return Transformations.map(pagedSympathies, Resource::success);
    }

    /**
     * Calls the listing's refresh action. The fragment calls this on pull-to-refresh and after
     * every successful action.
     */
    public void refresh() {
        listing.getRefresh().call();
    }
}
