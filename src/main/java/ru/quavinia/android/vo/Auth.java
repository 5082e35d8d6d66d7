package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a sign-in by one-time key; data is the link to open after signing in.
 */
public class Auth implements BaseAuth {
    @SerializedName("uid") private String uid;
    @SerializedName("cookie") private String cookie;
    @SerializedName("login") private String login;
    @SerializedName("muid") private String muid;
    @SerializedName("back_to") private Uri data;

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

    public Uri getData() {
        return data;
    }
}
