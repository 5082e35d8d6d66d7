/*
 * A notification about a rating given to a photo. It carries the photo URL, an int rating and an
 * accompanying comment beyond the base fields, and returns rate_owner_ keys for the rater's
 * profile values. In the parcel these follow the base fields as photoUrl, rating, rateComment. The
 * Parcel constructor reads them back in exactly that order after super(source).
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;

public class PhotoRateNotification extends BaseNotification {

    public PhotoRateNotification() {
        super();
    }

    /**
     * rating is read with readInt between the two strings because writeToParcel writes it there
     * with writeInt; any other order misaligns rateComment.
     */
    public PhotoRateNotification(Parcel source) {
        super(source);
        photoUrl = source.readString();
        rating = source.readInt();
        rateComment = source.readString();
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String getAgeKey() {
        return "rate_owner_age";
    }

    @Override
    public String getAvatarKey() {
        return "rate_owner_avatar_180";
    }

    @Override
    public String getCityKey() {
        return "rate_owner_city";
    }

    @Override
    public String getLoginKey() {
        return "rate_owner_login";
    }

    @Override
    public String getNameKey() {
        return "rate_owner_name";
    }

    @Override
    public String getSexKey() {
        return "rate_owner_sex";
    }

    @Override
    public String getStateKey() {
        return "rate_owner_state";
    }

    public void setRateComment(String rateComment) {
        this.rateComment = rateComment;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getRating() {
        return rating;
    }

    public String getRateComment() {
        return rateComment;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    private String photoUrl;
    /**
     * Stays 0 until setRating is called and is parcelled as-is.
     */
    private int rating;
    private String rateComment;

    /**
     * Static creator Parcelable looks up by name; it delegates to the Parcel constructor.
     */
    public static final Creator<PhotoRateNotification> CREATOR = new Creator<PhotoRateNotification>() {
        @Override
        public PhotoRateNotification createFromParcel(Parcel source) {
            return new PhotoRateNotification(source);
        }

        @Override
        public PhotoRateNotification[] newArray(int size) {
            return new PhotoRateNotification[size];
        }
    };

    /**
     * Appends photoUrl, rating and rateComment after the base layout, matching the constructor's
     * read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(photoUrl);
        dest.writeInt(rating);
        dest.writeString(rateComment);
    }
}
