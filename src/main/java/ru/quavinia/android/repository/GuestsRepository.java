/*
 * Builds a paged list of guests read from the database. A shared boundary callback loads more
 * pages from the network when the list runs out. getGuests returns a Listing that bundles the
 * paged LiveData, the network state, a retry action, a refresh action and the refresh state. Like
 * and favorite changes write straight to the DAO on the disk executor.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.paging.GuestsBoundaryCallback;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Guest;

public class GuestsRepository {

    // region Members

    private final AppExecutors executors;

    private GuestsBoundaryCallback boundaryCallback;

    private MyLoveDatabase database;

    private final MyLoveService service;

    // endregion

    // region Singleton

    public static GuestsRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new GuestsRepository(service, database, executors);
        }
        return instance;
    }

    public GuestsRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    private static GuestsRepository instance = null;

    // endregion

    // region Public API

    public Listing<Guest> getGuests() {

        DataSource.Factory<Integer, Guest> factory = database.getGuestsDao().getAllFactory();

        // The callback is created once and reused, so every listing from this repository shares
        // one network state and one request helper.
        if (boundaryCallback == null) {
            boundaryCallback = new GuestsBoundaryCallback(service, database, executors);
        }

        // we are using a mutable live data to trigger refresh requests which eventually calls
        // refresh method and gets a new live data. Each refresh request by the user becomes a newly
        // dispatched data in refreshTrigger
        MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
        // refreshState stays empty until the refresh action fires; each trigger calls refresh()
        // again and switches to the LiveData it returns.
        LiveData refreshState = Transformations.switchMap(refreshTrigger, ignored ->
                boundaryCallback.refresh());

        // Pages hold 50 rows; the boundary callback runs when the database rows run out.
        LivePagedListBuilder<Integer, Guest> builder = new LivePagedListBuilder<>(factory, 50);
        builder.setBoundaryCallback(boundaryCallback);
        LiveData<PagedList<Guest>> livePagedList = builder.build();

        return new Listing<>(
                livePagedList,
                boundaryCallback.getNetworkState(),
                () -> executors.networkIO().execute(() -> {
                    try {
                        // The retry waits two seconds on the network executor. If that wait is
                        // interrupted, the stack trace is printed and this retry is skipped.
                        Thread.sleep(2000);
                        boundaryCallback.getRequestHelper().retryAllFailed();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }),
                // Refresh method
                () -> refreshTrigger.setValue(null),
                refreshState);
    }

    public void setGuestLike(String messageId, boolean like) {
        executors.diskIO().execute(() -> {
            // The flag update runs on the disk executor, so the method returns before the row
            // changes.
            database.getGuestsDao().updateFlags(messageId, false, like);
        });
    }

    public void setGuestFavorite(String messageId, boolean favorite) {
        executors.diskIO().execute(() -> {
            database.getGuestsDao().updateFlags(messageId, favorite, false);
        });
    }

    // endregion
}
