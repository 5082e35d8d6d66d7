package ru.quavinia.android.vo;

/**
 * Invoice issued by the server for a Play SKU before its purchase flow starts.
 */
public class SkuInvoice {
    private final String sku;
    private final Long invoiceId;

    public SkuInvoice(String sku, Long invoiceId) {
        this.sku = sku;
        this.invoiceId = invoiceId;
    }

    public String getSku() {
        return sku;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }
}
