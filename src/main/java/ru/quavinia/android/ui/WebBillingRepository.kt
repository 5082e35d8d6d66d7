/*
 * Connects to Google Play Billing, pairs each in-app purchase with an invoice id supplied by the
 * caller, and reports progress through LiveData. start builds the client and connects, and a
 * successful setup queries purchases already owned. launchBillingFlow records SKU to invoice, then
 * opens the Play UI. Results reach onPurchasesUpdated, pass through processPurchases and
 * handlePurchase, and are posted with their invoice. consumePurchase consumes by token and, on
 * success, drops the SKU from the invoice map, which is persisted to preferences, and from the
 * purchase map, which is held only in memory.
 */
package ru.quavinia.android.ui

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import ru.quavinia.android.AppExecutors
import ru.quavinia.android.firebase.AnalyticsUtils
import ru.quavinia.android.firebase.Param
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.ServerLogger

class WebBillingRepository private constructor(
    private val application: Application,
    private val preferences: AppPreferences,
    private val executors: AppExecutors,
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Holds a state plus an optional message, such as a billing debug message, and the consumed
     * purchase on success.
     */
    class Status(val status: State, val message: String? = null, val purchase: Purchase? = null)

    enum class State {
        DISCONNECTED,
        READY,
        PROCESSING,
        USER_CANCELED,
        SUCCESS,
        ERROR,
        UNAVAILABLE,
        NETWORK_ERROR
    }

    /**
     * Assigned by initBillingClient from start(), and any method that uses it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient

    val skuDetailsLiveData = MutableLiveData<List<SkuDetails>>()

    /**
     * Maps a SKU to the invoice id given to launchBillingFlow. It is loaded from preferences and
     * written back after each handled or consumed purchase and on disconnect.
     */
    private var unconsumedInvoices: HashMap<String, String> = preferences.unconsumedInvoices

    /**
     * Holds the latest purchase seen per SKU, in memory only; consumePurchase needs an entry here
     * to get the purchase token.
     */
    private val purchasesBySku = HashMap<String, Purchase>()

    val purchasedLiveData = MutableLiveData<Pair<String, Purchase>>()

    val pendingPurchaseLiveData = MutableLiveData<Pair<String, Purchase>>()

    val statusLiveData = MutableLiveData<Status>()

    /**
     * Runs after a successful consume: the first SKU is removed from both maps and the smaller
     * invoice map is saved, so a later report of that purchase finds no invoice.
     */
    private fun recordPurchase(purchase: Purchase) {
        AnalyticsUtils.logEvent("ecommerce_purchase", Param.of("transaction_id", purchase.orderId))
        purchasesBySku.remove(purchase.skus[0])
        unconsumedInvoices.remove(purchase.skus[0])
        preferences.setUnconsumedInvoices(unconsumedInvoices)
    }

    private fun handlePurchase(purchase: Purchase, isPurchased: Boolean) {
        // Only the first SKU of a purchase is used as the key, matching how launchBillingFlow
        // stores invoices under skuDetails.sku.
        val invoice = unconsumedInvoices[purchase.skus[0]]
        // A purchase with no recorded invoice is reported as an error and is not posted to either
        // purchase LiveData.
        if (invoice == null) {
            AnalyticsUtils.logEvent("purchase_failure", Param.of("method", "invoice_not_found"))
            statusLiveData.postValue(Status(State.ERROR, "Invoice not found"))
            return
        }

        purchasesBySku[purchase.skus[0]] = purchase

        synchronized(preferences) {
            preferences.setUnconsumedInvoices(unconsumedInvoices)
        }

        // Example: a purchase reported by onPurchasesUpdated arrives with isPurchased true and
        // goes to purchasedLiveData, while the same SKU returned by queryPurchases arrives with
        // false and goes to pendingPurchaseLiveData.
        statusLiveData.postValue(Status(State.PROCESSING))

        if (isPurchased) {
            purchasedLiveData.postValue(invoice to purchase)
        } else {
            pendingPurchaseLiveData.postValue(invoice to purchase)
        }
    }

    private fun handleConsumablePurchases(purchases: List<Purchase>, isPurchased: Boolean) {
        Log.d(TAG, "handleConsumablePurchasesAsync called")
        purchases.forEach { purchase ->
            handlePurchase(purchase, isPurchased)
        }
    }

    private fun processPurchases(purchasesResult: Set<Purchase>, isPurchased: Boolean) {
        // An empty set returns before any task is queued.
        if (purchasesResult.isEmpty()) {
            return
        }

        // Filtering and handling run as a task on executors.singleThread(), which is why the
        // handlers post status with postValue.
        executors.singleThread().execute {
            Log.d(TAG, "processPurchases called")
            val newBatch = HashSet<Purchase>(purchasesResult.size)
            Log.d(TAG, "processPurchases newBatch content $purchasesResult")
            for (purchase in purchasesResult) {
                // Only PURCHASED purchases go on. PENDING ones are just logged and any other state
                // is dropped, so pending purchases never reach handlePurchase from here.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> newBatch.add(purchase)
                    Purchase.PurchaseState.PENDING ->
                        Log.d(TAG, "Received a pending purchase of SKU: ${purchase.skus[0]}")
                }
            }

            newBatch.forEach { purchase ->
                purchasesBySku[purchase.skus[0]] = purchase
            }

            handleConsumablePurchases(newBatch.toList(), isPurchased)
        }
    }

    /**
     * Starts a connection only if the client isn't ready and returns true when it did; callers
     * here ignore the result. The outcome arrives in onBillingSetupFinished.
     */
    private fun connectBillingService(): Boolean {
        Log.d(TAG, "connectToPlayBillingService")
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        } else {
            return false
        }
    }

    private fun initBillingClient() {
        // The billing library requires enablePendingPurchases before build. This object is the
        // purchase listener and, through connectBillingService, the connection listener.
        billingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectBillingService()
    }

    /**
     * Returns true only for an OK response. A disconnected service triggers a reconnect and
     * returns false, so SUBS purchases are skipped in that query.
     */
    private fun isSubscriptionSupported3(): Boolean {
        var succeeded = false
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectBillingService()
            BillingClient.BillingResponseCode.OK -> succeeded = true
            else -> Log.w(TAG, "isSubscriptionSupported() error: ${billingResult.debugMessage}")
        }
        return succeeded
    }

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        // After posting DISCONNECTED it reconnects at once, so each disconnect callback starts a
        // new connection attempt.
        statusLiveData.postValue(Status(State.DISCONNECTED))
        connectBillingService()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d(TAG, "onBillingSetupFinished successfully")
                // setValue, unlike postValue, must run on the main thread. Setup then queries
                // purchases so that items already owned are handled once the client is ready.
                statusLiveData.value = Status(State.READY)
                queryPurchases()
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                AnalyticsUtils.logEvent("billing_problem", Param.of("description", "gp unavailable"))
                Log.d(TAG, billingResult.debugMessage)
                statusLiveData.postValue(Status(State.UNAVAILABLE, billingResult.debugMessage))
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                Log.d(TAG, billingResult.debugMessage)
                statusLiveData.postValue(Status(State.ERROR, billingResult.debugMessage))
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK ->
                if (purchases != null) {
                    processPurchases(purchases.toSet(), true)
                }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(TAG, billingResult.debugMessage)
                statusLiveData.postValue(Status(State.ERROR))
                // Items already owned are queried again, so the existing purchase is paired with
                // its invoice and can be consumed.
                queryPurchases()
                AnalyticsUtils.logEvent("consume_purchase", Param.of("method", "already_owned"))
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                statusLiveData.postValue(Status(State.USER_CANCELED, billingResult.debugMessage))
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                AnalyticsUtils.logEvent("billing_problem", Param.of("description", "gp disconnected"))
                statusLiveData.postValue(Status(State.DISCONNECTED))
                connectBillingService()
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                statusLiveData.postValue(Status(State.ERROR))
                Log.i(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * Both the invoice and the purchase must be known for the SKU. (Billing 4 has no developer
     * payload on a consume, so the invoice id no longer travels with it.)
     */
    fun consumePurchase(sku: String) {
        // A missing invoice or purchase ends the call with only an analytics event. No status is
        // posted, so observers aren't told the consume was skipped.
        val invoiceId = unconsumedInvoices[sku]
        val purchase = purchasesBySku[sku]

        if (invoiceId == null) {
            AnalyticsUtils.logEvent("purchase_failure", Param.of("method", "consume_invoice_not_found"))
            return
        }

        if (purchase == null) {
            AnalyticsUtils.logEvent("purchase_failure", Param.of("method", "consume_purchase_not_found"))
            return
        }

        Log.d(TAG, "tryConsumePurchase foreach it is $purchase")

        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        // The callback writes with setValue, which relies on the billing library calling it on the
        // main thread. On OK the SKU's entries are removed before SUCCESS is posted.
        billingClient.consumeAsync(consumeParams, ConsumeResponseListener { billingResult, _ ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    recordPurchase(purchase)
                    statusLiveData.value = Status(State.SUCCESS, purchase = purchase)
                }
                else -> {
                    AnalyticsUtils.logEvent("purchase_failure")
                    ServerLogger.log(Log.WARN, TAG, billingResult.debugMessage)
                    statusLiveData.value = Status(State.ERROR, billingResult.debugMessage)
                }
            }
        })
    }

    /**
     * skuType selects the product type. On a non-OK response only the debug message is logged and
     * skuDetailsLiveData keeps its previous value.
     */
    fun querySkuDetailsAsync(skuType: String, type: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        Log.d(TAG, "querySkuDetailsAsync for $skuType")
        billingClient.querySkuDetailsAsync(params) { billingResult, updatedSkuList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> skuDetailsLiveData.value = updatedSkuList
                else -> Log.e(TAG, billingResult.debugMessage)
            }
        }
    }

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails, invoiceId: String) {
        executors.singleThread().execute {
            // The invoice is stored before the purchase UI opens, so handlePurchase can find it
            // when the result arrives. It is saved to preferences only later, by handlePurchase or
            // disconnect.
            unconsumedInvoices[skuDetails.sku] = invoiceId
            val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            billingClient.launchBillingFlow(activity, params)
        }
    }

    fun disconnect() {
        // Invoices are saved before the connection ends. An ended client is not reused; start
        // builds a new one.
        synchronized(preferences) {
            preferences.setUnconsumedInvoices(unconsumedInvoices)
        }
        billingClient.endConnection()
        Log.d(TAG, "startDataSourceConnections")
    }

    fun start() {
        // Uses setValue, so start must be called on the main thread, and each call builds a new
        // BillingClient and begins connecting.
        statusLiveData.value = Status(State.DISCONNECTED)
        Log.d(TAG, "startDataSourceConnections")
        initBillingClient()
    }

    fun queryPurchases() {
        Log.d(TAG, "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()

        // Uses the synchronous query form, and the safe calls skip a null result or list. INAPP
        // and SUBS purchases are merged into one set, which processPurchases handles with
        // isPurchased false.
        var result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

        Log.d(TAG, "queryPurchasesAsync INAPP results: ${result?.purchasesList?.size}")
        result?.purchasesList?.apply { purchasesResult.addAll(this) }

        if (isSubscriptionSupported3()) {
            result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            result?.purchasesList?.apply { purchasesResult.addAll(this) }
            Log.d(TAG, "queryPurchasesAsync SUBS results: ${result?.purchasesList?.size}")
        }
        processPurchases(purchasesResult, false)
    }

    companion object {

        private const val TAG = "BillingRepository"

        @Volatile
        private var instance: WebBillingRepository? = null

        fun getInstance(application: Application, preferences: AppPreferences, executors: AppExecutors) =
            instance ?: synchronized(this) {
                instance ?: WebBillingRepository(application, preferences, executors).also { instance = it }
            }
    }
}
