/*
 * Exposes the billing repository's LiveData and actions to the UI, and adds a location stream.
 * Building the model starts the repository's billing connection, and clearing it disconnects, so
 * billing runs for the model's lifetime. The purchase, status and SKU fields are the repository's
 * own LiveData objects, so observers see whatever the repository posts.
 */
package ru.quavinia.android.ui

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.LocationLiveData
import ru.quavinia.android.vo.GpsStatus

class BillingViewModel(
    private val context: Context,
    private val billingRepository: WebBillingRepository,
    private val preferences: AppPreferences,
) : ViewModel() {

    private val locationTrigger = MutableLiveData<Any?>()

    /**
     * switchMap builds a fresh LocationLiveData each time locationTrigger gets a value, so every
     * resetLocationTrigger call restarts location updates; nothing is emitted before the first
     * trigger.
     */
    val gpsLocation: LiveData<Pair<GpsStatus, Location>> = Transformations.switchMap(locationTrigger) {
        LocationLiveData(context, 1)
    }

    init {
        billingRepository.start()
    }

    val skuDetails: MutableLiveData<List<SkuDetails>> = billingRepository.skuDetailsLiveData

    val status: MutableLiveData<WebBillingRepository.Status> = billingRepository.statusLiveData

    val purchases: MutableLiveData<kotlin.Pair<String, Purchase>> = billingRepository.purchasedLiveData

    val purchaseUpdates: MutableLiveData<kotlin.Pair<String, Purchase>> = billingRepository.pendingPurchaseLiveData

    fun purchase(activity: Activity, skuDetails: SkuDetails, invoiceId: String) {
        billingRepository.launchBillingFlow(activity, skuDetails, invoiceId)
    }

    fun consume(productId: String) {
        billingRepository.consumePurchase(productId)
    }

    fun querySkuDetails(skus: List<String>) {
        // Products are always queried as in-app SKUs.
        billingRepository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, "coins", skus)
    }

    override fun onCleared() {
        super.onCleared()
        billingRepository.disconnect()
    }

    fun queryPurchases() = billingRepository.queryPurchases()

    fun resetLocationTrigger() {
        locationTrigger.postValue(null)
    }
}
