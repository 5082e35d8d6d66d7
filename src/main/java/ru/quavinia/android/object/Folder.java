/*
 * Holds a message folder's system name, display name and counters and carries it through a Parcel
 * as two strings followed by two ints. The two-argument constructor leaves both counters at 0. The
 * four-argument one chains to it and then sets them. A folder made without counts therefore
 * parcels as 0 total and 0 unread.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Message folder: system name, display name and, from "get-messages-count", its counters.
 */
public class Folder implements Parcelable {
    private String sysName;
    private String name;
    private int countTotal;
    private int countUnread;

    public Folder(String sysName, String name) {
        this.sysName = sysName;
        this.name = name;
    }

    public Folder(String sysName, String name, int countTotal, int countUnread) {
        // Reuses the name constructor, so both constructors set the names the same way.
        this(sysName, name);
        this.countTotal = countTotal;
        this.countUnread = countUnread;
    }

    /**
     * Reads the two strings and then the two ints in writeToParcel's order. Total comes before
     * unread, and swapping them would go unnoticed.
     */
    protected Folder(Parcel in) {
        sysName = in.readString();
        name = in.readString();
        countTotal = in.readInt();
        countUnread = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sysName);
        dest.writeString(name);
        dest.writeInt(countTotal);
        dest.writeInt(countUnread);
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
