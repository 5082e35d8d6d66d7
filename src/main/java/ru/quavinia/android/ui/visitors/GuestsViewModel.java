/*
 * Exposes the guests listing from GuestsRepository as LiveData streams. Each value set on
 * refreshTrigger makes the repository build a new Listing. pagedList, networkState and
 * refreshState are derived from the listing stream through Transformations. refresh and retry act
 * only on the current listing and do nothing when none exists.
 */
package ru.quavinia.android.ui.visitors;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.GuestsRepository;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Guest;

class GuestsViewModel extends ViewModel {

	private final GuestsRepository repository;

	/**
	 * Only the act of setting a value matters; the value itself is ignored, so null is used.
	 */
	private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
	private final LiveData<Listing<Guest>> listing;
	private final LiveData<PagedList<Guest>> pagedList;
	private final LiveData<NetworkState> networkState;
	private final LiveData<NetworkState> refreshState;

	public GuestsViewModel(GuestsRepository repository) {

		// Each trigger value calls repository.getGuests for a whole new Listing.
		this.listing = Transformations.map(refreshTrigger, input -> repository.getGuests());

		this.pagedList = Transformations.switchMap(listing, Listing::getPagedList);

		this.networkState = Transformations.switchMap(listing, Listing::getNetworkState);

		this.refreshState = Transformations.switchMap(listing, Listing::getRefreshState);

		this.repository = repository;
	}

	public void setBlocked(Guest guest, boolean shouldBlock) {
		// The new blocked flag goes to the repository's setGuestLike under the guest's login.
		repository.setGuestLike(guest.getLogin(), shouldBlock);
	}

	public void setFavorite(Guest guest, boolean shouldFav) {
		repository.setGuestFavorite(guest.getLogin(), shouldFav);
	}

	public LiveData<PagedList<Guest>> getPagedList() {
		return pagedList;
	}

	public LiveData<NetworkState> getRefreshState() {
		return refreshState;
	}

	public LiveData<NetworkState> getNetworkState() {
		return networkState;
	}

	void invalidate() {
		// Replaces the listing entirely, unlike refresh, which asks the current listing to reload.
		refreshTrigger.setValue(null);
	}

	void refresh() {
		Listing<Guest> curListing = listing.getValue();
		// Null means no listing has been produced yet, so the call is skipped.
		if ( curListing != null ) {
			curListing.getRefresh()
					.call();
		}
	}

	public void retry() {
		Listing<Guest> curListing = listing.getValue();
		if ( curListing != null ) {
			curListing.getRetry()
					.call();
		}
	}
}
