/*
 * Parcelable holder for one coin package, built from its six values and passed between Android
 * components. writeToParcel and the Parcel constructor handle the fields in the same fixed order,
 * and each read takes the next value in that order.
 */
package ru.quavinia.android.model.cash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coin package of "pay/cash": thing name (the store sku), coins, description, price in rubles,
 * bonus price and bonus coins.
 */
public class CoinModel implements Parcelable {
    private String thingName;
    private int price;
    private String thingDescription;
    private String priceRub;
    private int priceBonus;
    private int bonus;

    public CoinModel(String thingName, int price, String thingDescription, String priceRub,
                     int priceBonus, int bonus) {
        this.thingName = thingName;
        this.price = price;
        this.thingDescription = thingDescription;
        this.priceRub = priceRub;
        this.priceBonus = priceBonus;
        this.bonus = bonus;
    }

    /**
     * Reads string, int, string, string, int, int; if this order and writeToParcel's differ, every
     * later field takes the wrong value.
     */
    protected CoinModel(Parcel in) {
        thingName = in.readString();
        price = in.readInt();
        thingDescription = in.readString();
        priceRub = in.readString();
        priceBonus = in.readInt();
        bonus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thingName);
        dest.writeInt(price);
        dest.writeString(thingDescription);
        dest.writeString(priceRub);
        dest.writeInt(priceBonus);
        dest.writeInt(bonus);
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR field to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<CoinModel> CREATOR = new Parcelable.Creator<CoinModel>() {
        @Override
        public CoinModel createFromParcel(Parcel source) {
            return new CoinModel(source);
        }

        @Override
        public CoinModel[] newArray(int size) {
            return new CoinModel[size];
        }
    };
}
