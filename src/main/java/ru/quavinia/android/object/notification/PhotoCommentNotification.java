/*
 * A notification about a comment on a photo, holding the comment text, photo title, an int rating
 * and the photo URL beyond the base fields. Its key getters return comment_owner_ keys. Parcelling
 * appends these four values after the base fields. The int rating sits between two strings, so
 * reads and writes must use readInt and writeInt at exactly that slot to keep the layout aligned.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class PhotoCommentNotification extends BaseNotification {

    public PhotoCommentNotification() {
        super();
    }

    /**
     * The read order commentText, photoTitle, rating, photoUrl mirrors writeToParcel. Reading
     * rating as a string, or out of place, would shift photoUrl onto the wrong bytes.
     */
    public PhotoCommentNotification(Parcel source) {
        super(source);
        commentText = source.readString();
        photoTitle = source.readString();
        rating = source.readInt();
        photoUrl = source.readString();
    }

    public void setRating(int rating) {
        this.rating = rating;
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

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public int getRating() {
        return rating;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    private String commentText;
    private String photoTitle;
    /**
     * Defaults to 0 when no rating has been set, and that 0 is parcelled like any other value.
     */
    private int rating;
    private String photoUrl;

    /**
     * Parcelable needs this static field to rebuild the type; newArray returns an array of nulls
     * of the given size.
     */
    public static final Creator<PhotoCommentNotification> CREATOR = new Creator<PhotoCommentNotification>() {
        @Override
        public PhotoCommentNotification createFromParcel(Parcel source) {
            return new PhotoCommentNotification(source);
        }

        @Override
        public PhotoCommentNotification[] newArray(int size) {
            return new PhotoCommentNotification[size];
        }
    };

    /**
     * Same four values and order as the Parcel constructor, appended after the base layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commentText);
        dest.writeString(photoTitle);
        dest.writeInt(rating);
        dest.writeString(photoUrl);
    }
}
