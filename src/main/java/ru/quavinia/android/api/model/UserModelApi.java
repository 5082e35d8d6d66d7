/*
 * Retrofit GET to "1/" with an already URL-encoded "query" value, emitting the user reply as
 * ResultUinfo through a Flowable.
 */
package ru.quavinia.android.api.model;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.user.ResultUinfo;

public interface UserModelApi {

    @GET("1/")
    Flowable<ResultUinfo> getUser(@Query(value = "query", encoded = true) String query);

}
