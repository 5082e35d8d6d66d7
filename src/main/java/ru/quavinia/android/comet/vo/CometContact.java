package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the comet "messages_readed" and "message_deleted" notices: the contact and the
 * message concerned.
 */
public class CometContact {
    @SerializedName("login")
    private String login;

    @SerializedName("contact_id")
    private Long contactId;

    @SerializedName("message_id")
    private Long messageId;

    public String getLogin() {
        return login;
    }

    public Long getContactId() {
        return contactId;
    }

    public Long getMessageId() {
        return messageId;
    }
}
