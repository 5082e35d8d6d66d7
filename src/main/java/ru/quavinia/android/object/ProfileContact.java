/*
 * Holds one profile contact and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same three fields in the same order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact shown on the profile: its id, the value (phone number or network account) and, for
 * phones, whether it is visible.
 */
public class ProfileContact implements Parcelable {
    private int id;
    private String value;
    private boolean visible;

    public ProfileContact(int id, String value) {
        // A contact built without a visibility flag counts as visible.
        this(id, value, true);
    }

    public ProfileContact(int id, String value, boolean visible) {
        this.id = id;
        this.value = value;
        this.visible = visible;
    }

    protected ProfileContact(Parcel in) {
        id = in.readInt();
        value = in.readString();
        // The flag travels as an int, and only 1 reads back as true.
        visible = in.readInt() == 1;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor: id, value, then the flag.
        dest.writeInt(id);
        dest.writeString(value);
        dest.writeInt(visible ? 1 : 0);
    }

    public static final Parcelable.Creator<ProfileContact> CREATOR = new Parcelable.Creator<ProfileContact>() {
        @Override
        public ProfileContact createFromParcel(Parcel source) {
            return new ProfileContact(source);
        }

        @Override
        public ProfileContact[] newArray(int size) {
            return new ProfileContact[size];
        }
    };
}
