/*
 * Gson fills the fields from the JSON keys named in the annotations. The class sets nothing itself
 * and has no setters, so it is read-only after parsing. A key missing from the JSON leaves its
 * field at the Java default: null for the four option codes, false for each flag.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the e-mail notification options: option codes for messages, sympathies, photo
 * comments and surprises, flags for the rest.
 */
public class EmailNotifySettings {
    @SerializedName("notify_message") private String messages;
    @SerializedName("notify_sympathy") private String sympathy;
    @SerializedName("notify_comment_photo") private String commentPhoto;
    @SerializedName("notify_surprise") private String surprise;
    /**
     * The key notify_peoples fills newUsers; the field name does not take part in the mapping, but
     * the annotation does.
     */
    @SerializedName("notify_peoples") private boolean newUsers;
    @SerializedName("notify_visitors") private boolean visitors;
    @SerializedName("notify_birthday") private boolean birthdays;
    @SerializedName("notify_site_bonus") private boolean bonuses;
    @SerializedName("notify_site_gift") private boolean gifts;
    /**
     * Read on its own, next to the per-kind options; this class does not combine it with them.
     */
    @SerializedName("enabled") private boolean enabled;

    public String getMessages() {
        return messages;
    }

    public String getSympathy() {
        return sympathy;
    }

    public String getCommentPhoto() {
        return commentPhoto;
    }

    public String getSurprise() {
        return surprise;
    }

    public boolean isNewUsers() {
        return newUsers;
    }

    public boolean isVisitors() {
        return visitors;
    }

    public boolean isBirthdays() {
        return birthdays;
    }

    public boolean isBonuses() {
        return bonuses;
    }

    public boolean isGifts() {
        return gifts;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
