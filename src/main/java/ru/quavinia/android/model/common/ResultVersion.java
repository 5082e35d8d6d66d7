package ru.quavinia.android.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of "util/version-check": the message, the action to take (confirm, alert, alert-exit,
 * redirect, redirect-exit, none), the store link, a backup link and whether the dialog can be
 * dismissed.
 */
public class ResultVersion extends BaseResult {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("url")
    @Expose
    private String link;
    @SerializedName("backup_link")
    @Expose
    private String backupLink;
    @SerializedName("cancelable")
    @Expose
    private Boolean cancelable;

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public String getBackupLink() {
        return backupLink;
    }

    public Boolean getCancelable() {
        return cancelable;
    }
}
