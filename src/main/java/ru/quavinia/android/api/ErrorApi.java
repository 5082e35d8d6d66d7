/*
 * Gson mapping of an API error's code, message and data. The constructor sets only message and
 * code, leaving data null for errors made in code.
 */
package ru.quavinia.android.api;

import com.google.gson.annotations.SerializedName;

public class ErrorApi<E> {

    @SerializedName("code")
    Integer code;
    @SerializedName("message")
    String message;
    @SerializedName("data")
    private E data;

    public ErrorApi(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public E getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
