/*
 * Holds an immutable key/value string pair with read-only getters and carries it through a Parcel
 * as the key followed by the value. Nothing changes after construction, so the pair read back
 * equals the pair written.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key/value pair, e.g. one filter of the global gallery.
 */
public class Entity implements Parcelable {
    private String key;
    private String value;

    public Entity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads the key before the value, mirroring writeToParcel. Swapping the two reads would
     * exchange key and value without any error.
     */
    protected Entity(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        // Only strings are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<Entity> CREATOR = new Parcelable.Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel source) {
            return new Entity(source);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };
}
