/*
 * A notification about a comment on a diary entry, carrying the comment text and the diary title
 * beyond the base fields. It reports comment_owner_ keys for the commenter's profile values. When
 * parcelled, commentText and then diaryTitle follow the base fields, and the Parcel constructor
 * reads them back in that order after super(source).
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class DiaryCommentNotification extends BaseNotification {

    public DiaryCommentNotification() {
        super();
    }

    /**
     * super(source) must consume the base fields before these two strings. commentText precedes
     * diaryTitle exactly as in writeToParcel.
     */
    public DiaryCommentNotification(Parcel source) {
        super(source);
        commentText = source.readString();
        diaryTitle = source.readString();
    }

    @Override
    public String getAgeKey() {
        return "comment_owner_age";
    }

    @Override
    public String getAvatarKey() {
        return "comment_owner_avatar_180";
    }

    @Override
    public String getCityKey() {
        return "comment_owner_city";
    }

    @Override
    public String getLoginKey() {
        return "comment_owner_login";
    }

    @Override
    public String getNameKey() {
        return "comment_owner_name";
    }

    @Override
    public String getSexKey() {
        return "comment_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "comment_owner_state";
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    private String commentText;
    private String diaryTitle;

    /**
     * Parcelable locates this static field to recreate instances through the Parcel constructor.
     */
    public static final Creator<DiaryCommentNotification> CREATOR = new Creator<DiaryCommentNotification>() {
        @Override
        public DiaryCommentNotification createFromParcel(Parcel source) {
            return new DiaryCommentNotification(source);
        }

        @Override
        public DiaryCommentNotification[] newArray(int size) {
            return new DiaryCommentNotification[size];
        }
    };

    /**
     * Appends the two strings after the base layout. Reordering here without the same change in
     * the constructor would swap comment and title.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commentText);
        dest.writeString(diaryTitle);
    }
}
