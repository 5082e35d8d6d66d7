/*
 * Holds one gallery photo entry, made of an id, a preview URL and a full photo URL, and carries it
 * between Android components as a Parcelable.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoAvailableGallery implements Parcelable {

    private long galleryId;
    private String previewUrl;
    private String photoUrl;

    public long getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(long galleryId) {
        this.galleryId = galleryId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public PhotoAvailableGallery() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go into the parcel as id, preview URL, then photo URL, and the Parcel constructor
        // reads them back in this same order, so any new field must be added at the same position
        // in both methods.
        dest.writeLong(galleryId);
        dest.writeString(previewUrl);
        dest.writeString(photoUrl);
    }

    public PhotoAvailableGallery(Parcel source) {
        galleryId = source.readLong();
        previewUrl = source.readString();
        photoUrl = source.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<PhotoAvailableGallery> CREATOR
            = new Parcelable.Creator<PhotoAvailableGallery>() {
        @Override
        public PhotoAvailableGallery createFromParcel(Parcel in) {
            return new PhotoAvailableGallery(in);
        }

        @Override
        public PhotoAvailableGallery[] newArray(int size) {
            return new PhotoAvailableGallery[size];
        }
    };
}
