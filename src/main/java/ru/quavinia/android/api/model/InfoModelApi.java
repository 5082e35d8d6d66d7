/*
 * Retrofit declaration of a GET to "1/" whose "query" value is sent as already URL-encoded, with
 * the reply streamed as a Flowable of ResultEmpty.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.common.ResultEmpty;

public interface InfoModelApi {

    @GET("1/")
    Flowable<ResultEmpty> request(@Query(value = "query", encoded = true) String query);

}
