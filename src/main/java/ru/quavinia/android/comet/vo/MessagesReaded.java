package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Payload of the comet "messages_readed" chat command: when the partner read the messages.
 */
public class MessagesReaded {
    @SerializedName("date")
    private Date date;

    public Date getDate() {
        return date;
    }
}
