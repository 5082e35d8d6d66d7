/*
 * Holds one entry of a user's payment history and passes it between Android components as a
 * Parcelable. It is filled through setters after the empty constructor.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * История платежей пользователя
 */

public class PaymentHistory implements Parcelable {
    private String date;
    private String title;
    private int amount;
    private boolean paid;
    private boolean refunded;

    public PaymentHistory() {

    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PaymentHistory> CREATOR = new Parcelable.Creator<PaymentHistory>() {
        @Override
        public PaymentHistory createFromParcel(Parcel source) {
            return new PaymentHistory(source);
        }

        @Override
        public PaymentHistory[] newArray(int size) {
            return new PaymentHistory[size];
        }
    };

    /**
     * Writes in a different order from the field declarations: title, refunded, paid, date,
     * amount. The Parcel constructor reads in this same order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeString(title);
        dest.writeInt(refunded ? 1 : 0);
        dest.writeInt(paid ? 1 : 0);
        dest.writeString(date);
        dest.writeInt(amount);
    }

    /**
     * Booleans come back true only when the int is 1.
     */
    public PaymentHistory(Parcel p) {
        this.title = p.readString();
        this.refunded = p.readInt() == 1;
        this.paid = p.readInt() == 1;
        this.date = p.readString();
        this.amount = p.readInt();
    }
}
