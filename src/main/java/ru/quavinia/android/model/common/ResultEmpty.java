package ru.quavinia.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a legacy command that returns nothing: success comes as an empty "result" list.
 */
public class ResultEmpty extends BaseResult {
    @SerializedName("result")
    @Expose
    private List<Object> result;

    public List<Object> getResult() {
        return result;
    }

    public List<Object> getData() {
        return result;
    }

    public List<Object> getItems() {
        return result;
    }

    public boolean isSuccess() {
        return getError() == null && result != null;
    }
}
