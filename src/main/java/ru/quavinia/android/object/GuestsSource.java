/*
 * Holds one visitor source, a name and four counts, all filled by setters. getName returns
 * sourceName and the getPer getters return the period counts. The total count has a setter but no
 * getter, so it is only stored and parcelled. Parcel order is name, total, day, week, month, and
 * the parcel constructor reads them in that order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where visitors came from: the source name with its total and per day, week and month counts.
 */
public class GuestsSource implements Parcelable {
    private String sourceName;
    private int count;
    private int countDay;
    private int countWeek;
    private int countMonth;

    public GuestsSource() {

    }

    /**
     * Reads the name first and then four ints. The total comes before the period counts, matching
     * writeToParcel.
     */
    protected GuestsSource(Parcel in) {
        sourceName = in.readString();
        count = in.readInt();
        countDay = in.readInt();
        countWeek = in.readInt();
        countMonth = in.readInt();
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getName() {
        return sourceName;
    }

    /**
     * The total is kept separately from the period counts. Nothing here derives it from them or
     * checks it against them.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setCountDay(int countDay) {
        this.countDay = countDay;
    }

    public void setCountWeek(int countWeek) {
        this.countWeek = countWeek;
    }

    public void setCountMonth(int countMonth) {
        this.countMonth = countMonth;
    }

    /**
     * Returns countDay, which is unrelated to count, the total.
     */
    public int getPerDay() {
        return countDay;
    }

    public int getPerWeek() {
        return countWeek;
    }

    public int getPerMonth() {
        return countMonth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceName);
        dest.writeInt(count);
        dest.writeInt(countDay);
        dest.writeInt(countWeek);
        dest.writeInt(countMonth);
    }

    public static final Parcelable.Creator<GuestsSource> CREATOR = new Parcelable.Creator<GuestsSource>() {
        @Override
        public GuestsSource createFromParcel(Parcel source) {
            return new GuestsSource(source);
        }

        @Override
        public GuestsSource[] newArray(int size) {
            return new GuestsSource[size];
        }
    };
}
