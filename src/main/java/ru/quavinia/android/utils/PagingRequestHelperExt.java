package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingRequestHelper;

import java.util.concurrent.Executor;

import ru.quavinia.android.repository.NetworkState;

/**
 * PagingRequestHelper whose status is also kept as LiveData of NetworkState: RUNNING while any
 * request runs, FAILED with the error's message when one failed, SUCCESS otherwise.
 */
public class PagingRequestHelperExt extends PagingRequestHelper {

    private final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();

    public PagingRequestHelperExt(Executor retryService) {
        super(retryService);
        // Requests end on network and disk threads, so the state is posted.
        addListener(report -> {
            if (report.hasRunning()) {
                networkState.postValue(NetworkState.RUNNING);
            } else if (report.hasError()) {
                networkState.postValue(NetworkState.failed(getErrorMessage(report)));
            } else {
                networkState.postValue(NetworkState.SUCCESS);
            }
        });
    }

    private static String getErrorMessage(StatusReport report) {
        for (RequestType type : RequestType.values()) {
            Throwable error = report.getErrorFor(type);
            if (error != null) {
                return error.getMessage();
            }
        }
        return null;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }
}
