/*
 * Coordinates sympathy actions and lists between the server and the local sympathy table. Actions
 * such as paying, accepting or rejecting go through NetworkBoundResource with no cached read and a
 * forced fetch, and on success they write a status number for the target login through updateUser.
 * The received, sent and mutual lists are paged straight from the server through data-source
 * factories, while getUsers pages users into the database and getUser reads one back. Settings are
 * read through NetworkResource and saved by mapping the raw response by hand.
 */
package ru.quavinia.android.repository;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;

import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.database.SympathyDao;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.repository.paging.MutualSympathyDataSource;
import ru.quavinia.android.repository.paging.MutualSympathyDataSourceFactory;
import ru.quavinia.android.repository.paging.ReceiveSympathyDataSource;
import ru.quavinia.android.repository.paging.ReceiveSympathyDataSourceFactory;
import ru.quavinia.android.repository.paging.SentSympathyDataSource;
import ru.quavinia.android.repository.paging.SentSympathyDataSourceFactory;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SimpleResult;
import ru.quavinia.android.vo.SympathyMutual;
import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyReceive;
import ru.quavinia.android.vo.SympathySent;
import ru.quavinia.android.vo.SympathySettings;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.quavinia.android.vo.SympathyUsers;

public class SympathyRepository {

    //region Singleton
    private static SympathyRepository instance;

    private MyLoveService service;
    private MyLoveDatabase database;
    private AppExecutors executors;

