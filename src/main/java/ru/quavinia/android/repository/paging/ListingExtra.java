/*
 * Extends Listing with one more LiveData of any type E, named extra. The constructor passes it
 * through unchanged alongside the paged list, network state, retry, refresh and refresh state.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.NetworkState;

public class ListingExtra<T, E> extends Listing<T> {

    private final LiveData<E> extra;

    public ListingExtra(
        LiveData<PagedList<T>> pagedList,
        LiveData<NetworkState> networkState,
        Callback retry,
        Callback refresh,
        LiveData<NetworkState> refreshState,
        LiveData<E> extra
    ) {
        super(pagedList, networkState, retry, refresh, refreshState);
        this.extra = extra;
    }

    public LiveData<E> getExtra() {
        return extra;
    }
}
