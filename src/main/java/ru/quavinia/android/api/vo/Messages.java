package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import ru.quavinia.android.vo.Message;

/**
 * Page of a chat ("messages/chat"): messages by id, whether the history ends in the requested
 * direction, and why and how the partner filters messages.
 */
public class Messages {
    @SerializedName("messages")
    private Map<String, Message> messages;

    @SerializedName("eof_history")
    private boolean eofHistory;

    @SerializedName("incompatible_reason")
    private String incompatibleReason;

    @SerializedName("filter")
    private String filter;

    public Map<String, Message> getMessages() {
        return messages;
    }

    public boolean isEofHistory() {
        return eofHistory;
    }

    public String getIncompatibleReason() {
        return incompatibleReason;
    }

    public String getFilter() {
        return filter;
    }
}
