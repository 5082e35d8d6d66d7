package ru.quavinia.android.database

import com.android.billingclient.api.Purchase

class PurchaseTypeConverter {
    // Stored as "<c()>|<f()>", read back into the two-argument Purchase constructor
    fun parse(data: String) = data.split('|').let { Purchase(it[0], it[1]) }

    /**
     * Field order must match parse: c() first, then f().
     */
    fun serialize(purchase: Purchase) = "${purchase.c()}|${purchase.f()}"
}
