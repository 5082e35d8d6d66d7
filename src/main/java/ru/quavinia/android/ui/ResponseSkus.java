/*
 * Collects billing SkuDetails into a Gson-serializable list whose entries use snake_case keys.
 * addSku wraps each SkuDetails in a SkuInfo that copies four of its values: id, formatted price,
 * micro-unit amount and currency code.
 */
package ru.quavinia.android.ui;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class ResponseSkus {

    @SerializedName("skus")
    public List<SkuInfo> skus = new ArrayList<>();

    void addSku(SkuDetails sku) {
        skus.add(new SkuInfo(sku));
    }

    static class SkuInfo {

        @SerializedName("product_id")
        private String productId;

        @SerializedName("price")
        private String price;

        /**
         * Price in micro-units, where 1,000,000 equals one currency unit, so 4.99 is 4990000.
         */
        @SerializedName("price_amount_micros")
        private Long priceAmountMicros;

        @SerializedName("price_currency_code")
        private String priceCurrencyCode;

        SkuInfo(SkuDetails details) {
            this.productId = details.getSku();
            this.price = details.getPrice();
            this.priceAmountMicros = details.getPriceAmountMicros();
            this.priceCurrencyCode = details.getPriceCurrencyCode();
        }
    }
}
