/*
 * Gson-bound error texts for the name and email fields of a quick registration.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Field errors of a failed quick registration.
 */
public class RegistrationError {
    /**
     * Each field is null when the server has no error for that input.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
