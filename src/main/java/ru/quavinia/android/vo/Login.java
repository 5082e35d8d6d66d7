/*
 * Gson-mapped login response that gives uid, cookie, login and muid through BaseAuth.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class Login implements BaseAuth {
    @SerializedName("uid") private String uid;
    @SerializedName("cookie") private String cookie;
    @SerializedName("login") private String login;
    @SerializedName("muid") private String muid;

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getCookie() {
        return cookie;
    }

    @Override
    public String getLogin() {
        return login;
    }

    @Override
    public String getMuid() {
        return muid;
    }
}
