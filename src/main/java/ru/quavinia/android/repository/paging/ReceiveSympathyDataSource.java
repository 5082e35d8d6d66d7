/*
 * Pages the received-sympathy list for the Android paging library, with String page keys issued by
 * the server. The first page is fetched synchronously with a null key, and later pages are fetched
 * asynchronously, each with the next key of the page before it.
 */
package ru.quavinia.android.repository.paging;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

import java.io.IOException;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.SympathyList;
import ru.quavinia.android.vo.SympathyReceive;

public class ReceiveSympathyDataSource extends PageKeyedDataSource<String, SympathyReceive> {

    private final MyLoveService service;

    private final Executor executor;

    public ReceiveSympathyDataSource(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<String> params, @NonNull final LoadInitialCallback<String, SympathyReceive> callback) {
        try {

            // The blocking execute() call delivers the first page before this method returns; a
            // null key requests the beginning of the list.
            Response<CommandResponse<SympathyList<SympathyReceive>>> response = service.getReceivedSympathy(null).execute();

            // If the status is unsuccessful or an IOException is thrown, the callback is never
            // given an initial page.
            if (response.isSuccessful()) {

                SympathyList<SympathyReceive> result = response.body().getResult();

                // Passing null as the previous key keeps the library from calling loadBefore; a
                // last page also gets a null next key, so paging stops.
                callback.onResult(result.getItems(), null, result.isLastPage() ? null : result.getNextKey());

            }


        } catch (IOException e) {

            e.printStackTrace();

        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<String> params, @NonNull final LoadCallback<String, SympathyReceive> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<String> params, @NonNull final LoadCallback<String, SympathyReceive> callback) {

        // The request is queued asynchronously, using the key handed out with the previous page.
        service.getReceivedSympathy(params.key).enqueue(new Callback<CommandResponse<SympathyList<SympathyReceive>>>() {

            @Override
            public void onResponse(Call<CommandResponse<SympathyList<SympathyReceive>>> call, Response<CommandResponse<SympathyList<SympathyReceive>>> response) {

                if (response.isSuccessful()) {

                    SympathyList<SympathyReceive> result = response.body().getResult();

                    // Whatever key the server returns here is used for the next loadAfter; a null
                    // key ends the list.
                    callback.onResult(result.getItems(), result.getNextKey());

                }

            }

            @Override
            public void onFailure(Call<CommandResponse<SympathyList<SympathyReceive>>> call, Throwable throwable) {

            }

        });
    }

}
