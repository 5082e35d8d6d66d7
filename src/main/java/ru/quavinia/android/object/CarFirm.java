/*
 * Holds a brand's int id and its name and carries them through a Parcel as an int followed by a
 * string. The parcel constructor and writeToParcel must use that same order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Car brand for the property section of the profile.
 */
public class CarFirm implements Parcelable {
    private int id;
    private String name;

    public CarFirm() {

    }

    /**
     * Reads id first and name second, matching writeToParcel. If the order were changed, the int
     * and string reads would no longer line up with what was written.
     */
    protected CarFirm(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<CarFirm> CREATOR = new Parcelable.Creator<CarFirm>() {
        @Override
        public CarFirm createFromParcel(Parcel source) {
            return new CarFirm(source);
        }

        @Override
        public CarFirm[] newArray(int size) {
            return new CarFirm[size];
        }
    };
}
