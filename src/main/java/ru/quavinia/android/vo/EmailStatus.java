package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the e-mail address state; mailServiceLink is the address of the mail service
 * without its scheme.
 */
public class EmailStatus {
    @SerializedName("code") private int code;
    @SerializedName("message") private String message;
    @SerializedName("email") private String email;
    @SerializedName("mail_service_link") private String mailServiceLink;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getEmail() {
        return email;
    }

    public String getMailServiceLink() {
        return mailServiceLink;
    }
}
