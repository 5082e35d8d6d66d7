package ru.quavinia.android.database

import com.android.billingclient.api.Purchase

class PurchaseTypeConverter {
    // Stored as "<originalJson>|<signature>", read back into the two-argument Purchase constructor
    fun parse(data: String) = data.split('|').let { Purchase(it[0], it[1]) }

    /**
     * Field order must match parse: originalJson first, then signature.
     */
    fun serialize(purchase: Purchase) = "${purchase.originalJson}|${purchase.signature}"
}
