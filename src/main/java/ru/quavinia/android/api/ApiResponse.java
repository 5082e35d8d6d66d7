/*
 * RxJava consumer that routes a CommandResponse to callbacks. A non-null result goes to onSuccess;
 * otherwise a non-null error goes to onError. If both are null, neither callback runs.
 */
package ru.quavinia.android.api;

import io.reactivex.functions.Consumer;

public abstract class ApiResponse<ResultType> implements Consumer<CommandResponse<ResultType>> {

    @Override
    public void accept(CommandResponse<ResultType> response) {
        ResultType result = response.getResult();
        ErrorApi<Object> errorApi = response.getError();
        if (result != null) {
            onSuccess(result);
        } else if (errorApi != null) {
            onError(errorApi);
        }
    }

    protected abstract void onSuccess(ResultType result);

    protected abstract void onError(ErrorApi error);
}
