/*
 * Gson wrapper whose "uinfo" object becomes a UserInfo holding the uid and account states.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of "user/info".
 */
public class UserInfoResponse {
    @SerializedName("uinfo")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
