/*
 * Gson envelope for API replies, holding a result of type T, an expire value and an error with
 * data of type E. The fields are protected so subclasses such as CommandResponse can fill them
 * directly.
 */
package ru.quavinia.android.api;

import com.google.gson.annotations.SerializedName;

public class Response<T, E> {

    @SerializedName("result")
    protected T result;

    @SerializedName("expire")
    protected Integer expire;

    @SerializedName("error")
    protected ErrorApi<E> error;

    public ErrorApi<E> getError() {
        return error;
    }

    public Integer getExpire() {
        return expire;
    }

    public T getResult() {
        return result;
    }

}