    /**
     * The service, database and executors from the first call are kept; later arguments are
     * ignored.
     */
    public static SympathyRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new SympathyRepository(service, database, executors);
        }
        return instance;
    }

    public SympathyRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }
    //endregion

    public LiveData<Resource<Object>> updateSympathyStatus(long invoiceId, String userLogin) {
        // shouldFetch always returns true and loadFromDb gives an empty LiveData, so the request
        // always runs and the Resource carries only its outcome; the database write is a side
        // effect of success.
        return new NetworkBoundResource<Object, Object>(executors) {
            @Override
            protected boolean shouldFetch(@Nullable Object data) {
                return true;
            }

            @NonNull
            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.empty();
            }

            @Override
            protected void saveCallResult(@NonNull Object item) {
                // A successful payment sets the user keyed by userLogin to status 1, the same
                // value sendSympathy writes.
                database.getSympathyDao().updateUser(userLogin, 1);
            }

            @NonNull
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.paySympathyInvoice(invoiceId);
            }
        }.getAsLiveData();
    }

    /**
     * Pay info for the login comes straight from the server through NetworkResource, and nothing
     * is stored.
     */
    public LiveData<Resource<Invoice>> getInvoice(String login) {
        return new NetworkResource<Invoice>() {
            @Override
            protected LiveData<CommandResponse<Invoice>> createCall() {
                return service.getPayInfo(login);
            }
        }.getAsLiveData();
    }

    public LiveData<Resource<Object>> sendSympathy(String login, long invoiceId, String signedData, String signature) {
        // Works like updateSympathyStatus, but the payment goes to the Android pay request with
        // the signed data and its signature, and the response is typed as SimpleResult.
        return new NetworkBoundResource<Object, SimpleResult>(executors) {
            @Override
            protected void saveCallResult(@NonNull SimpleResult item) {
                database.getSympathyDao().updateUser(login, 1);
            }

            @NonNull
            @Override
            protected LiveData<CommandResponse<SimpleResult>> createCall() {
                return service.androidPaySympathyInvoice(invoiceId, signedData, signature);
            }

            @NonNull
            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.empty();
            }

            @Override
            protected boolean shouldFetch(@Nullable Object data) {
                return true;
            }
        }.getAsLiveData();
    }

    public LiveData<Resource<Object>> setSympathyFlag(String targetLogin, boolean flag) {
        return new NetworkBoundResource<Object, Object>(executors){
            @NonNull
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.acceptSympathy(targetLogin, flag);
            }

            @NonNull
            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.empty();
            }

            @Override
            protected void saveCallResult(@NonNull Object item) {
                // The stored status depends on flag: true stores 0 and false stores 1, so
                // setSympathyFlag(login, false) leaves that user at 1.
                database.getSympathyDao().updateUser(targetLogin, flag ? 0 : 1);
            }

            @Override
            protected boolean shouldFetch(@Nullable Object data) {
                return true;
            }
        }.getAsLiveData();
    }

    public LiveData<Resource<Object>> setSympathyFlagExtended(String targetLogin, boolean flag, Boolean reaccept) {
        return new NetworkBoundResource<Object, Object>(executors){
            @NonNull
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                // Uses the same local update as setSympathyFlag, but the request is sendSympathy
                // and also passes reaccept, which may be null because it is a boxed Boolean.
                return service.sendSympathy(targetLogin, flag, reaccept);
            }

            @NonNull
            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.empty();
            }

            @Override
            protected void saveCallResult(@NonNull Object item) {
                database.getSympathyDao().updateUser(targetLogin, flag ? 0 : 1);
            }

            @Override
            protected boolean shouldFetch(@Nullable Object data) {
                return true;
            }
        }.getAsLiveData();
    }

    /**
     * сохранить настройки симпатий
     */
    public LiveData<Resource<Object>> saveSettings(SympathySettings settings) {
        // Skips NetworkResource: the raw service response is mapped by hand, so the lambda
        // produces only an error or a success Resource.
        return Transformations.map(service.setSympathySettings(
                settings.getAgeFrom(),
                settings.getAgeTo(),
                settings.getCountryId(),
                settings.getRegionId(),
                settings.getCityId(),
                settings.getMetroId(),
                settings.getGoal(),
                settings.getTarget()
        ), input -> {
            if(input.getError() != null) {
                // Any error becomes a Resource error with the server's message, no data and code
                // 0; success carries no data either.
                return Resource.errorWithMessage(input.getError().getMessage(), null, 0);
            }
            return Resource.success(null);
        });
    }

    public Listing<SympathyMutual> getMutualSympathies() {
        // The factory is given the network executor for its page loads.
        MutualSympathyDataSourceFactory sourceFactory = new MutualSympathyDataSourceFactory(service, executors.networkIO());

        // Pages hold 20 items and are keyed by String.
        LivePagedListBuilder<String, SympathyMutual> builder = new LivePagedListBuilder<>(sourceFactory, 20);

        return new Listing<>(builder.build(),
                () -> {
                    MutualSympathyDataSource source = sourceFactory.getSourceLiveData().getValue();
                    if(source != null) source.invalidate();
                });
    }

    public LiveData<SympathyUserAndPhotos> getUser(String login) {
        // Reads from the database only and makes no network request, so it shows whatever getUsers
        // last stored.
        return database.getSympathyDao().loadUser(login);
    }

    public LiveData<Resource<Object>> setSympathyMarked(String targetLogin, boolean flag) {
        return new NetworkBoundResource<Object, Object>(executors){
            @NonNull
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                // Marking is sent as rejectSympathy, and true is always passed as its third
                // argument.
                return service.rejectSympathy(targetLogin, flag, true);
            }

            @NonNull
            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.empty();
            }

            @Override
            protected void saveCallResult(@NonNull Object item) {
                // flag true stores 0 and false stores 2, unlike setSympathyFlag, which stores 1
                // for false.
                database.getSympathyDao().updateUser(targetLogin, flag ? 0 : 2);
            }

            @Override
            protected boolean shouldFetch(@Nullable Object data) {
                return true;
            }
        }.getAsLiveData();
    }

    /**
     * Sends a sympathy to the user, as setSympathyFlagExtended.
     */
    public LiveData<Resource<Object>> requestPhotos(String targetLogin, boolean flag, Boolean reaccept) {
        return setSympathyFlagExtended(targetLogin, flag, reaccept);
    }

    /**
     * Rejects the user, or with flag set cancels the rejection, as setSympathyMarked.
     */
    public LiveData<Resource<Object>> requestData(String targetLogin, boolean flag) {
        return setSympathyMarked(targetLogin, flag);
    }

    public Listing<SympathyReceive> getReceivedSympathies() {
        // Built the same way as getMutualSympathies: page size 20 and a refresh that invalidates
        // the current source.
        ReceiveSympathyDataSourceFactory sourceFactory = new ReceiveSympathyDataSourceFactory(service, executors.networkIO());

        LivePagedListBuilder<String, SympathyReceive> builder = new LivePagedListBuilder<>(sourceFactory, 20);

        return new Listing<>(builder.build(),
                () -> {
                    ReceiveSympathyDataSource source = sourceFactory.getSourceLiveData().getValue();
                    if(source != null) source.invalidate();
                });
    }

    public LiveData<Resource<Paging<SympathyUserAndPhotos>>> getUsers(final String cursor) {
        return new NetworkBoundResource<Paging<SympathyUserAndPhotos>, SympathyUsers>(executors) {
            // These fields belong to this one anonymous resource and are set only in
            // saveCallResult; loadFromDb reads them on each table emission, so any emission before
            // a save reports no next page and a null cursor.
            private boolean hasNext = false;
            private String nextCursor = null;

            @NonNull
            @Override
            protected LiveData<CommandResponse<SympathyUsers>> createCall() {
                return service.getSympathyUsers(cursor);
            }

            @Override
            protected void saveCallResult(@NonNull SympathyUsers items) {
                database.runInTransaction(() -> {
                    hasNext = items.hasNext();
                    nextCursor = items.getNextCursor();

                    SympathyDao dao = database.getSympathyDao();
                    // A null cursor marks the first page, so the table is cleared and a fresh list
                    // keeps no users from an earlier load; later pages append.
                    if(cursor == null)
                        dao.deleteUsers();

                    dao.insertUsers(items.getUsers());

                    for(SympathyUser u: items.getUsers()) {
                        List<SympathyPhoto> photos = u.getPhotos();
                        // Users with null photos are still stored; only their photo insert is
                        // skipped, and a warning goes to ServerLogger.
                        if(photos != null) {
                            for(SympathyPhoto photo: photos) {
                                // Each photo is given its owner's login as its path before insert,
                                // so stored photos carry their owner's login.
                                photo.setPath(u.getLogin());
                            }
                            dao.insertPhotos(photos);
                        } else ServerLogger.log(Log.WARN, "SympathyRepository", String.format(
                                "sympathy Response: users[\"%s\"].photos == null",
                                u.getLogin()));
                    }
                });
            }

            @Override
            protected boolean shouldFetch(@Nullable Paging<SympathyUserAndPhotos> data) {
                // Always fetches, so each page request goes to the server even when the table
                // already holds users.
                return true;
            }

            @NonNull
            @Override
            protected LiveData<Paging<SympathyUserAndPhotos>> loadFromDb() {
                // Each emission of the DAO's user list is wrapped with the current hasNext and
                // nextCursor values.
                return Transformations.map(
                        database.getSympathyDao().loadUsers(),
                        input -> new Paging<>(
                                input, hasNext, nextCursor
                        ));
            }
        }.getAsLiveData();
    }

    public Listing<SympathySent> getSentSympathies() {
        // Built the same way as getMutualSympathies: page size 20 and a refresh that invalidates
        // the current source.
        SentSympathyDataSourceFactory sourceFactory = new SentSympathyDataSourceFactory(service, executors.networkIO());

        LivePagedListBuilder<String, SympathySent> builder = new LivePagedListBuilder<>(sourceFactory, 20);

        return new Listing<>(builder.build(),
                () -> {
                    SentSympathyDataSource source = sourceFactory.getSourceLiveData().getValue();
                    if(source != null) source.invalidate();
                });
    }

    /**
     * получить настройки симпатий для данного пользователя
     * @return объект SympathySettings
     */
    public LiveData<Resource<SympathySettings>> getSettings() {
        // Fetched through NetworkResource and returned as a Resource, with no local caching.
        return new NetworkResource<SympathySettings>() {
            @Override
            protected LiveData<CommandResponse<SympathySettings>> createCall() {
                return service.getSympathySettings();
            }
        }.getAsLiveData();
    }
}
