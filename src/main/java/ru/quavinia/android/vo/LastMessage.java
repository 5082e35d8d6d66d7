package ru.quavinia.android.vo;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Last message of a conversation, one row per contact in last_messages.
 */
public class LastMessage {
    private final String contact;
    private final Long muid;
    private final String text;
    private final List<String> bits;
    private final Boolean readed;
    private final Date time;
    private final Boolean own;

    public LastMessage(String contact, Long muid, String text, List<String> bits, Boolean readed, Date time, Boolean own) {
        this.contact = contact;
        this.muid = muid;
        this.text = text;
        this.bits = bits;
        this.readed = readed;
        this.time = time;
        this.own = own;
    }

    /**
     * From a comet event: the one attachment bit, if any, is the message's only bit; the read state
     * is not known yet.
     */
    public LastMessage(String contact, Long muid, String text, Date time, String bit, boolean own, boolean hasBit) {
        this(contact, muid, text, hasBit ? Collections.singletonList(bit) : null, null, time, own);
    }

    public String getContact() {
        return contact;
    }

    public Long getMuid() {
        return muid;
    }

    public String getText() {
        return text;
    }

    public List<String> getBits() {
        return bits;
    }

    public Boolean isReaded() {
        return readed;
    }

    public Date getTime() {
        return time;
    }

    public Boolean isOwn() {
        return own;
    }
}
