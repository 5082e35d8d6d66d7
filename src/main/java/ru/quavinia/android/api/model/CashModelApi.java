/*
 * Declares Retrofit calls that all issue GET "1/", relative to the base URL, with a single "query"
 * parameter. The parameter is marked encoded, so Retrofit does not percent-encode it again. The
 * methods differ only in name and in the type Gson builds from the response, so the server action
 * is chosen by the query string alone.
 */
package ru.quavinia.android.api.model;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;

public interface CashModelApi {

    /**
     * Gson parses whatever body the client's interceptors leave. With SingleResponseInterceptor
     * installed, that is only the "_" block.
     */
    @GET("1/")
    Call<ResultPay> getPay(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<List<CashHistory>> getCashHistory(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> postCash(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultPay> payInfo(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultPay> getPayInfo(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultPay> requestPay(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> payInvoice(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<ResultEmpty> requestEmpty(@Query(value = "query", encoded = true) String query);

    @GET("1/")
    Call<List<CashHistory>> loadHistory(@Query(value = "query", encoded = true) String query);

}
