/*
 * Carries one profile interest across Android components as a Parcelable. The Parcel constructor
 * reads id, type and name in the order writeToParcel writes them, and CREATOR rebuilds instances.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Interest on the profile: id, type and the interest text.
 */
public class ProfileInterest implements Parcelable {
    private int id;
    private String type;
    private String name;

    public ProfileInterest(int id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    protected ProfileInterest(Parcel in) {
        id = in.readInt();
        type = in.readString();
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same text as getName, so either getter shows the interest's name.
     */
    public String getTitle() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor, or type and name come back swapped.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<ProfileInterest> CREATOR = new Parcelable.Creator<ProfileInterest>() {
        @Override
        public ProfileInterest createFromParcel(Parcel source) {
            return new ProfileInterest(source);
        }

        @Override
        public ProfileInterest[] newArray(int size) {
            return new ProfileInterest[size];
        }
    };
}
