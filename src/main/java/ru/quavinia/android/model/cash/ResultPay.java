package ru.quavinia.android.model.cash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.BaseResult;

/**
 * Invoice from a legacy "pay-info" command: invoice id, price and the coin balance, the numbers
 * as strings.
 */
public class ResultPay extends BaseResult {
    @SerializedName("invoice_id")
    @Expose
    private String invoiceId;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("money")
    @Expose
    private String money;

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getPrice() {
        return price;
    }

    public String getMoney() {
        return money;
    }

    public String getCash() {
        return money;
    }

    public String getBalance() {
        return money;
    }
}
