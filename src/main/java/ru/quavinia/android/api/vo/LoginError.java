/*
 * Gson-bound pair of per-field error texts for the login and password inputs.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Field errors of a failed password login.
 */
public class LoginError {
    /**
     * Either field is null when the server reports no error for that input.
     */
    @SerializedName("login")
    private String login;

    @SerializedName("password")
    private String password;

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
