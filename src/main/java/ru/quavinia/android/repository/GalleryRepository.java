/*
 * Serves the global photo gallery from the local database and refreshes it from the server.
 * getGallery builds a NetworkBoundResource from four hooks: the remote call, the fetch decision,
 * the save step and the database query. Single-photo adds and removals go straight to the database
 * on the disk executor.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.Resource;

public class GalleryRepository {

    // region Members

    private final AppExecutors executors;

    private final MyLoveDatabase database;

    private MyLoveService service;

    // endregion

    // region Singleton

    public static GalleryRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new GalleryRepository(service, database, executors);
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can create instances apart from the shared one that
     * getInstance returns.
     */
    public GalleryRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    private static GalleryRepository instance = null;

    // endregion

    // region Public API

    public LiveData<Resource<List<GlobalGallery.PhotoGallery>>> getGallery() {
        return new NetworkBoundResource<List<GlobalGallery.PhotoGallery>, GlobalGallery>(executors) {
            @Override
            protected LiveData<CommandResponse<GlobalGallery>> createCall() {
                // All three query arguments are null, so the gallery is requested without those
                // parameters.
                return service.getGlobalGallery(null, null, null);
            }

            @Override
            protected boolean shouldFetch(List<GlobalGallery.PhotoGallery> data) {
                // Returning true means a network request is made every time, even when cached rows
                // exist.
                return true;
            }

            @Override
            protected void saveCallResult(GlobalGallery item) {
                // The delete and the insert run in one transaction, so the table is fully replaced
                // by the server's photos and no half-cleared state is committed.
                database.runInTransaction(() -> {
                    database.getGlobalGalleryDao().deleteAll();
                    database.getGlobalGalleryDao().insertAll(item.getPhotos());
                });
            }

            @Override
            protected LiveData<List<GlobalGallery.PhotoGallery>> loadFromDb() {
                return database.getGlobalGalleryDao().getAll();
            }
        }.getAsLiveData();
    }

    public void removePhoto(Long id) {
        // The delete runs on the disk executor, off the caller's thread; the method returns before
        // it completes.
        executors.diskIO().execute(() -> database.getGlobalGalleryDao().deleteById(id));
    }

    public void addPhoto(GlobalGallery.PhotoGallery photo) {
        // The insert is queued on the same disk executor as removePhoto.
        executors.diskIO().execute(() -> database.getGlobalGalleryDao().insert(photo));
    }

    // endregion
}
