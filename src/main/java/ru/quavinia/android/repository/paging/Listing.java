package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.NetworkState;

/**
 * What a repository hands to the UI for a paged list: the list, its paging and refresh states, and
 * the actions that retry failed loads and refresh the whole list.
 */
public class Listing<T> {

    public interface Callback {
        void call();
    }

    private final LiveData<PagedList<T>> pagedList;
    private final LiveData<NetworkState> networkState;
    private final Callback retry;
    private final Callback refresh;
    private final LiveData<NetworkState> refreshState;

    /**
     * A list without states and without retry, refreshed by the given action.
     */
    public Listing(LiveData<PagedList<T>> pagedList, Callback refresh) {
        this(pagedList, null, null, refresh, null);
    }

    public Listing(
        LiveData<PagedList<T>> pagedList,
        LiveData<NetworkState> networkState,
        Callback retry,
        Callback refresh,
        LiveData<NetworkState> refreshState
    ) {
        this.pagedList = pagedList;
        this.networkState = networkState;
        this.retry = retry;
        this.refresh = refresh;
        this.refreshState = refreshState;
    }

    public LiveData<PagedList<T>> getPagedList() {
        return pagedList;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public LiveData<NetworkState> getRefreshState() {
        return refreshState;
    }

    public Callback getRetry() {
        return retry;
    }

    public Callback getRefresh() {
        return refresh;
    }

    public Callback retry() {
        return retry;
    }

    public Callback refresh() {
        return refresh;
    }
}
