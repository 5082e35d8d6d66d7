/*
 * Holds one photo of the gallery strip and carries it through a Parcel as two longs followed by
 * four strings. Some accessors are aliases: setId and setPhotoId write the same id, getThumbUrl
 * returns previewUrl, and getUrl returns photoUrl. galleryId, link and login have setters but no
 * getters, so they are only stored and parcelled.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Photo of the paid gallery strip: photo id, gallery item id, preview (100 px) and photo (180 px)
 * urls, link and owner login.
 */
public class PhotoGallery implements Parcelable {
    private long id;
    private long galleryId;
    private String previewUrl;
    private String photoUrl;
    private String link;
    private String login;

    public PhotoGallery() {

    }

    /**
     * Read order must match writeToParcel: id and galleryId as longs first, then previewUrl,
     * photoUrl, link and login. Neighbouring fields share a type, so a swap would not fail.
     */
    protected PhotoGallery(Parcel in) {
        id = in.readLong();
        galleryId = in.readLong();
        previewUrl = in.readString();
        photoUrl = in.readString();
        link = in.readString();
        login = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Alias of setId, since both write the same field, so whichever runs last decides the id.
     */
    public void setPhotoId(long photoId) {
        this.id = photoId;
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

    /**
     * Returns the same field as getPreviewUrl, the small preview url.
     */
    public String getThumbUrl() {
        return previewUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Returns the same field as getPhotoUrl, the larger photo url.
     */
    public String getUrl() {
        return photoUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(galleryId);
        dest.writeString(previewUrl);
        dest.writeString(photoUrl);
        dest.writeString(link);
        dest.writeString(login);
    }

    public static final Parcelable.Creator<PhotoGallery> CREATOR = new Parcelable.Creator<PhotoGallery>() {
        @Override
        public PhotoGallery createFromParcel(Parcel source) {
            return new PhotoGallery(source);
        }

        @Override
        public PhotoGallery[] newArray(int size) {
            return new PhotoGallery[size];
        }
    };
}
