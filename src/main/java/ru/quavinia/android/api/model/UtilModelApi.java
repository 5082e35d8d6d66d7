/*
 * Declares Retrofit calls for version, counters and error-logging requests. Each call issues GET
 * "1/" with one pre-encoded "query" parameter, so the requests differ only in that string and in
 * the result type Gson builds.
 */
package ru.quavinia.android.api.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.common.ResultVersion;
import ru.quavinia.android.model.configuration.ResultCounters;

public interface UtilModelApi {

    @GET("1/")
    Call<ResultVersion> getVersion(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> postUtil(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultCounters> getCounters(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultVersion> checkVersion(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> logError(@Query(value = "query", encoded = true) String query);

}
