/*
 * Connects the app to Google Play Billing, copies SKU details and purchases into the local
 * database, and reports each step to observers through a LiveData of Status values. connect()
 * builds the client and starts the connection. A successful setup queries owned purchases, and
 * both that query and onPurchasesUpdated feed processPurchases. On a disk-IO thread,
 * processPurchases keeps the purchased items and stores them. It sends those whose first SKU is in
 * the AppSku lists to the server, together with the invoice id saved by launchBillingFlow. Only
 * after the server accepts a purchase is it consumed through Play and removed from the database,
 * and getInstance shares a single instance.
 */
package ru.quavinia.android.repository

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.crashlytics.android.Crashlytics

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.quavinia.android.AppExecutors
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.database.MyLoveDatabase
import ru.quavinia.android.firebase.AnalyticsUtils
import ru.quavinia.android.firebase.Param
import ru.quavinia.android.vo.AugmentedSkuDetails
import ru.quavinia.android.vo.SimpleResult
import ru.quavinia.android.vo.SkuInvoice

/**
 * Dependencies arrive once through getInstance, and the private constructor prevents code outside
 * the class from building a second instance.
 */
class BillingRepository private constructor(
    private val application: Application,
    private val service: MyLoveService,
    private val database: MyLoveDatabase,
    private val executors: AppExecutors
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * One update for observers: SUCCESS carries the consumed purchase, and ERROR, UNAVAILABLE,
     * USER_CANCELED and NETWORK_ERROR may carry the billing or server message.
     */
    class Status(
        val state: State,
        val message: String? = null,
        val purchase: Purchase? = null
    )

    /**
     * DISCONNECTED is set by connect() and on service loss, READY after setup, PROCESSING while
     * the server checks a purchase, and SUCCESS once Play has consumed it.
     */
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
     * Written with setValue in main-thread callbacks and with postValue from other threads. If
     * several postValue calls happen before the main thread runs, only the last is delivered, so
     * an observer can miss an intermediate state such as PROCESSING.
     */
    val status = MutableLiveData<Status>()
    /**
     * Assigned only in initBillingClient, so any method that touches it before connect() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playStoreBillingClient: BillingClient

    /**
     * A purchase whose first SKU is in allSkus is sent to the server and then consumed, and any
     * other SKU is only stored.
     */
    private object AppSku {

        val coinSkus =
            listOf("coins_100_1", "coins_200", "coins_300", "coins_500", "coins_1000_1", "coins_5000", "coins_10000")
        val gallerySkus =
            listOf("gallery_1", "gallery_2", "gallery_3", "gallery_5", "gallery_10")
        val vipSkus =
            listOf("vip_7", "vip_25", "vip_50", "vip_100")
        val upSkus =
            listOf("up_1", "up_2", "up_3", "up_5", "up_10")
        val surpriseSkus =
            listOf("surprise_100", "surprise_300", "surprise_500", "surprise_1000")

        /**
         * processPurchases only tests membership in this concatenation, so the order of the lists
         * does not matter.
         */
        val allSkus = coinSkus + gallerySkus + vipSkus + upSkus + surpriseSkus
    }

    /**
     * Reads back the rows that querySkuDetailsAsync stored under the same type tag; the data comes
     * from the DAO, not from Play.
     */
    fun getSkuDetails2(type: String): LiveData<List<AugmentedSkuDetails>> =
        database.skuDetailsDao.getSkuDetails(type)

    /**
     * Play calls this when the connection drops. Observers see DISCONNECTED, and a new connection
     * is started if the client is not ready.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        status.postValue(
            Status(
                State.DISCONNECTED
            )
        )

        connectToPlayBillingService()
    }

    /**
     * The invoice row is written before the flow opens so that approvePurchase, which looks the
     * invoice up by SKU once the purchase arrives, can find it. Both steps run on the disk-IO
     * executor, so the purchase dialog is launched from that thread rather than the caller's.
     */
    fun launchBillingFlow(
        activity: Activity,
        skuDetails: SkuDetails,
        invoiceId: Long
    ) {

        executors.diskIO().execute {
            database.invoiceDao.insert(
                SkuInvoice(
                    skuDetails.sku,
                    invoiceId
                )
            )
            // The account id is set on the builder only when resolveSkuName yields a non-null
            // value.
            val col: String? = resolveSkuName(skuDetails.sku)
            val flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .apply { col?.let { setObfuscatedAccountId(it) } }
                .build()
            playStoreBillingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * Rebuilds a SkuDetails from the JSON cached by querySkuDetailsAsync, so a purchase can start
     * from database rows without a new Play query.
     */
    fun launchPurchaseFlow(
        activity: Activity,
        augmentedSkuDetails: AugmentedSkuDetails,
        invoiceId: Long
    ) {
        launchBillingFlow(activity, SkuDetails(augmentedSkuDetails.originalJson), invoiceId)
    }

    /**
     * Receives the result of startConnection. Only code 0 marks the client READY and loads owned
     * purchases. Code 3 and every other code report UNAVAILABLE or ERROR with Play's debug
     * message.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            // setup succeeded
            0 -> {
                Log.d(TAG, "onBillingSetupFinished successfully")
                status.setValue(
                    Status(
                        State.READY
                    )
                )
                // Owned purchases that were never consumed, for example after a server error in an
                // earlier run, go through processPurchases again here.
                queryPurchasesAsync()
            }
            // Google Play billing unavailable
            3 -> {
                AnalyticsUtils.logEvent("billing_problem", Param.ofString("description", "gp unavailable"))
                Log.d(TAG, billingResult.debugMessage)
                status.postValue(
                    Status(
                        State.UNAVAILABLE,
                        billingResult.debugMessage
                    )
                )
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                Log.d(TAG, billingResult.debugMessage)
                status.postValue(
                    Status(
                        State.ERROR,
                        billingResult.debugMessage
                    )
                )
            }
        }
    }

    /**
     * Receives the outcome of launchBillingFlow. Code 0 hands the list, deduplicated into a set,
     * to processPurchases; a null list does nothing.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchaseList: List<Purchase>?
    ) {
        when (billingResult.responseCode) {
            // purchases updated successfully
            0 -> purchaseList?.let { processPurchases(it.toSet()) }
            // user canceled
            1 -> status.postValue(
                Status(
                    State.USER_CANCELED,
                    billingResult.debugMessage
                )
            )
            // item already owned
            7 -> {
                // An earlier purchase that was never consumed blocks buying the same SKU again, so
                // owned purchases are queried and pushed through approval and consumption.
                Log.d(TAG, billingResult.debugMessage)
                status.postValue(
                    Status(
                        State.ERROR
                    )
                )
                queryPurchasesAsync()
                AnalyticsUtils.logEvent("consume_purchase", Param.ofString("method", "already_owned"))
            }
            // Google Play service disconnected
            -1 -> {
                // The connection is restarted, but the purchase flow is not relaunched here; the
                // user has to start it again.
                AnalyticsUtils.logEvent("billing_problem", Param.ofString("description", "gp disconnected"))
                status.postValue(
                    Status(
                        State.DISCONNECTED
                    )
                )
                connectToPlayBillingService()
            }
            else -> {
                AnalyticsUtils.logEvent("billing_problem")
                status.postValue(Status(State.ERROR))
                Log.i(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * Called only after the server accepted the purchase. Consuming releases the item on Play so
     * it can be bought again. On code 0 the stored row is removed and SUCCESS is published;
     * otherwise the purchase stays owned and comes back on the next queryPurchasesAsync.
     */
    private fun consumePurchase(invoiceId: Long,
                                purchase: Purchase) {
        Log.d(TAG, "tryConsumePurchase foreach it is $purchase")
        val consumeParams = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // setValue inside this callback depends on the billing library invoking it on the main
        // thread.
        playStoreBillingClient.consumeAsync(consumeParams) { billingResult, _ ->
            when (billingResult.responseCode) {
                0 -> {
                    savePurchase(purchase)
                    status.setValue(
                        Status(
                            State.SUCCESS,
                            purchase = purchase
                        )
                    )
                }
                else -> {
                    AnalyticsUtils.logEvent("purchase_failure")
                    Log.w(TAG, billingResult.debugMessage)
                    status.setValue(
                        Status(
                            State.ERROR,
                            billingResult.debugMessage
                        )
                    )
                }
            }
        }
    }

    /**
     * Logs the order id and deletes the row that processPurchases inserted. The delete is queued
     * on the disk-IO executor, so it can finish after SUCCESS is published.
     */
    private fun savePurchase(purchase: Purchase) {
        AnalyticsUtils.logEvent(
            "ecommerce_purchase",
            Param.ofString("transaction_id", purchase.orderId)
        )
        executors.diskIO().execute {
            database.purchaseDao.removePurchase(purchase)
        }
    }

    /**
     * Serves as the entry point for both onPurchasesUpdated and queryPurchasesAsync. An empty set
     * returns before any executor task is queued; everything else, including the approval started
     * for each consumable, runs from one disk-IO task.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        if(purchasesResult.isEmpty()) return

        executors.diskIO().execute {
            Log.d(TAG, "processPurchases called")

            val successfulPurchases = HashSet<Purchase>(purchasesResult.size)

            Log.d(TAG, "processPurchases newBatch content $purchasesResult")

            for (purchase in purchasesResult) {

                // Only state 1 (purchased) that passes verifyPurchase is kept. State 2 (pending)
                // is only logged, and any other state is ignored.
                when (purchase.purchaseState) {
                    // purchased
                    1 -> if (verifyPurchase(purchase)) {
                        successfulPurchases.add(purchase)
                    }
                    // pending
                    2 ->
                        Log.d(TAG, "Received a pending purchase of SKU: ${purchase.skus[0]}")

                }
            }

            val consumables = arrayListOf<Purchase>()
            val nonConsumables = arrayListOf<Purchase>()
            // Classification uses skus[0] only. For example, a purchase of coins_200 lands in
            // consumables and is approved, while an id outside AppSku lands in nonConsumables.
            for (purchase in successfulPurchases) {
                if (AppSku.allSkus.contains(purchase.skus[0])) {
                    consumables.add(purchase)
                } else {
                    nonConsumables.add(purchase)
                }
            }

            val purchasesResult = Pair(consumables, nonConsumables)

            Log.d(TAG, "processPurchases consumables content ${purchasesResult.first}")
            Log.d(TAG, "processPurchases non-consumables content ${purchasesResult.second}")

            // Read only for the log below; it does not affect what is inserted.
            val dbPurchases = database.purchaseDao.all

            Log.d(TAG, "processPurchases purchases in the lcl db ${dbPurchases.size}")

            // Every successful purchase is stored before approval, consumables and non-consumables
            // alike; consumables are later removed through savePurchase.
            database.purchaseDao.insertPurchases(*successfulPurchases.toTypedArray())

            // Only consumables go on to server approval; the non-consumable list is used only for
            // logging.
            handleConsumablePurchases(purchasesResult.first)
        }
    }

    /**
     * Runs on the disk-IO thread from processPurchases. Each approvePurchase does a blocking
     * invoice lookup and then queues its own network call, so requests go out in loop order but
     * their answers arrive asynchronously.
     */
    private fun handleConsumablePurchases(consumables: List<Purchase>) {
        Log.d(TAG, "handleConsumablePurchasesAsync called")

        for (purchase in consumables) {
            approvePurchase(purchase)
        }
    }

    private fun verifyPurchase(purchase: Purchase): Boolean {
        return true
    }

    private fun resolveSkuName(sku: String): String? {
        return null
    }

    /**
     * Returns true when a connection attempt was started and false when the client was already
     * ready. The outcome arrives later in onBillingSetupFinished.
     */
    private fun connectToPlayBillingService(): Boolean {
        Log.d(TAG, "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Registers this object as the purchase listener and enables pending purchases, which is how
     * processPurchases can receive state 2, then starts connecting.
     */
    private fun initBillingClient() {
        playStoreBillingClient =
            BillingClient
                .newBuilder(application.applicationContext)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        connectToPlayBillingService()
    }

    /**
     * Returns true only for code 0. Code -1 also starts a reconnect but still returns false, so
     * that query skips subscription purchases.
     */
    private fun isSubscriptionSupported2(): Boolean {
        val billingResult = playStoreBillingClient.isFeatureSupported("subscriptions")
        var succeeded = false
        when (billingResult.responseCode) {
            // service disconnected
            -1 -> connectToPlayBillingService()
            0 -> succeeded = true
            else -> Log.w(TAG, "isSubscriptionSupported() error: ${billingResult.debugMessage}")
        }
        return succeeded
    }

    /**
     * skuType is the Play product type sent in the request, and type is the local tag that each
     * result is stored under and later passed to getSkuDetails2. For example, skuType "inapp",
     * type "coins" and AppSku's coinSkus store each returned SkuDetails tagged "coins". A non-zero
     * code only logs, which leaves earlier rows in place.
     */
    fun querySkuDetailsAsync(
        skuType: String,
        type: String,
        skuList: List<String>
    ) {
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        Log.d(TAG, "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            when (billingResult.responseCode) {
                0 -> {
                    // A null list is treated as empty. Each row gets its own executor task, so the
                    // inserts are not batched.
                    for (details in skuDetailsList ?: emptyList()) {
                        executors.diskIO().execute {
                            database.skuDetailsDao.insert(details, type)
                        }
                    }
                }
                else -> Log.e(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * Ends the billing connection. Using billing again goes through connect(), which builds a new
     * client.
     */
    fun startDataSourceConnections() {
        playStoreBillingClient.endConnection()
        Log.d(TAG, "startDataSourceConnections")
    }

    /**
     * The queryPurchases calls return their results directly: in-app first, then subscriptions
     * only when supported. Both are merged into one set, and a null result adds nothing.
     */
    fun queryPurchasesAsync() {
        Log.d(TAG, "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()
        val result = playStoreBillingClient.queryPurchases("inapp")
        Log.d(TAG, "queryPurchasesAsync INAPP results: ${result?.purchasesList?.size}")
        result?.purchasesList?.let { purchasesResult.addAll(it) }
        if (isSubscriptionSupported2()) {
            val resultSubs = playStoreBillingClient.queryPurchases("subs")
            resultSubs?.purchasesList?.let { purchasesResult.addAll(it) }
            Log.d(TAG, "queryPurchasesAsync SUBS results: ${resultSubs?.purchasesList?.size}")
        }

        processPurchases(purchasesResult)
    }

    /**
     * Must be called first: it publishes DISCONNECTED, then creates the client and starts
     * connecting.
     */
    fun connect() {
        status.setValue(Status(State.DISCONNECTED))
        Log.d(TAG, "startDataSourceConnections")
        initBillingClient()
    }

    /**
     * Runs on the disk-IO thread, which allows the blocking DAO lookup and is why postValue is
     * used. The invoice that launchBillingFlow recorded for the purchase's first SKU is sent to
     * the server with the purchase JSON and signature. Without an invoice the purchase gets ERROR
     * and stays unconsumed, so it returns on later queries.
     */
    private fun approvePurchase(purchase: Purchase) {
        val sku = database.invoiceDao.getBySku(purchase.skus[0])
        val invoiceId = sku?.invoiceId
        if (invoiceId == null) {
            AnalyticsUtils.logEvent("purchase_failure", Param.ofString("method", "invoice_not_found"))
            status.postValue(
                Status(
                    State.ERROR,
                    "Invoice not found"
                )
            )
            return
        }

        status.postValue(
            Status(
                State.PROCESSING,
                null
            )
        )

        val call = service.androidPayCashInvoice(invoiceId, purchase.originalJson, purchase.signature)
        call.enqueue(object : Callback<CommandResponse<SimpleResult>> {
            // A network failure leaves the purchase unconsumed, so it is sent again on a later
            // queryPurchasesAsync.
            override fun onFailure(call: Call<CommandResponse<SimpleResult>>, t: Throwable) {
                val message = String.format(
                    "Purchase approve retrofit error: %s",
                    t.localizedMessage
                )
                Crashlytics.log(Log.DEBUG, TAG, message)
                Crashlytics.logException(t)
                status.setValue(
                    Status(
                        State.NETWORK_ERROR,
                        t.message
                    )
                )
            }

            // A result of true, or no result with an error naming a duplicated orderId, leads to
            // consumePurchase. A false result or any other error publishes ERROR. No result and no
            // error, an unsuccessful response, or a null body return without changing the
            // PROCESSING status.
            override fun onResponse(
                call: Call<CommandResponse<SimpleResult>>,
                response: Response<CommandResponse<SimpleResult>>
            ) {
                if (response.body() != null && response.isSuccessful) {
                    val result = response.body()?.result
                    val error = response.body()?.error
                    if (result == null) {
                        if (error != null) {
                            // An error containing "duplicated orderId" is not treated as a
                            // failure: control falls through to consumePurchase just as after a
                            // successful approval.
                            if (error.message?.contains("duplicated orderId") == true) {
                                AnalyticsUtils.logEvent(
                                    "consume_purchase",
                                    Param.ofString("method", "duplicated_order")
                                )
                            } else {
                                Crashlytics.log(Log.ERROR, TAG, error.message)
                                Crashlytics.logException(Throwable())
                                status.setValue(
                                    Status(
                                        State.ERROR,
                                        error.message
                                    )
                                )
                                return
                            }
                        } else {
                            return
                        }
                    } else {
                        if (!result.result) {
                            val message = String.format(
                                "Approve purchase result is false. Order ID: %s",
                                purchase.orderId
                            )
                            Crashlytics.log(Log.ERROR, TAG, message)
                            Crashlytics.logException(Throwable())
                            status.setValue(
                                Status(
                                    State.ERROR,
                                    message
                                )
                            )
                            return
                        } else {
                            AnalyticsUtils.logEvent(
                                "consume_purchase",
                                Param.ofString("method", "normal")
                            )
                        }
                    }

                    consumePurchase(invoiceId, purchase)
                }
            }
        })
    }

    companion object {

        private const val TAG = "BillingRepository"

        @Volatile private var INSTANCE: BillingRepository? = null

        fun getInstance(
            application: Application,
            api: MyLoveService,
            db: MyLoveDatabase,
            executors: AppExecutors
        ): BillingRepository =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingRepository(
                    application,
                    api,
                    db,
                    executors
                ).also { INSTANCE = it }
            }
    }
}
