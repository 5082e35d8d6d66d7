/*
 * Contract to store a SkuInvoice and look one up by its sku.
 */
package ru.quavinia.android.database;

import ru.quavinia.android.vo.SkuInvoice;

public interface InvoiceDao {

    void insert(SkuInvoice skuInvoice);

    SkuInvoice getBySku(String sku);

}
