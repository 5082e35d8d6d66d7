/*
 * Holds a contest's title, url and place, all set once by the constructor, and carries them
 * through a Parcel as three strings in that order. There are no getters, so the values are read
 * only by the parcel code.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contest the user takes part in: title, page url and place.
 */
public class Contest implements Parcelable {
    private String title;
    private String url;
    private String place;

    public Contest(String title, String url, String place) {
        this.title = title;
        this.url = url;
        this.place = place;
    }

    /**
     * Must read title, url and place in the order writeToParcel writes them. All three are
     * strings, so a mismatch would swap values without an error.
     */
    protected Contest(Parcel in) {
        title = in.readString();
        url = in.readString();
        place = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(place);
    }

    public static final Parcelable.Creator<Contest> CREATOR = new Parcelable.Creator<Contest>() {
        @Override
        public Contest createFromParcel(Parcel source) {
            return new Contest(source);
        }

        @Override
        public Contest[] newArray(int size) {
            return new Contest[size];
        }
    };
}
