package ru.quavinia.android.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.BaseResult;

/**
 * Legacy "user/info" reply: the card under "uinfo", or the error.
 */
public class ResultUinfo extends BaseResult {
    @SerializedName("uinfo")
    @Expose
    private Uinfo data;

    public boolean isSuccess() {
        return getError() == null && data != null;
    }

    public Uinfo getData() {
        return data;
    }
}
