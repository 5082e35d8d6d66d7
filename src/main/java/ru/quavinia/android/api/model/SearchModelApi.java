/*
 * Retrofit GET to "1/" with an already URL-encoded "query" value, returning a Call that yields a
 * list of SearchResult.
 */
package ru.quavinia.android.api.model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.search.result.SearchResult;

public interface SearchModelApi {

    @GET("1/")
    Call<List<SearchResult>> search(@Query(value = "query", encoded = true) String query);

}
