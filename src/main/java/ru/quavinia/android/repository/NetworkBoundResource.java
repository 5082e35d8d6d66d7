/*
 * Drives a LiveData of Resource through a database-then-network cycle. The constructor starts at
 * loading(null), waits for the first database value and asks shouldFetch; if no fetch is needed,
 * later database values are reported as success. During a fetch, database values are reported as
 * loading while createCall runs. On success the reply is saved on the disk executor and the
 * database is re-read as success; on failure, database values are reported as errors. loadFromDb
 * runs from this constructor, before any subclass field initializer.
 */
package ru.quavinia.android.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.vo.Resource;
import ru.twentyfouropen.android.R;

public abstract class NetworkBoundResource<ResultType, RequestType> {
    private final AppExecutors appExecutors;

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    public NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        result.setValue(Resource.loading(null));
        LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, data -> {
            // Sources are detached before being re-added with a new observer, because
            // MediatorLiveData rejects a source it already holds with a different observer.
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, newData -> setValue(Resource.success(newData)));
            }
        });
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {

        // createCall is not invoked until the trigger holds a value and result has an active
        // observer; the value is set only after both sources are attached.
        MutableLiveData<Integer> refreshTrigger = new MediatorLiveData<>();
        LiveData<CommandResponse<RequestType>> apiResponse = Transformations.switchMap(refreshTrigger, input -> createCall());

        result.addSource(dbSource, newData -> setValue(Resource.loading(newData)));
        result.addSource(apiResponse, response -> {
            Log.d("NetworkBoundResource", "fetchFromNetwork: " + response);
            // Only the first reply counts; detaching both sources also stops further loading
            // updates.
            result.removeSource(apiResponse);
            result.removeSource(dbSource);
            if (response != null && response.getError() == null) {
                appExecutors.diskIO().execute(() -> {
                    // Saving runs off the main thread, but the fresh loadFromDb source is attached
                    // back on the main thread.
                    saveCallResult(processResponse(response));
                    appExecutors.mainThread().execute(() -> result.addSource(loadFromDb(), newData -> setValue(Resource.success(newData))));
                });
            } else {
                onFetchFailed();
                result.addSource(dbSource, newData -> {
                    int errorCode = 0;
                    String errorMessage = null;
                    Resource result;
                    if (response != null) {
                        ErrorApi error = response.getError();
                        // Code -1 becomes the connection-error string resource. Other errors carry
                        // the server's message and code, and a null reply gives a null message
                        // with code 0.
                        if (error.getCode() == -1) {
                            result = Resource.errorWithCode(R.string.error_network_connection, newData, error.getCode());
                        } else {
                            errorMessage = response.getError().getMessage();
                            errorCode = error.getCode();
                            result = Resource.errorWithMessage(errorMessage, newData, errorCode);
                        }
                    } else {
                        result = Resource.errorWithMessage(errorMessage, newData, errorCode);
                    }
                    setValue(result);
                });
            }
        });
        refreshTrigger.setValue(0);
    }

    private void setValue(Resource<ResultType> newValue) {
        // Compares references, so only the identical Resource object is skipped.
        if (result.getValue() != newValue) {
            result.setValue(newValue);
        }
    }

    protected RequestType processResponse(CommandResponse<RequestType> response) {
        return response.getResult();
    }

    protected abstract void saveCallResult(RequestType item);

    protected abstract boolean shouldFetch(ResultType data);

    protected abstract LiveData<ResultType> loadFromDb();

    protected abstract LiveData<CommandResponse<RequestType>> createCall();

    protected void onFetchFailed() {
    }

    public final LiveData<Resource<ResultType>> getAsLiveData() {
        return result;
    }

}
