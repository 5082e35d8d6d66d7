package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the e-mail notification settings with the state of the e-mail address.
 */
public class SettingsNotifyEmail {
    @SerializedName("settings") private EmailNotifySettings settings;
    @SerializedName("status") private EmailStatus status;
    @SerializedName("confirmation_required") private boolean confirmationRequired;

    public EmailNotifySettings getSettings() {
        return settings;
    }

    public EmailStatus getStatus() {
        return status;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }
}
