/*
 * Parcelable value for one search-form interest, passed between components with its type, name and
 * id. toString returns only the name, so anything that renders the object through toString shows
 * the name and never the id.
 */
package ru.quavinia.android.model.search.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Interest offered in the search form: type, name and id. Spinners show the name.
 */
public class Interest implements Parcelable {
    private String type;
    private String name;
    private String id;

    public Interest(String type, String name, String id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    /**
     * Reads type, name, id, the order writeToParcel writes them; a mismatch would swap the values.
     */
    protected Interest(Parcel in) {
        type = in.readString();
        name = in.readString();
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Returns null when the name is null.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(id);
    }

    public static final Parcelable.Creator<Interest> CREATOR = new Parcelable.Creator<Interest>() {
        @Override
        public Interest createFromParcel(Parcel source) {
            return new Interest(source);
        }

        @Override
        public Interest[] newArray(int size) {
            return new Interest[size];
        }
    };
}
