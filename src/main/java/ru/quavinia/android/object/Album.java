/*
 * Holds an album's id, name and system flag with the photos added to it one by one. writeToParcel
 * writes the photo list with writeTypedList, and the Parcel constructor reads it back through
 * Photo.CREATOR, so the photos travel with the album.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Photo album of a user. The system flag ("is_others") marks the albums the user cannot delete.
 * The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
public class Album implements Parcelable {
    private String id;
    private String name;
    private boolean system;
    /**
     * Initialised at declaration, so it exists under every constructor, add never meets a null
     * list, and readTypedList has a list to fill.
     */
    private ArrayList<Photo> photos = new ArrayList<>();

    /**
     * Leaves id and name null and system false until the setters run.
     */
    public Album() {

    }

    public Album(String id, String name, boolean system) {
        this.id = id;
        this.name = name;
        this.system = system;
    }

    protected Album(Parcel in) {
        id = in.readString();
        name = in.readString();
        system = in.readInt() == 1;
        // Reads the count and entries writeTypedList wrote, building each photo with
        // Photo.CREATOR.
        in.readTypedList(photos, Photo.CREATOR);
    }

    public void add(Photo photo) {
        photos.add(photo);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Same value as getId.
     */
    public String getAlbumId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same value as getName.
     */
    public String getAlbumName() {
        return name;
    }

    public boolean isSystem() {
        return system;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(system ? 1 : 0);
        dest.writeTypedList(photos);
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
