/*
 * Holds one photo's counters, flags, description and two image URLs, filled through setters and
 * carried between Android components as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together. Of the size
 * getters, getOriginalUrl, getXxlUrl, getXlUrl and getLargeUrl return the big URL, while getUrl,
 * getSmallUrl, getThumbnailUrl and getTinyUrl return the thumbnail URL.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Single photo from "user/photo". The reply carries two sizes: the big one serves the large
 * sizes, the 180 px one the small sizes. Width and height are not in the reply and stay 0.
 */
public class UserPhoto implements Parcelable {
    private long likes;
    private long commentsCount;
    private boolean commentsAllowed;
    private boolean allowRate;
    private boolean iLike;
    private boolean moderated;
    private String description;
    private String bigUrl;
    private String thumbUrl;
    /**
     * Width and height go through the parcel like the other fields, but only the Parcel
     * constructor assigns them, since no setter exists.
     */
    private int width;
    private int height;

    public UserPhoto() {

    }

    /**
     * Reads in write order: two longs, then four ints turned into booleans (1 is true, any other
     * value false), three strings that may come back null, then width and height. Reading one
     * field out of place shifts every later value.
     */
    protected UserPhoto(Parcel in) {
        likes = in.readLong();
        commentsCount = in.readLong();
        commentsAllowed = in.readInt() == 1;
        allowRate = in.readInt() == 1;
        iLike = in.readInt() == 1;
        moderated = in.readInt() == 1;
        description = in.readString();
        bigUrl = in.readString();
        thumbUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCommentsAllowed(boolean commentsAllowed) {
        this.commentsAllowed = commentsAllowed;
    }

    /**
     * Comments are open (the flag Photo keeps as "public").
     */
    public boolean isPublic() {
        return commentsAllowed;
    }

    public void setAllowRate(boolean allowRate) {
        this.allowRate = allowRate;
    }

    /**
     * Rating is allowed (the flag Photo keeps as "favorite").
     */
    public boolean isFavorite() {
        return allowRate;
    }

    public void setILike(boolean iLike) {
        this.iLike = iLike;
    }

    public void setModerated(boolean moderated) {
        this.moderated = moderated;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * The plain URL is the thumbnail one, so a caller asking for the default image gets the small
     * size, not the big one.
     */
    public String getUrl() {
        return thumbUrl;
    }

    public String getOriginalUrl() {
        return bigUrl;
    }

    public String getXxlUrl() {
        return bigUrl;
    }

    public String getXlUrl() {
        return bigUrl;
    }

    public String getLargeUrl() {
        return bigUrl;
    }

    public String getSmallUrl() {
        return thumbUrl;
    }

    public String getThumbnailUrl() {
        return thumbUrl;
    }

    public String getTinyUrl() {
        return thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as 1 or 0 because the constructor compares with 1. The order of these
        // writes is the contract with UserPhoto(Parcel).
        dest.writeLong(likes);
        dest.writeLong(commentsCount);
        dest.writeInt(commentsAllowed ? 1 : 0);
        dest.writeInt(allowRate ? 1 : 0);
        dest.writeInt(iLike ? 1 : 0);
        dest.writeInt(moderated ? 1 : 0);
        dest.writeString(description);
        dest.writeString(bigUrl);
        dest.writeString(thumbUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild UserPhoto objects and
     * arrays from a parcel. createFromParcel hands the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<UserPhoto> CREATOR = new Parcelable.Creator<UserPhoto>() {
        @Override
        public UserPhoto createFromParcel(Parcel source) {
            return new UserPhoto(source);
        }

        @Override
        public UserPhoto[] newArray(int size) {
            return new UserPhoto[size];
        }
    };
}
