/*
 * Represents a region with an id and a name, mapped from JSON by Gson through the SerializedName
 * keys and passed between Android components as a Parcelable.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Region implements Parcelable {
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
    @SerializedName("region_id")
    private Long regionId;
    @SerializedName("region")
    private String regionName;

    public Region() {

    }

    public Region(Parcel in) {
        regionId = (Long) in.readValue(Long.class.getClassLoader());
        regionName = in.readString();
    }

    public Long getRegionId() {
        return regionId;
    }

    /**
     * Returns the same value as getRegionId under a shorter name.
     */
    public Long getId() {
        return regionId;
    }

    public String getName() {
        return regionName;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the Long with its type and also accepts null, so a region without an id
        // survives the round trip; readValue returns an Object, hence the cast in the Parcel
        // constructor.
        dest.writeValue(regionId);
        dest.writeString(regionName);
    }

    @Override
    public String toString() {
        // String conversion gives only the name, or null when no name has been set.
        return this.regionName;
    }
}
