/*
 * Wraps a single server call as LiveData of Resource, with no database step. A null reply maps to
 * null, error code -1 to the connection-error string resource, any other error to its message and
 * code, and a reply without error to success.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.vo.Resource;
import ru.twentyfouropen.android.R;

abstract class NetworkResource<RequestType> {

    /**
     * createCall runs while the base object is being built, so overrides may use captured values
     * but not their own fields.
     */
    private final LiveData<Resource<RequestType>> result = Transformations.map(createCall(), response -> {
        if (response == null) {
            return null;
        }
        ErrorApi error = response.getError();
        if (error != null) {
            if (error.getCode() == -1) {
                return Resource.errorWithCode(R.string.error_network_connection, null, error.getCode());
            }
            return Resource.errorWithMessage(error.getMessage(), null, error.getCode());
        }

        return Resource.success(response.getResult());
    });

    protected abstract LiveData<CommandResponse<RequestType>> createCall();

    public LiveData<Resource<RequestType>> getAsLiveData() {
        return result;
    }

}
