/*
 * Pages the guest list from the API into the database for a Paging list, keyed by timestamps. The
 * first load sends no timestamp. Later loads read the stored Page row for Guest and send its next
 * key, parsed as a Long. A non-empty page stores its guests plus a Page row whose next key is the
 * server's last timestamp, and refresh replaces all guests and rewrites that row. Database work
 * runs on the disk executor inside a transaction, and an exception there is logged to Crashlytics
 * before the load is reported as failed.
 */
package ru.quavinia.android.repository.paging;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.paging.PagingRequestHelper;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Guests;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.utils.PagingRequestHelperExt;
import ru.quavinia.android.vo.Guest;
import ru.quavinia.android.vo.Page;

public class GuestsBoundaryCallback extends PagedList.BoundaryCallback<Guest> {

    private final MyLoveService service;
    private final MyLoveDatabase database;
    private final AppExecutors executors;
    private final PagingRequestHelperExt requestHelper;
    private final LiveData<NetworkState> networkState;
    /**
     * Holds the last timestamp taken from the latest page. It is written on the disk thread by
     * loads and reset to null when refresh starts.
     */
    private Long lastTimestamp;

    public GuestsBoundaryCallback(
        MyLoveService service,
        MyLoveDatabase database,
        AppExecutors executors
    ) {
        this.service = service;
        this.database = database;
        this.executors = executors;
        this.requestHelper = new PagingRequestHelperExt(executors.networkIO());
        this.networkState = requestHelper.getNetworkState();
    }

    @Override
    public void onZeroItemsLoaded() {
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, (callback) ->
            loadGuests(null, callback));
    }

    @Override
    public void onItemAtEndLoaded(@NonNull Guest itemAtEnd) {
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, (callback) ->
            executors.diskIO()
                .execute(() -> {
                    Page page = database.getPagesDao().getPage(Guest.class.getName());
                    // The next key was stored with String.valueOf of a Long, so it parses back
                    // unchanged, for example 12345 becomes 12345L. With no Page row the timestamp
                    // is null and the first page is requested again.
                    Long timestamp = page != null && page.getNextKey() != null
                        ? Long.valueOf(page.getNextKey())
                        : null;
                    loadGuests(timestamp, callback);
                }));
    }

    private void loadGuests(final Long timestamp, final PagingRequestHelper.Request.Callback callback) {
        service.getGuests(timestamp, null)
            .enqueue(new Callback<CommandResponse<Guests>>() {

                @Override
                public void onFailure(Call<CommandResponse<Guests>> call, Throwable t) {
                    callback.recordFailure(t);
                }

                @Override
                public void onResponse(Call<CommandResponse<Guests>> call, Response<CommandResponse<Guests>> response) {
                    // A failed HTTP status, a missing body and a missing item are all treated as a
                    // failed load.
                    if (!response.isSuccessful() || response.body() == null || response.body().getItem() == null) {
                        callback.recordFailure(new Throwable());
                        return;
                    }

                    final Guests guests = response.body().getItem();
                    executors.diskIO()
                        .execute(() ->
                            database.runInTransaction(() -> {
                                try {
                                    database.getGuestsDao().insertAll(guests.getItems());

                                    // An empty page writes no Page row, so the old next key stays
                                    // and the next end-of-list load sends the same timestamp
                                    // again.
                                    if (guests.getItems().size() > 0) {
                                        lastTimestamp = guests.getLastTimestamp();
                                        database
                                            .getPagesDao()
                                            .insert(new Page(Guest.class.getName(),
                                                null,
                                                lastTimestamp == null ? null : String.valueOf(lastTimestamp)));
                                    }
                                    // Success is recorded inside the transaction, after both
                                    // writes.
                                    callback.recordSuccess();
                                } catch (Exception e) {
                                    // A load made without a timestamp is logged as -1.
                                    Crashlytics.setLong("lastTms", timestamp != null ? timestamp : -1L);
                                    Crashlytics.logException(e);
                                    callback.recordFailure(e);
                                }
                            }));
                }
            });
    }

    @MainThread
    public LiveData<NetworkState> refresh() {
        MutableLiveData<NetworkState> liveData = new MutableLiveData();
        liveData.setValue(NetworkState.RUNNING);
        // Cleared before the request so that nothing from the previous list is kept.
        lastTimestamp = null;
        service.getGuests((Long) null, (String) null)
            .enqueue(new Callback<CommandResponse<Guests>>() {

                @Override
                public void onFailure(Call<CommandResponse<Guests>> call, Throwable t) {
                    liveData.setValue(NetworkState.failed(t.getMessage()));
                }

                @Override
                public void onResponse(Call<CommandResponse<Guests>> call, Response<CommandResponse<Guests>> response) {
                    if (!response.isSuccessful() || response.body() == null || response.body().getItem() == null) {
                        liveData.postValue(NetworkState.failed(null));
                        return;
                    }

                    final Guests guests = response.body().getItem();
                    executors.diskIO()
                        .execute(() ->
                            database.runInTransaction(() -> {
                                try {
                                    // Unlike a paging load, refresh writes the Page row even for
                                    // an empty reply. The next key therefore becomes this reply's
                                    // last timestamp, or null.
                                    database.getGuestsDao().replaceAll(guests.getItems());
                                    lastTimestamp = guests.getLastTimestamp();
                                    database
                                        .getPagesDao()
                                        .insert(new Page(Guest.class.getName(),
                                            null,
                                            lastTimestamp == null ? null : String.valueOf(lastTimestamp)));
                                    liveData.postValue(NetworkState.SUCCESS);
                                } catch (Exception e) {
                                    // -2 in the same key marks a failure in refresh, as distinct
                                    // from a paging load.
                                    Crashlytics.setLong("lastTms", -2L);
                                    Crashlytics.logException(e);
                                    liveData.postValue(NetworkState.failed(null));
                                }
                            }));
                }
            });
        return liveData;
    }

    /**
     * Returns the helper typed as the base PagingRequestHelper.
     */
    public PagingRequestHelper getRequestHelper() {
        return requestHelper;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }
}
