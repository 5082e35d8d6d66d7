package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an invoice issued for a payment.
 */
public class Invoice {
    @SerializedName("invoice_id") private long id;

    public long getId() {
        return id;
    }
}
