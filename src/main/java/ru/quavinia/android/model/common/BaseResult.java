package ru.quavinia.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.api.ErrorApi;

/**
 * Base of the legacy API models: a failed command hands its whole envelope to the model, so the
 * error is read from the "error" key.
 */
public class BaseResult {
    @SerializedName("error")
    @Expose
    private ErrorApi<Object> error;

    public ErrorApi<Object> getError() {
        return error;
    }
}
