package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Own account from "user/info": user id and account states (e.g. reg-not-confirmed, need-confirm-
 * email).
 */
public class UserInfo {
    @SerializedName("uid")
    private String uid;

    @SerializedName("states")
    private List<String> states;

    public String getUid() {
        return uid;
    }

    public List<String> getStates() {
        return states;
    }
}
