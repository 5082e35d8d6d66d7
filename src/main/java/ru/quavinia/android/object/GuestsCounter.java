/*
 * Holds three profile-visit counts, filled by setters and read through getPerDay, getPerWeek and
 * getPerMonth. These getters return the hits fields under different names. The counts are carried
 * through a Parcel as three ints in day, week, month order, and the parcel constructor reads them
 * back in the same order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Visits of my profile per day, week and month.
 */
public class GuestsCounter implements Parcelable {
    /**
     * Each count stays 0 until its setter is called.
     */
    private int hitsDay;
    private int hitsWeek;
    private int hitsMonth;

    public GuestsCounter() {

    }

    /**
     * The three ints carry no tags, so a reorder would silently swap periods. For example, a week
     * count of 40 would show up as the day count.
     */
    protected GuestsCounter(Parcel in) {
        hitsDay = in.readInt();
        hitsWeek = in.readInt();
        hitsMonth = in.readInt();
    }

    public void setHitsDay(int hitsDay) {
        this.hitsDay = hitsDay;
    }

    public void setHitsWeek(int hitsWeek) {
        this.hitsWeek = hitsWeek;
    }

    public void setHitsMonth(int hitsMonth) {
        this.hitsMonth = hitsMonth;
    }

    public int getPerDay() {
        return hitsDay;
    }

    public int getPerWeek() {
        return hitsWeek;
    }

    public int getPerMonth() {
        return hitsMonth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hitsDay);
        dest.writeInt(hitsWeek);
        dest.writeInt(hitsMonth);
    }

    public static final Parcelable.Creator<GuestsCounter> CREATOR = new Parcelable.Creator<GuestsCounter>() {
        @Override
        public GuestsCounter createFromParcel(Parcel source) {
            return new GuestsCounter(source);
        }

        @Override
        public GuestsCounter[] newArray(int size) {
            return new GuestsCounter[size];
        }
    };
}
