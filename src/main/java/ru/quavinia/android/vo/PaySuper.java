package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the VIP offers: coin balance, VIP time left in seconds and the packages.
 */
public class PaySuper {
    @SerializedName("money") private Integer balance;
    @SerializedName("interval") private Integer timeLeft;
    @SerializedName("variants") private List<Variant> variants;

    public Integer getBalance() {
        return balance;
    }

    public Integer getTimeLeft() {
        return timeLeft;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * One VIP package: days of VIP for a price in coins, or for the Play SKU.
     */
    public static class Variant {
        @SerializedName("days") private int days;
        @SerializedName("price") private int cost;
        @SerializedName("thing_name") private String sku;
        @SerializedName("package_name") private String packageName;

        public int getDays() {
            return days;
        }

        public int getCost() {
            return cost;
        }

        public String getSku() {
            return sku;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
