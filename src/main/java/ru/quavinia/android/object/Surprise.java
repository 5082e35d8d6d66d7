/*
 * Holds one gift entry, filled after construction through its setters and passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor share the order id, title,
 * coins, ordSex, url.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gift of the catalogue: id, title, price in coins (0 for free gifts), order within the sex
 * group and image url.
 */
public class Surprise implements Parcelable {
    private String surpriseId;
    private String title;
    private int coins;
    private int ordSex;
    private String url;

    /**
     * Leaves all fields empty, with null strings and zero numbers, until the setters run.
     */
    public Surprise() {

    }

    protected Surprise(Parcel in) {
        surpriseId = in.readString();
        title = in.readString();
        coins = in.readInt();
        ordSex = in.readInt();
        url = in.readString();
    }

    public String getId() {
        return surpriseId;
    }

    public void setSurpriseId(String surpriseId) {
        this.surpriseId = surpriseId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * Returns the same value as getCoins, so a free gift reports 0 from both.
     */
    public int getPrice() {
        return coins;
    }

    public int getOrdSex() {
        return ordSex;
    }

    public void setOrdSex(int ordSex) {
        this.ordSex = ordSex;
    }

    public String getImageUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints alternate here, so a change on one side alone misaligns every later
        // read.
        dest.writeString(surpriseId);
        dest.writeString(title);
        dest.writeInt(coins);
        dest.writeInt(ordSex);
        dest.writeString(url);
    }

    /**
     * Android uses CREATOR to rebuild gifts from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Surprise> CREATOR = new Parcelable.Creator<Surprise>() {
        @Override
        public Surprise createFromParcel(Parcel source) {
            return new Surprise(source);
        }

        @Override
        public Surprise[] newArray(int size) {
            return new Surprise[size];
        }
    };
}
