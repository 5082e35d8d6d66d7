package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Deleted message. As the reply of "messages/chat#message-delete" it says whether the message was
 * deleted and carries the dialog's new last message (id, sender, text, read flag, time); as the
 * payload of the comet "message_delete" command it carries the message (id, text, time,
 * attachment, direction), the contact, whether it was the last one and the id of the message to
 * drop.
 */
public class MessageDelete {
    @SerializedName("is_deleted")
    private Boolean deleted;

    @SerializedName("last_id")
    private Long lastId;

    @SerializedName("last_login")
    private String lastLogin;

    @SerializedName("last_text")
    private String lastText;

    @SerializedName("last_read")
    private Boolean lastRead;

    @SerializedName("last_created_at")
    private Date lastCreatedAt;

    @SerializedName("id")
    private Long id;

    @SerializedName("text")
    private String text;

    @SerializedName("date")
    private Date date;

    @SerializedName("attachment")
    private String attachment;

    @SerializedName("outgoing")
    private boolean outgoing;

    @SerializedName("contact_id")
    private Long contactId;

    @SerializedName("last_message_id")
    private Boolean lastMessageId;

    @SerializedName("message_id")
    private Long messageId;

    public Boolean isDeleted() {
        return deleted;
    }

    public Long getLastId() {
        return lastId;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getLastText() {
        return lastText;
    }

    public Boolean getLastRead() {
        return lastRead;
    }

    public Date getLastCreatedAt() {
        return lastCreatedAt;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public String getAttachment() {
        return attachment;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public Long getContactId() {
        return contactId;
    }

    /**
     * Whether the deleted message was the dialog's last one.
     */
    public Boolean getLastMessageId() {
        return lastMessageId;
    }

    public Long getMessageId() {
        return messageId;
    }
}
