package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a yes/no reply.
 */
public class SimpleResult {
    @SerializedName("result") private boolean result;

    public boolean getResult() {
        return result;
    }
}
