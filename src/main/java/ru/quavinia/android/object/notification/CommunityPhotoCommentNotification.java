/*
 * A notification about a comment on a community photo. It holds the comment text and the photo's
 * title, URL and caption besides the base fields, and returns comment_owner_ keys for the
 * commenter's profile values. Parcelling appends four strings after the base fields in one fixed
 * order that writeToParcel and the Parcel constructor share. Because all four are strings, a
 * mismatch in that order would not fail; it would put values into the wrong fields.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class CommunityPhotoCommentNotification extends BaseNotification {

    public CommunityPhotoCommentNotification() {
        super();
    }

    /**
     * The read order is commentText, photoTitle, photoUrl, photoCaption, matching writeToParcel
     * and not the order in which the fields are declared.
     */
    public CommunityPhotoCommentNotification(Parcel source) {
        super(source);
        commentText = source.readString();
        photoTitle = source.readString();
        photoUrl = source.readString();
        photoCaption = source.readString();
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

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public void setPhotoCaption(String photoCaption) {
        this.photoCaption = photoCaption;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getPhotoCaption() {
        return photoCaption;
    }

    private String photoTitle;
    private String commentText;
    private String photoCaption;
    private String photoUrl;

    /**
     * Static factory that Parcelable requires for rebuilding this type from a parcel or allocating
     * typed arrays.
     */
    public static final Creator<CommunityPhotoCommentNotification> CREATOR = new Creator<CommunityPhotoCommentNotification>() {
        @Override
        public CommunityPhotoCommentNotification createFromParcel(Parcel source) {
            return new CommunityPhotoCommentNotification(source);
        }

        @Override
        public CommunityPhotoCommentNotification[] newArray(int size) {
            return new CommunityPhotoCommentNotification[size];
        }
    };

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Written after the base fields in the same four-string order the Parcel constructor reads.
     * Null strings are allowed and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commentText);
        dest.writeString(photoTitle);
        dest.writeString(photoUrl);
        dest.writeString(photoCaption);
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
