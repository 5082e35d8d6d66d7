package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the comet "new_message" notice: sender and the folder the dialog is in.
 */
public class CometMessage {
    @SerializedName("login")
    private String login;

    @SerializedName("folder")
    private String folder;

    public String getLogin() {
        return login;
    }

    public String getFolder() {
        return folder;
    }
}
