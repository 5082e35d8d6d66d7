/*
 * Gson leaves counters null when the reply has no "counters" key, as on an error reply.
 */
package ru.quavinia.android.model.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.BaseResult;

/**
 * Legacy "util/counters" reply.
 */
public class ResultCounters extends BaseResult {
    @SerializedName("counters")
    @Expose
    private Counters counters;

    public Counters getCounters() {
        return counters;
    }
}
