/*
 * Holds the data of one photo: ids, size, URLs for several sizes, a caption and status flags. It
 * is filled through setters and passed between Android components as a Parcelable.
 * getUrlForDensity picks one of the sized URLs from the screen density of a Context. The hasAvatar
 * and hasPhoto flags are also read through isModerated and isIntimate, and a non-empty caption
 * marks a rejected photo. The Parcel constructor reads the same fields in the same order that
 * writeToParcel writes them.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import ru.quavinia.android.utils.HasAvatar;

/**
 * Модель с данными о фотке
 */

public class Photo implements Parcelable, HasAvatar {
    private boolean isPublic;
    private boolean isFavorite;
    private boolean isCover;
    private boolean isApproved;
    private int sortOrder = 0;
    private boolean hasAvatar;
    private boolean hasPhoto;
    private long timestamp;
    private int width;
    private int height;
    private long id;
    private long ownerId;
    private long createdAt;
    private String originalUrl;
    private String thumbnailUrl;
    private String tinyUrl;
    private String smallUrl;
    private String mediumUrl;
    private String largeUrl;
    private String xlUrl;
    private String xxlUrl;
    private String caption;
    private boolean isPrivate;

    public Photo() {

    }

    /**
     * Screens at DENSITY_XXHIGH (480 dpi) or above get xlUrl, those from DENSITY_XHIGH (320) up to
     * 479 get largeUrl, and lower densities get mediumUrl. For example, 420 dpi returns largeUrl
     * and 240 dpi returns mediumUrl. The chosen URL is returned as stored, so it is null if its
     * setter never ran.
     */
    public String getUrlForDensity(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;

        if (density >= DisplayMetrics.DENSITY_XXXHIGH || density >= DisplayMetrics.DENSITY_XXHIGH) {
            return getXlUrl();
        } else if (density >= DisplayMetrics.DENSITY_XHIGH) {
            return getLargeUrl();
        } else {
            return getMediumUrl();
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * isPublic and isPrivate are separate fields; setting one does not change the other.
     */
    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    @Override
    public boolean hasAvatar() {
        return hasAvatar;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    @Override
    public boolean hasPhoto() {
        return hasPhoto;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setCover(boolean cover) {
        isCover = cover;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public void setApproved(boolean approved) {
        isApproved = approved;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public long getId() {
        return id;
    }

    public void setXlUrl(String xlUrl) {
        this.xlUrl = xlUrl;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public void setXxlUrl(String xxlUrl) {
        this.xxlUrl = xxlUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getXlUrl() {
        return xlUrl;
    }

    public String getXxlUrl() {
        return xxlUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCaption() {
        return caption;
    }

    // hasAvatar holds the "moderated" flag of the photo
    public boolean isModerated() {
        return hasAvatar;
    }

    // hasPhoto holds the "strawberry" (intimate) flag of the photo
    public boolean isIntimate() {
        return hasPhoto;
    }

    // The album list keeps the reject reason in the caption
    public boolean isRejected() {
        // Null and "" both give false; any other caption text gives true.
        return caption != null && !caption.isEmpty();
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isCover() {
        return isCover;
    }

    public boolean isApproved() {
        return isApproved;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Reads in writeToParcel's order: originalUrl, four longs (createdAt, timestamp, ownerId, id),
     * width and height, eight strings from smallUrl to xxlUrl, then seven flags. Any change must
     * be made in both methods.
     */
    public Photo(Parcel p) {
        this.originalUrl = p.readString();
        this.createdAt = p.readLong();
        this.timestamp = p.readLong();
        this.ownerId = p.readLong();
        this.id = p.readLong();
        this.width = p.readInt();
        this.height = p.readInt();
        this.smallUrl = p.readString();
        this.thumbnailUrl = p.readString();
        this.caption = p.readString();
        this.tinyUrl = p.readString();
        this.mediumUrl = p.readString();
        this.largeUrl = p.readString();
        this.xlUrl = p.readString();
        this.xxlUrl = p.readString();
        this.isPublic = p.readInt() == 1;
        this.isFavorite = p.readInt() == 1;
        // hasPhoto, which isIntimate reads, sits between isFavorite and isPrivate on the wire, not
        // beside hasAvatar.
        this.hasPhoto = p.readInt() == 1;
        this.isPrivate = p.readInt() == 1;
        this.isCover = p.readInt() == 1;
        this.isApproved = p.readInt() == 1;
        // hasAvatar, which isModerated reads, is the last value on the wire.
        this.hasAvatar = p.readInt() == 1;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    /**
     * Every flag is written as 1 or 0, matching the Parcel constructor, which treats only 1 as
     * true.
     */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeString(originalUrl);
        dest.writeLong(createdAt);
        dest.writeLong(timestamp);
        dest.writeLong(ownerId);
        dest.writeLong(id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(smallUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(caption);
        dest.writeString(tinyUrl);
        dest.writeString(mediumUrl);
        dest.writeString(largeUrl);
        dest.writeString(xlUrl);
        dest.writeString(xxlUrl);
        dest.writeInt(isPublic ? 1 : 0);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(hasPhoto ? 1 : 0);
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeInt(isCover ? 1 : 0);
        dest.writeInt(isApproved ? 1 : 0);
        dest.writeInt(hasAvatar ? 1 : 0);
    }
}
