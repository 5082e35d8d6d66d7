package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Payload of the comet "message_edit" command: message id, new text and edit time.
 */
public class MessageEdit {
    @SerializedName("id")
    private Long id;

    @SerializedName("text")
    private String text;

    @SerializedName("date")
    private Date date;

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }
}
