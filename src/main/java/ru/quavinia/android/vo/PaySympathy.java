package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the super-sympathy price and the coin balance.
 */
public class PaySympathy {
    @SerializedName("money") private Integer balance;
    @SerializedName("price") private Integer price;

    public Integer getBalance() {
        return balance;
    }

    public Integer getPrice() {
        return price;
    }
}
