/*
 * Supplies the sent-sympathies page stream and a cancel pipeline. cancel stores a user id in
 * cancelTrigger, and cancelResult is built from that trigger by calling setSympathyFlagExtended
 * for the id. The answer is re-wrapped with the id as data, and refresh reloads through the same
 * listing that supplies the pages.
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
import ru.quavinia.android.vo.SympathySent;

public class SentSympathyViewModel extends ViewModel {

    private final Listing<SympathySent> listing;
    private final LiveData<PagedList<SympathySent>> pagedSympathies;

    private final MutableLiveData<String> cancelTrigger = new MutableLiveData<>();
    private final LiveData<Resource<String>> cancelResult;

    SentSympathyViewModel(SympathyRepository repository) {
        listing = repository.getSentSympathies();
        pagedSympathies = listing.getPagedList();

        // Passes true and Boolean.valueOf(false) for each cancel, keeping the repository's status
        // and message. For example, an ERROR for id "7" keeps its message and carries data "7".
        cancelResult = Transformations.switchMap(cancelTrigger,
                userId -> Transformations.map(
                        repository.setSympathyFlagExtended(userId, true, Boolean.valueOf(false)),
                        input -> Resource.of(input.status, userId, input.message)
                ));
    }

    public void cancel(String userId) {
        cancelTrigger.setValue(userId);
    }

    public LiveData<Resource<String>> getCancelResult() {
        return cancelResult;
    }

    public LiveData<Resource<PagedList<SympathySent>>> getSympathies() {
        return Transformations.map(pagedSympathies, Resource::success);
    }

    public void refresh() {
        listing.getRefresh().call();
    }
}
