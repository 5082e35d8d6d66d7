/*
 * Pages the mutual-sympathy list from the remote service for the Android paging library, keyed by
 * a String token that the server returns. loadInitial fetches the first page with a null key, and
 * loadAfter fetches each later page with the key from the page before, so pages are only appended.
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
import ru.quavinia.android.vo.SympathyMutual;

public class MutualSympathyDataSource extends PageKeyedDataSource<String, SympathyMutual> {

    private final MyLoveService service;

    private final Executor executor;

    public MutualSympathyDataSource(MyLoveService service, Executor executor) {
        this.service = service;
        this.executor = executor;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<String> params, @NonNull final LoadInitialCallback<String, SympathyMutual> callback) {
        try {

            // execute() blocks the calling thread, so the first page reaches the callback before
            // loadInitial returns; a null key asks for the start of the list.
            Response<CommandResponse<SympathyList<SympathyMutual>>> response = service.getMutualSympathy(null).execute();

            // On an unsuccessful status, or on the IOException caught below, onResult is not
            // called and no first page is delivered.
            if (response.isSuccessful()) {

                SympathyList<SympathyMutual> result = response.body().getResult();

                // A null previous key means loadBefore is never requested; on the last page the
                // next key is null too, so no loadAfter follows.
                callback.onResult(result.getItems(), null, result.isLastPage() ? null : result.getNextKey());

            }

        } catch (IOException e) {

            e.printStackTrace();

        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<String> params, @NonNull final LoadCallback<String, SympathyMutual> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<String> params, @NonNull final LoadCallback<String, SympathyMutual> callback) {

        // enqueue sends the request asynchronously, and params.key is the next key returned with
        // the previous page.
        service.getMutualSympathy(params.key).enqueue(new Callback<CommandResponse<SympathyList<SympathyMutual>>>() {

            @Override
            public void onResponse(Call<CommandResponse<SympathyList<SympathyMutual>>> call, Response<CommandResponse<SympathyList<SympathyMutual>>> response) {

                if (response.isSuccessful()) {

                    SympathyList<SympathyMutual> result = response.body().getResult();

                    // The key passed here becomes params.key of the next loadAfter, and a null key
                    // ends paging.
                    callback.onResult(result.getItems(), result.getNextKey());

                }

            }

            @Override
            public void onFailure(Call<CommandResponse<SympathyList<SympathyMutual>>> call, Throwable throwable) {

            }

        });
    }
}
