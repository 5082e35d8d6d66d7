/*
 * Feeds a paged contact list for one folder type from the API into the database, as a Paging
 * boundary callback. The first load requests a page with no cursor. Each later end-of-list load
 * reads this type's stored Page row to get the next cursor. Every fetched page writes its contacts
 * plus a new Page row holding the server's next cursor. PagingRequestHelperExt runs at most one
 * request of each type at a time and exposes its status as networkState, whereas refresh fetches
 * the first page outside the helper and reports through its own LiveData.
 */
package ru.quavinia.android.repository.paging;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.paging.PagingRequestHelper;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.Contacts;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.utils.PagingRequestHelperExt;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Page;

public class ContactsBoundaryCallback extends PagedList.BoundaryCallback<ContactAndLastMessage> {

    /**
     * Sent as the page size with every contact list request, including refresh.
     */
    private static final Integer PAGE_SIZE = 50;

    /**
     * Names the folder being fetched and is also the extra key under which this type's Page row is
     * stored and looked up.
     */
    private final String fragmentType;

    private final MyLoveService service;
    private final MyLoveDatabase database;
    private AppExecutors executors;
    private final PagingRequestHelperExt requestHelper;
    private final LiveData<NetworkState> networkState;

    public ContactsBoundaryCallback(
            String fragmentType,
            MyLoveService service,
            MyLoveDatabase database,
            AppExecutors executors
    ) {
        this.fragmentType = fragmentType;
        this.service = service;
        this.database = database;
        this.executors = executors;
        // Requests started through the helper run on the network IO executor.
        this.requestHelper = new PagingRequestHelperExt(executors.networkIO());
        this.networkState = requestHelper.getNetworkState();
    }

    @Override
    public void onZeroItemsLoaded() {
        // If an INITIAL request is already running, this call is dropped.
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, (callback) ->
                loadPage(fragmentType, null, callback));
    }

    @Override
    public void onItemAtEndLoaded(@NonNull ContactAndLastMessage itemAtEnd) {
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, callback ->
                executors.diskIO().execute(() -> {
                    Page page = database.getPagesDao().getPageByNameAndExtra(Contact.class.getName(), fragmentType);
                    // A stored page without a cursor was the last one: there is nothing more to load.
                    if (page != null && page.getNextKey() == null) {
                        callback.recordSuccess();
                        return;
                    }
                    // After the check above, the cursor is null only when no Page row exists, and
                    // in that case the first page is requested again.
                    String cursor = page != null && page.getNextKey() != null ? page.getNextKey() : null;
                    loadPage(fragmentType, cursor, callback);
                }));
    }

    private void loadPage(
            final String fragmentType,
            final String cursor,
            final PagingRequestHelper.Request.Callback callback
    ) {
        service.getContactList(
                fragmentType,
                cursor,
                PAGE_SIZE,
                "all")
                .enqueue(new Callback<CommandResponse<Contacts>>() {

                    @Override
                    public void onResponse(Call<CommandResponse<Contacts>> call, Response<CommandResponse<Contacts>> response) {
                        // Recording a failure lets the helper report the error and allows a retry
                        // of this request type.
                        if (!response.isSuccessful()) {
                            callback.recordFailure(new Throwable());
                            return;
                        }
                        if (response.body() == null || response.body().getItem() == null) {
                            callback.recordFailure(new Throwable());
                            return;
                        }
                        Contacts contacts = response.body().getItem();
                        List<Contact> items = contacts != null ? contacts.getItems() : Collections.emptyList();
                        // The database writes move to the disk executor because Retrofit on
                        // Android delivers this callback on the main thread.
                        executors.diskIO()
                                .execute(() -> {
                                    database.getContactsDao().insertContactsToFolder(items, fragmentType);
                                    // A null next cursor in this row marks the last page, and
                                    // onItemAtEndLoaded stops there.
                                    database
                                            .getPagesDao()
                                            .insert(new Page(Contact.class.getName(), null, contacts.getNextCursor(), fragmentType));
                                    // Success is recorded only after the rows are written, so the
                                    // helper frees this request type once the data is stored.
                                    callback.recordSuccess();
                                });
                    }

                    @Override
                    public void onFailure(Call<CommandResponse<Contacts>> call, Throwable t) {
                        callback.recordFailure(t);
                    }
                });
    }

    /**
     * Wipes all contacts and contact pages, not just this type's, and then stores the first page.
     */
    @MainThread
    public LiveData<NetworkState> refresh(final String fragmentType) {
        MutableLiveData<NetworkState> liveData = new MutableLiveData();
        // setValue is allowed here because the method is marked @MainThread.
        liveData.setValue(NetworkState.RUNNING);
        service.getContactList(fragmentType, null, PAGE_SIZE, "all")
                .enqueue(new Callback<CommandResponse<Contacts>>() {

                    @Override
                    public void onResponse(Call<CommandResponse<Contacts>> call, Response<CommandResponse<Contacts>> response) {
                        if (!response.isSuccessful()) {
                            // postValue makes the update safe from any thread.
                            liveData.postValue(NetworkState.failed(null));
                            return;
                        }

                        if (response.body() == null || response.body().getItem() == null) {
                            liveData.postValue(NetworkState.failed(null));
                            return;
                        }
                        Contacts contacts = response.body().getItem();
                        List<Contact> items = contacts != null ? response.body().getItem().getItems() : Collections.emptyList();
                        executors.diskIO()
                                .execute(() -> {
                                    // The clear and the insert share one transaction, so observers
                                    // never see the emptied tables on their own.
                                    database.runInTransaction(() -> {
                                        database.getContactsDao().clearAll();
                                        database.getPagesDao().delete(Contact.class.getName());
                                        database.getContactsDao().insertContactsToFolder(items, fragmentType);
                                        database
                                                .getPagesDao()
                                                .insert(new Page(Contact.class.getName(), null, contacts.getNextCursor(), fragmentType));
                                    });
                                    liveData.postValue(NetworkState.SUCCESS);
                                });
                    }

                    @Override
                    public void onFailure(Call<CommandResponse<Contacts>> call, Throwable t) {
                        // setValue is used here, which relies on Retrofit calling onFailure on the
                        // main thread.
                        liveData.setValue(NetworkState.failed(t.getMessage()));
                    }
                });
        return liveData;
    }

    public PagingRequestHelperExt getRequestHelper() {
        return requestHelper;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }
}
